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
        byte[] block = new byte[blockSize];
        int offset = index * blockSize;
        if (offset >= length) return block;
        try {
            InputStream in = file.openInputStream();
            try {
                for (long skipped = 0; skipped < offset; ) skipped += in.skip(offset - skipped);
                for (int n = 0, read; n < blockSize && (read = in.read(block, n, blockSize - n)) > 0; ) n += read;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return block;
    }

    final synchronized void writeBlock(int index, byte[] buffer, int len) {
        try {
            OutputStream out = file.openOutputStream(index * blockSize);
            out.write(buffer, 0, len);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        length = Math.max(length, index * blockSize + len);
    }

    final synchronized void truncate(int size) throws IOException {
        if (size < file.fileSize()) file.truncate(size);
        length = size;
    }

    final void close() throws IOException {
        file.close();
    }
}
