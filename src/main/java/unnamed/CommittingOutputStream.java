package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class CommittingOutputStream extends OutputStream {

	private final RecordFile owner;
	private final OutputStream target;

	CommittingOutputStream(OutputStream target, RecordFile owner) {
		this.target = target;
		this.owner = owner;
	}

	/**
	 * Closes target, sets the owner's length to its current value, then closes it, even when closing
	 * target fails. This is the only place the file is closed.
	 */
	public final void close() throws IOException {
		try {
			target.close();
		}
		finally {
			owner.setLength(owner.length());
			owner.close();
		}
	}

	public final void write(int b) throws IOException {
		target.write(b);
	}

	public final void write(byte[] b) throws IOException {
		target.write(b);
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}
}
