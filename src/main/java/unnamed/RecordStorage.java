package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record storage constructed from one or more record stores.
 */
public final class RecordStorage extends CacheBase
{
    /**
     * The parent if this is a substore.
     */
    private RecordStorage parent;

    /**
     * The most record stores it may create.
     */
    int maxStores;

    /**
     * The most bytes one record store may hold.
     */
    int maxStoreSize;

    /**
     * The length from which a record is read through a custom stream.
     */
    int recordSize;

    /**
     * Whether the index needs to be saved.
     */
    private boolean dirty;

    /**
     * The number of elements in the array.
     */
    private int recordCount;

    /**
     * The index sorted by id: triples of id, length and store (length in the
     * upper bits, store in the lowest byte), and record id.
     */
    private int[] index;

    /**
     * The record stores.
     */
    Vector stores;

    /**
     * Require reading from this storage.
     */
    ReentrantGuard readLock;

    /**
     * Require writing to this storage.
     */
    ReentrantGuard writeLock;

    /**
     * Checksum calculator.
     */
    private Checksum checksum;

    /**
     * Create a record storage.
     *
     * @param params The storage parameters.
     */
    public RecordStorage(ParamTable params)
    {
        // recordSize is the length at or above which openRecord streams a record instead of
        // reading it whole.
        maxStores = params.getInt((short) 5);
        maxStoreSize = params.getInt((short) 7);
        recordSize = params.getInt((short) 6);
        dirty = false;
        recordCount = 0;
        // recordCount counts ints in index, three per entry (id, packed length and store, record
        // id), so the number of entries is recordCount / 3.
        index = new int[0];
        stores = new Vector();

        readLock = new ReentrantGuard();
        writeLock = new ReentrantGuard();
        checksum = new Checksum();
    }

