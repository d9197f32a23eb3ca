/*
 * Streams bytes into a RecordFile block by block, starting at any byte offset. The current block's
 * buffer is filled in place. Once full, it is written back and the next block is fetched. close
 * writes the partial block and clears the store's writer fields.
 */
package unnamed;

import java.io.OutputStream;

final class BlockOutputStream extends OutputStream {

    private final RecordFile store;
    private int bufferPos;
    private int blockIndex;
    private int bytesWritten;
    private byte[] buffer;

    public BlockOutputStream(RecordFile store, int offset) {
        this.store = store;
        this.bytesWritten = offset;
        // The offset splits into a block and a position within it: with blockSize 512, offset 1030
        // gives block 2, position 6.
        this.bufferPos = offset % store.blockSize;
        this.blockIndex = offset / store.blockSize;
        this.buffer = store.getBlock(blockIndex);
    }

    private void flushIfFull() {
        if (bufferPos == store.blockSize) {
            store.writeBlock(blockIndex, buffer, bufferPos);
            bufferPos = 0;
            ++blockIndex;
            buffer = store.getBlock(blockIndex);
        }
    }

    public final void write(int b) {
        ++bytesWritten;
        buffer[bufferPos++] = (byte) b;
        flushIfFull();
    }

    public final void write(byte[] b) {
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int off, int len) {
        int remaining = len;
        while (remaining > 0) {
            // Copies at most the room left in the current block, so one call can span blocks: at
            // position 500 of 512, a 30-byte write copies 12, flushes, then copies 18.
            int limit = Math.min(remaining, store.blockSize - bufferPos);
            System.arraycopy(b, off, buffer, bufferPos, limit);
            off += limit;
            remaining -= limit;
            bytesWritten += limit;
            bufferPos += limit;
            flushIfFull();
        }
    }

    public final void flush() {
        store.writeBlock(blockIndex, buffer, bufferPos);
    }

    public final void close() {
        // Done under the store's lock so the writers and writer updates are seen together.
        synchronized (store) {
            flush();
            store.writers = -1;
            store.writer = null;
        }
    }
}
