package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Record store backed by an index file and a data file.
 */
public abstract class IndexedStore extends CacheBase {

    /**
     * The store this view was created from
     */
    IndexedStore parent;
    /**
     * Bytes of the data file covered by the index. Open and the data checksum read only this far,
     * and new output starts here.
     */
    int dataSize;

    /**
     * The number of ints used in entries: each record takes 3 (its id, its position in the file
     * and its length).
     */
    private int entryCount;
    /**
     * Flat triples of id, offset and length, sorted by id. entryCount counts ints, so two records
     * give entryCount 6.
     */
    private int[] entries;
    private RecordFile dataFile;
    OutputStream output;

    ReentrantGuard readLock;
    ReentrantGuard writeLock;

    /**
     * Shared by the index and data checksums. Each computation resets it to -1, so one checksum
     * must be read or written before the next one starts.
     */
    private Checksum checksum;

    public IndexedStore() {
        this.dataSize = 0;
        this.entryCount = 0;
        this.entries = new int[0];
        this.readLock = new ReentrantGuard();
        this.writeLock = new ReentrantGuard();
        this.checksum = new Checksum();
    }

    /**
     * A view shares the file, output stream, locks and checksum of its base. Its index starts
     * empty, sized for capacity records: capacity 10 gives 30 ints.
     */
    public IndexedStore(IndexedStore base, int capacity) {
        this.parent = base;
        this.dataSize = base.dataSize;
        this.entryCount = 0;
        this.entries = new int[capacity * 3];
        this.dataFile = base.dataFile;
        this.output = base.output;
        this.readLock = base.readLock;
        this.writeLock = base.writeLock;
        this.checksum = base.checksum;
    }

    public abstract CacheBase getChild(int capacity);

    protected abstract RecordFile openFile(String suffix);

    /**
     * Closes the appending stream before the file it writes to.
     */
    public final void release() throws IOException {
        output.close();
        dataFile.close();
    }

    public final boolean isEmpty() {
        return entryCount == 0;
    }

    public final void open() {
        try {
            RecordFile indexFile = null;
            DataInputStream in = null;
            try {
                indexFile = openFile("index");
                dataFile = openFile("data");
                // An empty index file means a fresh store. The finally block still runs and opens
                // output at dataSize 0.
                if (indexFile.length() == 0) return;
                in = new DataInputStream(indexFile.openInput());
                this.dataSize = in.readInt();
                this.entryCount = in.readInt();
                // The data file may run past dataSize with unsaved appends, but may not be shorter
                // than it.
                if (dataFile.length() < dataSize) throw new Exception("Data Corrupt");
                // The index file holds dataSize, entryCount, the entries, the index checksum and
                // the data checksum. That is 16 bytes plus 4 per int, so 6 entries make 40 bytes.
                if (indexFile.length() != 16 + entryCount * 4) throw new Exception("Index Corrupt");
                checksum.value = -1;
                entries = new int[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    entries[i] = in.readInt();
                    checksum.update(entries[i]);
                }
                // The index checksum must be compared before computeChecksum resets the shared
                // checksum.
                if (checksum.value != in.readInt()) throw new Exception("Index Checksum mismatch");
                if (computeChecksum() != in.readInt()) throw new Exception("Data Checksum mismatch");

            } catch (Exception e) {
                // Any failure, including a checksum mismatch, falls back to an empty store instead
                // of failing the open.
                this.dataSize = 0;
                this.entryCount = 0;
                this.entries = new int[0];
            } finally {
                // Runs on every path, so later writes start at the last indexed byte.
                output = dataFile.openOutput(dataSize);
                if (in != null) in.close();
                if (indexFile != null) indexFile.close();
            }
        } catch (IOException e) {
            // Rethrows I/O failures from opening or closing as unchecked, since open declares no
            // exceptions.
            throw IndexedStore.<RuntimeException>sneakyThrow(e);
        }
    }

    public final void save() throws IOException {
        try {
            // Both locks are held so no reader or writer sees the index while it is rewritten.
            readLock.acquire();
            writeLock.acquire();
            // Saving detaches a view from its base. select reads parent, so it needs a view
            // that has not been saved.
            this.parent = null;
            // Appended bytes must reach the file before the data checksum samples it.
            output.flush();
            dataFile.truncate(dataFile.length());
            RecordFile indexFile = openFile("index");
            DataOutputStream out = new DataOutputStream(indexFile.openOutput(0));
            out.writeInt(dataSize); // update the data size
            checksum.value = -1;
            out.writeInt(entryCount);
            for (int i = 0; i < entryCount; i++) {
                out.writeInt(entries[i]);
                checksum.update(entries[i]);
            }
            // Must be written before computeChecksum, which reuses the same checksum object.
            out.writeInt(checksum.value);
            out.writeInt(computeChecksum());
            out.close();
            // The index is rewritten from offset 0, so without this a shorter index would leave
            // stale ints from an older one at the tail.
            indexFile.truncate(16 + entryCount * 4); // remove extra blocks if any
            indexFile.close();
        } finally {
            readLock.release();
            writeLock.release();
        }
    }

