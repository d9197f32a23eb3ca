/*
 * Streams a RecordFile's bytes by fetching one block at a time through getBlock and serving reads
 * from the block in memory, stopping at source.length. position counts the bytes delivered
 * overall, while chunkIndex and chunkOffset locate the next byte inside the loaded block.
 * loadChunk moves on to the following block once the offset reaches blockSize. close clears the
 * source's reader fields while holding the source's lock.
 */
package unnamed;

import java.io.InputStream;

/**
 * Reads a RecordFile one chunk at a time, up to source.length bytes.
 */
final class ChunkedInputStream extends InputStream {

    private int position;
    private int chunkOffset;
    private int chunkIndex;
    private byte[] chunk;

    private final RecordFile source;

    public ChunkedInputStream(RecordFile source) {
        this.source = source;
        // Starting the offset at blockSize with index -1 makes the first loadChunk fetch block 0.
        chunkOffset = source.blockSize;
        chunkIndex = -1;
    }

    private void loadChunk() {
        if(chunkOffset == source.blockSize) {
            chunkOffset = 0;
            chunk = source.getBlock(++chunkIndex);
        }
    }

    public final int read() {
        loadChunk();
        if(position < source.length) {
            position++;
            return chunk[chunkOffset++] & 0xff;
        } else {
            return -1;
        }
    }

    public final int read(byte[] destination) {
        return read(destination, 0, destination.length);
    }

    public final int read(byte[] destination, int destinationOffset, int length) {
        if(position >= source.length) {
            return -1;
        }
        int copied = 0;
        while(copied < length) {
            loadChunk();
            int moved = length - copied;
            // Each pass is capped by what is left in the current block and in the file. With
            // blockSize 512, length 1000, position 500 and 100 wanted, the first pass moves 12 and
            // the next pass loads block 1 and moves 88.
            if(moved > source.blockSize - chunkOffset) moved = source.blockSize - chunkOffset;
            if(moved > source.length - position) moved = source.length - position;
            // The copy reaches 0 only once position has reached length, so the loop ends and
            // returns the short count.
            if(moved == 0) break;
            System.arraycopy(chunk, chunkOffset, destination, destinationOffset, moved);
            position += moved;
            chunkOffset += moved;
            destinationOffset += moved;
            copied += moved;
        }
        return copied;
    }

    public final long skip(long count) {
        // A negative count skips nothing, and a count past the end is clipped to the bytes that
        // remain.
        if(count < 0) return 0;
        if(position + count > source.length) {
            count = source.length - position;
        }
        position += count;
        // A chunk is reread only when the skip lands in another one. With blockSize 512, position
        // 1300 is chunk 2 at offset 276.
        chunkOffset = position % source.blockSize;
        int index = position / source.blockSize;
        if(chunkIndex != index) {
            chunkIndex = index;
            chunk = source.getBlock(index);
        }
        return count;
    }

    public final int available() {
        return source.length - position;
    }

    public final void close() {
        synchronized(source) {
            source.readers = -1;
            source.reader = null;
        }
    }
}
