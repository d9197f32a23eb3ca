package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of fixed-size blocks, read through a ChunkedInputStream and written through a
 * BlockOutputStream. length is the number of bytes in the file.
 */
abstract class RecordFile {
    final int blockSize;
    int length;
    /** The open writer, or null and -1 once it is closed. */
    OutputStream writer;
    int writers = -1;
    /** The last reader opened, or null and -1 once it is closed. */
    InputStream reader;
    int readers = -1;

    RecordFile(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * A new array of blockSize bytes holding block index; bytes past the end of the file are 0.
     */
    abstract byte[] getBlock(int index);

    /**
     * Writes the first len bytes of block index; the file grows to hold them.
     */
    abstract void writeBlock(int index, byte[] buffer, int len);

    abstract void truncate(int size) throws IOException;

    abstract void close() throws IOException;

    final int length() {
        return length;
    }

    final void setLength(int length) {
        this.length = length;
    }

    final synchronized InputStream openInput() {
        readers = 1;
        return reader = new ChunkedInputStream(this);
    }

    final synchronized OutputStream openOutput(int offset) {
        writers = 1;
        return writer = new BlockOutputStream(this, offset);
    }
}
