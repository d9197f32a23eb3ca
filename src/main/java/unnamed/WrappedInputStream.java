package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over one record that releases the store's read lock when it is closed.
 */
final class WrappedInputStream extends InputStream
{
	/**
	 * Reads and skips pass to the wrapped stream but stop at the record's end, remaining bytes on.
	 */
	private InputStream stream;
	private final IndexedStore store;
	private int remaining;
	
	/**
	 * Creates a new wrapped stream.
	 * @param store The store whose read lock is released on close.
	 * @param stream The original stream, from the memory-indexed store, at the record's start.
	 * @param length The record's length.
	 */
	public WrappedInputStream(final IndexedStore store, final InputStream stream, final int length)
	{
		this.store = store;
		this.stream = stream;
		this.remaining = length;
	}
	
	public final void close() throws IOException
	{
		try
		{
			this.stream.close();
		}
		finally
		{
			// Released in finally, so the lock is freed even if closing the inner stream throws.
			// Each close releases once, so close exactly once.
			this.store.readLock.release();
		}
	}
	
	public final int available() throws IOException
	{
		return Math.min(this.stream.available(), this.remaining);
	}
	
	public final void mark(final int readLimit)
	{
		// No-op -- marking is not supported
	}
	
	public final boolean markSupported()
	{
		return false;
	}
	
	public final int read() throws IOException
	{
		if (this.remaining == 0)
		{
			return -1;
		}
		this.remaining--;
		return this.stream.read();
	}
	
	public final int read(final byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}
	
	public final int read(final byte[] b, final int off, final int len) throws IOException
	{
		if (this.remaining == 0)
		{
			return -1;
		}
		int read = this.stream.read(b, off, Math.min(len, this.remaining));
		if (read > 0)
		{
			this.remaining -= read;
		}
		return read;
	}
	
	public final void reset() throws IOException
	{
		// Always fails, which matches markSupported returning false.
		throw new IOException();
	}
	
	public final long skip(final long n) throws IOException
	{
		long skipped = this.stream.skip(Math.min(n, this.remaining));
		this.remaining -= skipped;
		return skipped;
	}
}
