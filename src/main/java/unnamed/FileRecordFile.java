/*
 * Backs RecordFile with a JSR-75 FileConnection opened read-write at construction, with the file's
 * current size as the starting length. Each block read reopens an input stream, skips to the
 * block's offset and reads until the block is full or the file ends, so a short last block is
 * padded with zeros. IOException becomes RuntimeException everywhere except truncate and close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A RecordFile on a JSR-75 file, created on first use.
 */
final class FileRecordFile extends RecordFile {
    private final FileConnection file;

    FileRecordFile(String path) {
        super(1024);
        try {
            file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!file.exists()) file.create();
            length = (int) file.fileSize();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    final synchronized byte[] getBlock(int index) {
        int offset = index * blockSize;
        // A block starting at or past length is all zeros without touching the file; e.g. index 3
        // starts at 3072, so a 3000-byte file yields a blank block.
        if (offset >= length) return new byte[blockSize];
        return read(offset, blockSize);
    }

    private byte[] read(int offset, int count) {
        byte[] bytes = new byte[count];
        try {
            InputStream in = file.openInputStream();
            try {
                // skip may move fewer bytes than asked, so it loops until offset is reached.
                for (long skipped = 0; skipped < offset; ) skipped += in.skip(offset - skipped);
                for (int n = 0, read; n < count && (read = in.read(bytes, n, count - n)) > 0; ) n += read;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return bytes;
    }

    /**
     * openOutputStream(offset) cuts the file at offset in MicroEmulator, so while a reader is open
     * (flush copies records forward) the bytes after the block are read first and written back.
     */
    final synchronized void writeBlock(int index, byte[] buffer, int len) {
        int offset = index * blockSize;
        try {
            // readers == -1 means no reader is open, so nothing past the block is kept; otherwise
            // after counts the bytes beyond it, e.g. writing 1024 bytes of block 1 in a 4096-byte
            // file keeps 2048.
            int after = readers == -1 ? 0 : (int) file.fileSize() - offset - len;
            byte[] tail = after > 0 ? read(offset + len, after) : new byte[0];
            OutputStream out = file.openOutputStream(offset);
            out.write(buffer, 0, len);
            out.write(tail);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // length only grows here; truncate is what shrinks it.
        length = Math.max(length, offset + len);
    }

    final synchronized void truncate(int size) throws IOException {
        // The file is cut only when larger, but length becomes size either way.
        if (size < file.fileSize()) file.truncate(size);
        length = size;
    }

    final void close() throws IOException {
        file.close();
    }
}
