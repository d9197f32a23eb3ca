package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Buffers output into records of owner.recordSize bytes, spreads them across record stores, and on
 * close records an entry that locates the data.
 */
final class RecordStoreWriter extends OutputStream {

	private int id;
	private int bufferPos;
	private int totalBytes;
	private byte[] buffer;

	private Vector records;
	private final RecordStorage owner;

	public RecordStoreWriter(RecordStorage owner, int id) {
		this.owner = owner;
		this.id = id;
		buffer = new byte[owner.recordSize];
		records = new Vector();
	}

	public final void write(int b) {
		buffer[bufferPos++] = (byte) b;
		// A full buffer is flushed at once, so no record exceeds recordSize.
		if (bufferPos == buffer.length) {
			flushRecord();
		}
	}

	public final void write(byte[] b) {
		write(b, 0, b.length);
	}

	public final void write(byte[] b, int off, int len) {
		// Fills the rest of the buffer, flushes and recurses. With recordSize 100, bufferPos 90
		// and len 25, 10 bytes are copied, then the other 15 go into a fresh buffer. A buffer filled
		// exactly is flushed too, as write(int) does.
		if (bufferPos + len >= buffer.length) {
			int room = buffer.length - bufferPos;
			System.arraycopy(b, off, buffer, bufferPos, room);
			bufferPos += room;
			flushRecord();
			write(b, off + room, len - room);
		}
		else {
			System.arraycopy(b, off, buffer, bufferPos, len);
			bufferPos += len;
		}
	}

	/**
	 * Every call writes a record, even an empty one. close always calls it, so data that ends
	 * exactly on a record boundary leaves an empty last record. It is not flush: a short record
	 * before the last would break the readers, which count recordSize bytes a record.
	 */
	private void flushRecord() {
		records.addElement(writeRecord(buffer, bufferPos));
		totalBytes += bufferPos;
		bufferPos = 0;
	}

	public final void close() throws IOException {
		try {
			flushRecord();

			int[] start;
			// A single record is referenced directly. Otherwise an index record holds the count,
			// then a store index and record id pair for each record.
			if (records.size() == 1) {
				start = (int[]) records.elementAt(0);
			}
			else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(records.size());
				for (int i = 0; i < records.size(); i++) {
					int[] pair = (int[]) records.elementAt(i);
					dos.writeInt(pair[0]);
					dos.writeInt(pair[1]);
				}
				byte[] bytes = baos.toByteArray();
				start = writeRecord(bytes, bytes.length);
			}

			/* Total length in the upper bits, store index in the low byte. */
			owner.putEntry(id, totalBytes << 8 | start[0] & 0xff, start[1]);
		}
		finally {
			// The owner's lock is released even when writing fails.
			owner.writeLock.release();
		}
	}

	private int[] writeRecord(byte[] b, int len) {
		try {
			try {
				int i = 0;
				while (true) {
					// Stores are tried in order and the first with room is used. A new store is
					// added only when all are full, and the count is capped at
					// owner.maxStores.
					if (i == owner.stores.size()) {
						if (owner.stores.size() == owner.maxStores) {
							throw new IOException("Out of Space!");
						}
						owner.stores.addElement(createStore());
					}
					RecordStore store = (RecordStore) owner.stores.elementAt(i);
					// A store takes the record only if its size plus len stays within
					// owner.maxStoreSize.
					if (store.getSize() + len <= owner.maxStoreSize) {
						int recordId = store.addRecord(b, 0, len);
						// The record is read back and compared byte by byte. getRecord gives null
						// for an empty record, so an empty array stands in for it.
						byte[] stored = store.getRecord(recordId);
						if (stored == null) {
							stored = new byte[0];
						}
						if (stored.length != len) {
							throw new IOException("Data Corrupt");
						}
						for (int j = 0; j < len; j++) {
							if (b[j] != stored[j]) {
								throw new IOException("Data corrupt");
							}
						}
						return new int[] { i, recordId };
					}
					i++;
				}
			} catch (RecordStoreException ex) {
				throw new IOException(ex.toString());
			}
		} catch (Throwable e) {
			// Rethrown unchecked because the write methods do not declare IOException.
			throw rethrow(e);
		}
	}

	private static RecordStore createStore() throws RecordStoreException {
		/*
		 * Pick a random record store name that is not in use yet.
		 */
		Random r = new Random();
		String[] stores = RecordStore.listRecordStores();
		if (stores == null) {
			stores = new String[0];
		}

		String storeName;
		while (true) {
			// Names are hex in the range 10000 to 1fffe. They are checked only against the stores
			// listed at the start of the call.
			storeName = Integer.toHexString(0x10000 + r.nextInt(0xFFFF));
			boolean exists = false;
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].equals(storeName)) {
					exists = true;
					break;
				}
			}
			if (!exists) break;
		}

		return RecordStore.openRecordStore(storeName, true);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
