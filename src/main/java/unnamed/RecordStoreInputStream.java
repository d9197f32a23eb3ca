package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements a read-only input stream on top of a record store.
 */
final class RecordStoreInputStream extends InputStream
{
	// ---------------------------------------------------------------------------------
	// Fields
	
	private RecordStore recordStore;
	/**
	 * Serves records 1, 2, 3 and so on as one continuous byte stream. The total length counts
	 * records 1 to getNumRecords().
	 */
	private byte[] buffer;
	private int remaining;
	private int nextRecordId;
	private int position;

	// ---------------------------------------------------------------------------------
	// Operations
	
	/**
	 * Creates a new record store input stream.
	 * @param recordStoreName The name of the target record store.
	 */
	public RecordStoreInputStream(final String recordStoreName) throws IOException
	{
		try
        {
	        // The store is created if it does not exist. An empty store gives a stream that is
	        // already at its end.
	        this.recordStore = RecordStore.openRecordStore(recordStoreName, true);
	        this.nextRecordId = 1;
			for (int id = this.recordStore.getNumRecords(); id >= 1; id--)
			{
				this.remaining += this.recordStore.getRecordSize(id);
			}
			this.position = 0;
			// An empty buffer makes the first read fetch record 1.
			this.buffer = new byte[0];
        }
        catch (RecordStoreException ex)
        {
            // A store opened before the failure is closed again, as no caller gets this stream.
            if (this.recordStore != null)
            {
                close();
            }
            throw new IOException(ex.toString());
        }
	}
	
	public final int available()
	{
		// Bytes left in the whole stream, not just in the current record.
		return this.remaining;
	}
	
	public final int read() throws IOException
	{
		try
        {
	        if (this.remaining == 0)
	        {
	        	return -1;
	        }
	        else
	        {
	        	if (this.position == this.buffer.length)
	        	{
	        		this.position = 0;
	        		this.buffer = this.recordStore.getRecord(this.nextRecordId++);
	        	}
	        	this.remaining--;
	        	// The mask keeps values in 0..255, so byte -1 is returned as 255.
	        	return this.buffer[this.position++] & 0xFF;
	        }
        }
        catch (RecordStoreException ex)
        {
        	throw new IOException(ex.toString());
        }
	}
	
	public final void close() throws IOException
	{
		try
        {
	        this.recordStore.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
        	throw new IOException(ex.toString());
        }
	}
}
