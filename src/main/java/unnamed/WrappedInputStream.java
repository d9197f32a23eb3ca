package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that releases the store's read lock when it is closed.
 */
final class WrappedInputStream extends InputStream
{
	/**
	 * Every call other than mark, reset and close passes straight to the wrapped stream.
	 */
	private InputStream stream;
	private final IndexedStore slotIndex;
	
	/**
	 * Creates a new wrapped stream.
	 * @param slotIndex The store whose read lock is released on close.
	 * @param stream The original stream, from the memory-indexed store.
	 */
	public WrappedInputStream(final IndexedStore slotIndex, final InputStream stream)
	{
		this.slotIndex = slotIndex;
		this.stream = stream;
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
			this.slotIndex.readLock.release();
		}
	}
	
	public final int available() throws IOException
	{
		return this.stream.available();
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
		return this.stream.read();
	}
	
	public final int read(final byte[] b) throws IOException
	{
		return this.stream.read(b);
	}
	
	public final int read(final byte[] b, final int off, final int len) throws IOException
	{
		return this.stream.read(b, off, len);
	}
	
	public final void reset() throws IOException
	{
		// Always fails, which matches markSupported returning false.
		throw new IOException();
	}
	
	public final long skip(final long n) throws IOException
	{
		return this.stream.skip(n);
	}
}
