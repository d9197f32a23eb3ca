package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Collects the bytes written and, on close, writes the record store anew as records of recordSize
 * bytes numbered from 1, as RecordStoreInputStream reads them.
 */
final class RecordOutputStream extends ByteArrayOutputStream {
    private final String name;
    private final int recordSize;

    RecordOutputStream(String name, int recordSize) {
        this.name = name;
        this.recordSize = recordSize;
    }

    public final void close() throws IOException {
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException e) {
                // nothing to replace
            }
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int offset = 0; offset < count; offset += recordSize)
                store.addRecord(buf, offset, Math.min(recordSize, count - offset));
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }
}