    /**
     * Disconnect the stores.
     */
    public final void release() throws IOException
    {
        try
        {
            for (int i = 0; i < stores.size(); i++)
            {
                ((RecordStore)stores.elementAt(i)).closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            throw new IOException(e.toString());
        }
    }

    /**
     * Load the index from persistent storage.
     */
    public final void open()
    {
        RecordStoreInputStream indexStream = null;
        try
        {
            // Any exception below, including a missing or short index store, lands in the catch
            // and leaves the storage empty with no stores.
            indexStream = new RecordStoreInputStream("index");
            if (indexStream.available() > 0)
            {
                DataInputStream dataStream = new DataInputStream(indexStream);
                int nstores = dataStream.readInt();
                recordCount = dataStream.readInt();
                // After the two header ints, the rest must be exactly nstores names, recordCount
                // index ints and one checksum int. E.g. 2 stores and 6 ints need 4 + 4 * 8 = 36
                // bytes.
                if (indexStream.available() != 4 + 4 * (nstores + recordCount))
                {
                    throw new Exception("Index Corrupt");
                }

                int i;
                for (i = 0; i < nstores; i++)
                {
                    // Store names are saved as integers and reopened by their hex form, matching
                    // Integer.parseInt(name, 16) in save. The stores must already exist,
                    // since create is false.
                    stores.addElement(RecordStore.openRecordStore(Integer.toHexString(dataStream.readInt()), false));
                }

                index = new int[recordCount];
                // The checksum seed of -1 must match the one used by save.
                checksum.value = -1;
                for (i = 0; i < recordCount; i++)
                {
                    index[i] = dataStream.readInt();
                    checksum.update(index[i]);
                }
                if (checksum.value != dataStream.readInt())
                {
                    throw new Exception("Index Checksum mismatch");
                }
            }
            indexStream.close();
        }
        catch (Exception e)
        {
            // Reset to the same state as a fresh storage so a partly loaded index is not kept. The
            // index store and the stores opened so far are closed, as save and flush delete them.
            try
            {
                indexStream.close();
                release();
            }
            catch (Exception x)
            {
            }
            recordCount = 0;
            index = new int[0];
            stores.removeAllElements();
        }
    }

    /**
     * Get whether anything is stored.
     */
    public final boolean isEmpty()
    {
        return recordCount == 0;
    }

    /**
     * Save the index to persistent storage.
     */
    public final void save() throws IOException
    {
        try
        {
            writeLock.acquire();
            // Saving detaches a substore from its parent, so select cannot be used after
            // this.
            parent = null;
            // Nothing is written unless a writer was opened since the last save. A substore starts
            // dirty, so its first save always writes.
            if (!dirty)
            {
                return;
            }
            dirty = false;

            DataOutputStream dataStream = new DataOutputStream(new RecordOutputStream("index", recordSize));
            int nstores = stores.size();
            dataStream.writeInt(nstores);
            dataStream.writeInt(recordCount);

            // Each store is closed and reopened by name, so the vector keeps an open store at the
            // same position. Its name must parse as hex because open reopens it from this
            // integer.
            for (int i = 0; i < nstores; i++)
            {
                RecordStore store = (RecordStore)stores.elementAt(i);
                String name = store.getName();
                store.closeRecordStore();
                stores.setElementAt(RecordStore.openRecordStore(name, false), i);
                dataStream.writeInt(Integer.parseInt(name, 16));
            }
            checksum.value = -1;
            for (int i = 0; i < recordCount; i++)
            {
                dataStream.writeInt(index[i]);
                checksum.update(index[i]);
            }
            // The checksum covers the index ints only and is seeded with -1 as in open.
            dataStream.writeInt(checksum.value);
            dataStream.close();
        }
        catch (RecordStoreException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            // No more writes
            writeLock.release();
        }
    }

    /**
     * Delete the saved index from persistent storage.
     */
    public final void clear() throws IOException
    {
        try
        {
            writeLock.acquire();
            RecordStore.deleteRecordStore("index");
        }
        catch (RecordStoreException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            writeLock.release();
        }
    }

    /**
     * Get an extract of the index.
     */
    public final int[] listIds()
    {
        // Two fixed leading values, then the id of every triple in array order. E.g. recordCount 12
        // gives 2 + 4 = 6 values; a substore's unused slots are left out.
        int[] indexData = new int[2 + recordCount / 3];
        indexData[0] = -6;
        indexData[1] = -5;
        for (int i = 2, j = 0; i < indexData.length; i++, j += 3)
        {
            indexData[i] = index[j];
        }
        return indexData;
    }

    /**
     * Get the location of the entry if it exists.
     * Otherwise -1.
     */
    private int findEntry(int id)
    {
        // Binary search over entries. The index must stay sorted by id. The result is the position
        // of the id int, a multiple of three. E.g. recordCount 9 gives entries at positions 0, 3
        // and 6.
        int low = 0;
        int high = (recordCount / 3) - 1;
        int pos;
        while (low <= high)
        {
            pos = (low + high) / 2;
            pos *= 3;
            if (index[pos] > id)
            {
                high = (pos / 3) - 1;
            }
            else if (index[pos] < id)
            {
                low = (pos / 3) + 1;
            }
            else
            {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Get the record with the given id.
     */
    public final InputStream openRecord(Integer tag) throws IOException
    {
        // Check the cache
        byte[] data = (byte[]) cache.get(tag);
        if (data != null)
        {
            return new ByteArrayInputStream(data);
        }

        // Load from store
        int loc = findEntry(tag.intValue());
        if (loc == -1)
        {
            return null;
        }
        // The middle int holds the length above the low 8 bits and the store in them. A 1000-byte
        // record in store 2 is 1000 * 256 + 2 = 256002. This allows at most 256 stores and lengths
        // below 2^24.
        int len = index[loc + 1] >>> 8;
        int storeIndex = index[loc + 1] & 255;
        int recId = index[loc + 2];
        // Zero-length records are not read from any store.
        if (len == 0)
        {
            // Empty record
            return new ByteArrayInputStream(new byte[0]);
        }
        else if (len < recordSize)
        {
            // One-shot
            try
            {
                // The read lock is held only while the whole record is copied into memory.
                readLock.acquire();
                RecordStore store = (RecordStore)stores.elementAt(storeIndex);
                return new ByteArrayInputStream(store.getRecord(recId));
            }
            catch (RecordStoreException e)
            {
                throw new IOException(e.toString());
            }
            finally
            {
                readLock.release();
            }
        }
        else
        {
            // Custom stream: the read lock is held until the stream is closed.
            try
            {
                readLock.acquire();
                return new RecordStoreInputStream2(this, len, storeIndex, recId);
            }
            catch (IOException e)
            {
                readLock.release();
                throw e;
            }
        }
    }

    /**
     * Create an output stream for writing a record.
     */
    public final OutputStream createOutput(Integer tag)
    {
        // Prevent other writes until closed
        writeLock.acquire();

        // Will contain a new record, so needs saving
        dirty = true;
        return new RecordStoreWriter(this, tag);
    }

    /**
     * Remove any records that are not referenced by the index.
     */
    public final void flush() throws IOException
    {
        try
        {
            // Both locks are held throughout. save acquires writeLock again while it is held
            // here.
            readLock.acquire();
            writeLock.acquire();

            // The index is saved first so the persisted index matches the records kept below.
            save();

            // Clean up extra stores
            Vector expectedNames = new Vector();
            // Every record store not named here or used by this storage is deleted.
            expectedNames.addElement("index");
            expectedNames.addElement("preferences");
            expectedNames.addElement("statistics");
            for (int i = 0; i < stores.size(); i++)
            {
                expectedNames.addElement(((RecordStore)stores.elementAt(i)).getName());
            }
            String[] actualNames = RecordStore.listRecordStores();
            // listRecordStores returns null when the suite has no stores.
            if (actualNames == null)
            {
                actualNames = new String[0];
            }
            for (int i = 0; i < actualNames.length; i++)
            {
                if (!expectedNames.contains(actualNames[i]))
                {
                    RecordStore.deleteRecordStore(actualNames[i]);
                }
            }

            // Clean up extra records
            Vector[] expectedRecords = new Vector[stores.size()];
            for (int i = 0; i < stores.size(); i++)
            {
                expectedRecords[i] = new Vector(((RecordStore)stores.elementAt(i)).getNumRecords());
            }
            // Steps over triples. Each entry's own record is kept.
            for (int i = 0; i < recordCount; i += 3)
            {
                int len = index[i + 1] >>> 8;
                int storeIndex = index[i + 1] & 255;
                int recId = index[i + 2];
                expectedRecords[storeIndex].addElement(new Integer(recId));
                // A record at or above recordSize holds a count followed by (store, record id)
                // pairs. Each of those records is kept too.
                if (len >= recordSize)
                {
                    // Tag row for submap
                    try
                    {
                        byte[] data = ((RecordStore)stores.elementAt(storeIndex)).getRecord(recId);
                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                        int addressCount = dis.readInt();
                        for (int j = 0; j < addressCount; j++)
                        {
                            int locationStore = dis.readInt();
                            int recordId = dis.readInt();
                            expectedRecords[locationStore].addElement(new Integer(recordId));
                        }
                    }
                    catch (RecordStoreException e)
                    {
                        throw new IOException(e.toString());
                    }
                }
            }
            // Deletes every record referenced neither by the index nor by a pair list. The
            // enumeration is not kept updated, so deletions do not disturb it.
            for (int i = 0; i < stores.size(); i++)
            {
                RecordStore store = (RecordStore)stores.elementAt(i);
                RecordEnumeration ids = store.enumerateRecords(null, null, false);
                while (ids.hasNextElement())
                {
                    int recId = ids.nextRecordId();
                    if (!expectedRecords[i].contains(new Integer(recId)))
                    {
                        store.deleteRecord(recId);
                    }
                }
                ids.destroy();
            }
        }
        catch (RecordStoreException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            readLock.release();
            writeLock.release();
        }
    }

    /**
     * Create a substorage using this storage.
     *
     * @param capacity The most entries the substorage can hold
     */
    public final CacheBase getChild(int capacity)
    {
        return new RecordStorage(this, capacity);
    }

    /**
     * Create a substorage using the given parent storage.
     *
     * @param capacity The most entries the substorage can hold
     */
    private RecordStorage(RecordStorage parent, int capacity)
    {
        this.parent = parent;
        maxStores = parent.maxStores;
        maxStoreSize = parent.maxStoreSize;
        recordSize = parent.recordSize;
        // Starts dirty so the first save writes it even if no entry was added.
        dirty = true;
        recordCount = 0;
        // The substore shares stores, locks and checksum with its parent but owns an index with
        // room for capacity entries. putEntry needs free room, so capacity must cover every entry
        // added.
        index = new int[capacity * 3];
        stores = parent.stores;

        readLock = parent.readLock;
        writeLock = parent.writeLock;
        checksum = parent.checksum;
    }

    /**
     * Copy the parent's entry for the given id into this storage.
     */
    public final void select(int id)
    {
        // Only valid while parent is set, since save clears it. An id missing from the parent
        // is ignored.
        int loc = parent.findEntry(id);
        if (loc == -1)
        {
            return;
        }
        putEntry(parent.index[loc], parent.index[loc + 1], parent.index[loc + 2]);
    }

    /**
     * Set the location of the entry.
     */
    final void putEntry(int id, int rawLoc, int recId)
    {
        // Same binary search as findEntry. On a match, pos is the matching entry.
        int pos = -1;
        int low = 0;
        int high = (recordCount / 3) - 1;
        while (low <= high)
        {
            pos = (low + high) / 2;
            pos *= 3;
            if (index[pos] > id)
            {
                high = (pos / 3) - 1;
            }
            else if (index[pos] < id)
            {
                low = (pos / 3) + 1;
            }
            else
            {
                break;
            }
        }
        // low is the insertion point in entries. E.g. ids 10 and 30 with id 20 give low 1, pos 3.
        if (low > high)
        {
            // Not found: insert at the first larger entry
            pos = low * 3;
        }

        // A new id moves the tail up one entry, so index needs at least recordCount + 3 ints. An
        // existing id is overwritten in place. Past the last entry, a substore's unused slot holds
        // 0, not an id.
        if (pos == recordCount || index[pos] != id)
        {
            // Shift all larger entries
            for (int i = recordCount - 1; i >= pos; i--)
            {
                index[i + 3] = index[i];
            }
            recordCount += 3;
        }

        index[pos++] = id;
        index[pos++] = rawLoc;
        index[pos] = recId;
    }

    public final InputStream openInput(String name) throws IOException
    {
        return new RecordStoreInputStream(name);
    }

    public final OutputStream createNamedOutput(String name)
    {
        return new RecordOutputStream(name, recordSize);
    }

}
