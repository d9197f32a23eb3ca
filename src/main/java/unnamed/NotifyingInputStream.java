package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through to source. Closing is the only place the owner is closed, so callers must
 * close the stream.
 */
final class NotifyingInputStream extends InputStream {

	private final RecordFile owner;
	private final InputStream source;

	NotifyingInputStream(InputStream source, RecordFile owner) {
		this.source = source;
		this.owner = owner;
	}

	public final void close() throws IOException {
		source.close();
		owner.close();
	}

	public final int available() throws IOException {
		return source.available();
	}

	public final int read() throws IOException {
		return source.read();
	}

	public final int read(byte[] b) throws IOException {
		return source.read(b);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		return source.read(b, off, len);
	}
}
