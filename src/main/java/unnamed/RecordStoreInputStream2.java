/*
 * Reads one logical byte stream that is split into fixed-size chunks, each stored as a record in
 * one of several record stores. The constructor reads an index record that lists, in order, the
 * store and record id of each chunk. From then on, position / recordSize picks the chunk and
 * position % recordSize picks the byte within it, so with recordSize 512, position 1300 is byte
 * 276 of chunk 2. loadRecord keeps buffer holding the chunk that contains position and runs after
 * every move of position. All reads stop at the caller-supplied limit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStoreInputStream2 extends InputStream {
    /**
     * Total readable bytes; read, skip and available stop here, not at the end of the last chunk.
     */
    private int limit;
    private int markPosition;
    private int position;
    private int recordSize;
    /**
     * Index of the chunk now in buffer; -1 until the first load, so the constructor's loadRecord
     * fetches chunk 0 whenever limit is above zero.
     */
    private int currentRecord;
    private byte[] buffer;
    /**
     * Parallel arrays where entry i gives the store index and record id of chunk i.
     */
    private int[] storeIndexes;
    private int[] recordIds;
    private final RecordStorage owner;

    public RecordStoreInputStream2(RecordStorage owner, int limit, int storeIndex, int recordId) throws IOException {
        this.owner = owner;
        this.recordSize = owner.recordSize;
        this.limit = limit;
        // the index record lists the store and record id of every chunk
        DataInputStream index = new DataInputStream(new ByteArrayInputStream(this.fetchRecord(storeIndex, recordId)));
        // The index record holds a count followed by that many pairs of ints.
        int count = index.readInt();
        this.storeIndexes = new int[count];
        this.recordIds = new int[count];
        for (int i = 0; i < count; i++) {
            this.storeIndexes[i] = index.readInt();
            this.recordIds[i] = index.readInt();
        }
        this.currentRecord = -1;
        this.loadRecord();
    }

    public final synchronized int read() {
        int value = -1;
        // At limit this returns -1 without touching buffer, which stays null when limit is 0.
        if (this.position < this.limit) {
            value = this.buffer[this.position % this.recordSize] & 255;
            this.position++;
            // Loads the next chunk as soon as position crosses a boundary, so buffer is ready for
            // the following call.
            this.loadRecord();
        }
        return value;
    }

    public final synchronized int read(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        } else if (this.position == this.limit) {
            return -1;
        } else {
            if (this.position + length > this.limit) {
                length = this.limit - this.position;
            }
            // When the requested span ends in another chunk, the rest of the current chunk is
            // copied first and the remainder is read recursively from the next one. With
            // recordSize 512, position 500 and length 30, 12 bytes come from chunk 0 and 18 from
            // chunk 1. The value returned is the clamped length.
            if ((this.position + length) / this.recordSize != this.currentRecord) {
                int remaining = this.recordSize - this.position % this.recordSize;
                System.arraycopy(this.buffer, this.position % this.recordSize, bytes, offset, remaining);
                this.position += remaining;
                this.loadRecord();
                this.read(bytes, offset + remaining, length - remaining);
            } else {
                System.arraycopy(this.buffer, this.position % this.recordSize, bytes, offset, length);
                this.position += length;
            }
            return length;
        }
    }

    public final synchronized long skip(long count) {
        // A negative count moves nothing and reports 0.
        if (count < 0L) {
            count = 0L;
        } else {
            if (this.position + count > this.limit) {
                count = this.limit - this.position;
            }
            this.position += count;
            this.loadRecord();
        }
        return count;
    }

    public final synchronized int available() {
        return this.limit - this.position;
    }

    public final boolean markSupported() {
        return true;
    }

    /**
     * readLimit is ignored; the mark stays valid for any distance read after it.
     */
    public final synchronized void mark(int readLimit) {
        this.markPosition = this.position;
    }

    public final synchronized void reset() {
        this.position = this.markPosition;
        this.loadRecord();
    }

    public final void close() {
        // Gives up the owner's read lock; the index and buffer stay as they are.
        this.owner.readLock.release();
    }

    private void loadRecord() {
        // Fetches only when position is inside the data and has moved to another chunk, so reads
        // within one chunk cost no store access.
        if (this.position < this.limit && this.currentRecord != this.position / this.recordSize) {
            this.currentRecord = this.position / this.recordSize;
            this.buffer = this.fetchRecord(this.storeIndexes[this.currentRecord], this.recordIds[this.currentRecord]);
        }
    }

    private byte[] fetchRecord(int storeIndex, int recordId) {
        try {
            return ((RecordStore) this.owner.stores.elementAt(storeIndex)).getRecord(recordId);
        } catch (RecordStoreException e) {
            // A record-store failure leaves as an IOException without a throws clause, which lets
            // the read and skip overrides omit one.
            throw rethrow(new IOException(e.toString()));
        }
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
