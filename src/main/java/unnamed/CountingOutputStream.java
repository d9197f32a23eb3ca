package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every write through to the owner's output and counts the bytes, so close can record the
 * entry.
 */
final class CountingOutputStream extends OutputStream {

	private int id;
	private int written;
	private final IndexedStore owner;

	public CountingOutputStream(IndexedStore owner, int id) {
		this.owner = owner;
		this.id = id;
	}

	public final void write(int b) throws IOException {
		written++;
		owner.output.write(b);
	}

	public final void write(byte[] b) throws IOException {
		written += b.length;
		owner.output.write(b);
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		written += len;
		owner.output.write(b, off, len);
	}

	public final void close() throws IOException {
		try {
			// The entry starts at the owner's current dataSize, which then advances past it. A view
			// shares its base's output, so the base's dataSize advances with it, and a later view
			// of the base, such as the next update's after a cancelled one, writes after it. The
			// lock is released even if putEntry throws. The output is flushed so that openRecord
			// reads the whole record before the next save.
			owner.output.flush();
			owner.putEntry(id, owner.dataSize, written);
			owner.dataSize += written;
			if (owner.parent != null) owner.parent.dataSize = owner.dataSize;
		}
		finally {
			owner.writeLock.release();
		}
	}
}