    /**
     * Samples one int out of every 1024 bytes of the data file into the checksum.
     */
    private int computeChecksum() throws IOException {
        // Samples the first int of every full 1024-byte block below dataSize. For dataSize 5000 it
        // reads offsets 0, 1024, 2048 and 3072, and the last 904 bytes are not sampled.
        checksum.value = -1;
        DataInputStream reader = new DataInputStream(dataFile.openInput());
        int chunks = dataSize >>> 10;
        for (int c = 0; c < chunks; c++) {
            checksum.update(reader.readInt());
            reader.skip(1020); // 4 bytes for the int, 1020 to jump to 1 int out of every 1024 bytes
        }
        reader.close();
        return checksum.value;
    }

    public final void clear() throws IOException {
        try {
            writeLock.acquire();
            // Only the index is emptied. The next open treats the store as fresh and opens output
            // at offset 0.
            RecordFile indexFile = openFile("index");
            indexFile.truncate(0);
            indexFile.close();
        } finally {
            writeLock.release();
        }
    }

    public final int[] listIds() {
        // entryCount / 3 is the record count. The ids -6 and -5 are listed even for an empty
        // store.
        int[] results = new int[2 + entryCount / 3];    // the metadata ids -6 and -5 come first
        results[0] = -6;
        results[1] = -5;
        for (int k = 2, i = 0; k < results.length; k++, i += 3) {
            results[k] = entries[i];
        }
        return results;
    }

    public final InputStream openRecord(Integer rid) throws IOException {
        // Cached bytes take precedence over the file, so a cached record is served even without an
        // index entry.
        byte[] cached = (byte[]) cache.get(rid);
        if (cached != null) return new ByteArrayInputStream(cached);
        int i = findIndex(rid.intValue());
        if (i == -1) return null;
        // Holds the second int of the triple, the record's offset; the stream is moved forward to
        // it.
        int offset = entries[i + 1];
        try {
            readLock.acquire();
            InputStream inputStream = dataFile.openInput();
            int skipped = 0;
            while (skipped < offset) {
                // skip may move fewer bytes than asked, so it repeats until the offset is reached.
                skipped += inputStream.skip(offset - skipped);
            }
            // On success the read lock stays held. It is released here only on failure.
            return new WrappedInputStream(this, inputStream, entries[i + 2]);

        } catch (IOException e) {
            readLock.release();
            throw e;
        }
    }

    /**
     * Binary search over records by id. Returns the int index of the id (a multiple of 3) or -1,
     * and requires entries sorted by id.
     */
    private int findIndex(int id) {
        int low = 0;
        int high = entryCount / 3 - 1;
        int mid;
        while (low <= high) {
            mid = (low + high) / 2;
            if (entries[mid * 3] > id) high = mid - 1;
            else if (entries[mid * 3] < id) low = mid + 1;
            else return mid * 3;
        }
        return -1;
    }

    /**
     * When a view is created, it has no index. It has to be populated by the parent.
     * This method does so.
     */
    public final void select(int id) {
        // Copies the base's offset and length for id. An id missing from the base leaves the view
        // unchanged.
        int i = parent.findIndex(id);
        if (i == -1) return;
        int offset = parent.entries[i + 1];
        int length = parent.entries[i + 2];
        putEntry(id, offset, length);
    }

    /**
     * Inserts or replaces an entry, keeping the index sorted by id.
     */
    final void putEntry(int id, int offset, int length) {
        // The second search mirrors findIndex but keeps low, the slot where id belongs. With ids 3
        // and 9, id 5 gives low 1 and i 3.
        int i = findIndex(id);
        if (i == -1) {
            int low = 0;
            int high = entryCount / 3 - 1;
            int mid;
            while (low <= high) {
                mid = (low + high) / 2;
                if (entries[mid * 3] > id) high = mid - 1;
                else if (entries[mid * 3] < id) low = mid + 1;
                else {
                    i = mid * 3;
                    break;
                }
            }
            if (i == -1) i = low * 3;
        }
        // Shifts the later triples up by 3 ints. The array is not grown here, so it must have room
        // for entryCount + 3 ints. Past the last entry, a view's unused slot holds 0, not an id.
        if (i == entryCount || entries[i] != id) { // inserting a new entry at the proper location
            for (int k = entryCount - 1; k >= i; k--) {
                entries[k + 3] = entries[k];
            }
            entryCount += 3;
        }
        entries[i] = id;
        entries[i + 1] = offset;
        entries[i + 2] = length;
    }

    public final OutputStream createOutput(Integer id) {
        // The write lock is taken here and is not released by this method.
        writeLock.acquire();
        return new CountingOutputStream(this, id);
    }

    public final void flush() throws IOException {
        try {
            readLock.acquire();
            writeLock.acquire();

            // Sorting by offset lets the records be packed in file order.
            sortEntries(1);

            int endOfFile = 0;
            int inputPos = 0;
            int spillStart = 0;
            int spillEnd = 0;
            int record = 0;
            // Passes over the leading run already packed from offset 0. endOfFile stops at the
            // first gap.
            while (record < entryCount) {
                int offset = entries[record + 1];
                int length = entries[record + 2];
                if (offset != endOfFile) {
                    spillStart = offset;
                    spillEnd = offset;
                    break;
                } else {
                    endOfFile += length;
                }
                record += 3;
            }
            // Every record was contiguous and the data ends with the last one, so only the id
            // order is restored. Unused data after the last record is cut off below.
            if (record == entryCount && endOfFile == dataSize) {
                // if the file is already defragmented, don't do anything.
                sortEntries(0);
                return;
            }
            // Now, copy/return each record that's in the wrong place...
            clear();// truncate the index
            // The index is cleared first, so an interruption leaves an empty store rather than an
            // index pointing at moved bytes.
            byte[] buffer = new byte[64 * 1024];
            InputStream input = dataFile.openInput();
            output.close();
            // Writing resumes at the end of the packed prefix, over the first gap.
            output = dataFile.openOutput(endOfFile);
            // One extra pass past the last record, with offset and length 0, forces out the final
            // spill.
            while (record <= entryCount) {
                int offset;
                int length;
                if (record < entryCount) {
                    offset = entries[record + 1];
                    length = entries[record + 2];
                } else {
                    offset = 0;
                    length = 0;
                }
                // A spill is a run of records that were contiguous in the old file. It is copied
                // whole once the next record does not follow it.
                if (offset != spillEnd) {
                    // discontiguous; dump the spill to the end of the file
                    int skipped = spillStart - inputPos;
                    while (skipped > 0) {
                        skipped -= input.skip(skipped);
                    }
                    int bytesRead;
                    for (int pos = spillEnd - spillStart; pos > 0; pos -= bytesRead) {
                        bytesRead = input.read(buffer, 0, Math.min(pos, buffer.length));
                        output.write(buffer, 0, bytesRead);
                    }
                    inputPos = spillEnd;
                    // Records at 0+10, 10+5, 40+8 and 48+2 pack the first two to endOfFile 15.
                    // Bytes 40..50 are then copied to 15..25, giving offsets 15 and 23 and
                    // endOfFile 25.
                    endOfFile += spillEnd - spillStart;
                    spillStart = offset;
                    spillEnd = offset + length;
                    if (record < entryCount) entries[record + 1] = endOfFile;
                } else {
                    // The record is placed after the part of the spill gathered so far.
                    if (record < entryCount) entries[record + 1] = endOfFile + (spillEnd - spillStart);
                    spillEnd += length;
                }
                record += 3;
            }
            input.close();
            output.flush();
            // Drops the old tail beyond the packed data.
            dataFile.truncate(endOfFile);
            dataSize = endOfFile;
            // Id order must be restored before save, since findIndex depends on it.
            sortEntries(0);
            save();
        } finally {
            readLock.release();
            writeLock.release();
        }
    }

    /**
     * Bottom-up merge sort of the entry list by the given field (0 = id, 1 = offset)
     */
    private void sortEntries(int key) {
        // Merges runs of 1, 2, 4 and more records of 3 ints, swapping buffers each pass. Ties take
        // the right run's record. The result may hold exactly entryCount ints, with no spare room.
        int[] source = entries;
        int[] destination = new int[entryCount];
        int lim = entryCount / 3;
        for (int size = 1; size < lim; size <<= 1) {
            for (int offset = 0; offset < lim; offset += size << 1) {
                int mid = offset + size;
                if (mid > lim) mid = lim;
                int end = mid + size;
                if (end > lim) end = lim;
                int index = offset;
                int a = offset;
                int b = mid;
                while (a < mid && b < end) {
                    if (source[a * 3 + key] < source[b * 3 + key]) {
                        destination[index * 3] = source[a * 3];
                        destination[index * 3 + 1] = source[a * 3 + 1];
                        destination[index * 3 + 2] = source[a * 3 + 2];
                        index++;
                        a++;
                    } else {
                        destination[index * 3] = source[b * 3];
                        destination[index * 3 + 1] = source[b * 3 + 1];
                        destination[index * 3 + 2] = source[b * 3 + 2];
                        index++;
                        b++;
                    }
                }
                while (a < mid) {
                    destination[index * 3] = source[a * 3];
                    destination[index * 3 + 1] = source[a * 3 + 1];
                    destination[index * 3 + 2] = source[a * 3 + 2];
                    index++;
                    a++;
                }
                while (b < end) {
                    destination[index * 3] = source[b * 3];
                    destination[index * 3 + 1] = source[b * 3 + 1];
                    destination[index * 3 + 2] = source[b * 3 + 2];
                    index++;
                    b++;
                }
            }
            int[] swap = source;
            source = destination;
            destination = swap;
        }
        this.entries = source;
    }

    public final InputStream openInput(String name) throws IOException {
        RecordFile f = openFile(name);
        InputStream in = f.openInput();
        return new NotifyingInputStream(in, f);
    }

    public final OutputStream createNamedOutput(String name) throws IOException {
        RecordFile f = openFile(name);
        // Writes from offset 0.
        return new CommittingOutputStream(f.openOutput(0), f);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so a checked exception passes without a
        // throws clause. This method never returns.
        throw (T) thrown;
    }
}
