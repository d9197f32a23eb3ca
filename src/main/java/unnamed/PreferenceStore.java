package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A string preference store, persisted through a cache, that can expand
 * references to its values in text.
 */
public final class PreferenceStore
{
	// ---------------------------------------------------------------------------------
	// Fields
	
	public Hashtable values = new Hashtable();
	/**
	 * Set by set and clear; save writes only while it is set.
	 */
	private boolean dirty;
	
	// ---------------------------------------------------------------------------------
	// Operations
	
	/** Loads preference data from the key-value store */
	public final void load(CacheBase cache) throws IOException
	{
		// Format: an int count, then that many key and value UTF strings. Keys already in memory
		// keep their current values.
		InputStream is = null;
		try
		{
			is = cache.openInput("preferences");
			DataInputStream din = new DataInputStream(is);
			int entries = din.readInt();
			for (int i = 0; i < entries; i++)
			{
				String key = din.readUTF();
				String val = din.readUTF();
				if (!this.values.containsKey(key))
				{
					this.values.put(key, val);
				}
			}
		}
		catch (Exception e)
		{
			// Any read failure empties the whole table, including values that were present before
			// the load.
			this.values.clear();
		} finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}
	
	/** Saves preference data to the key-value store */
	public final void save(CacheBase cache) throws IOException
	{
		if (this.dirty)
		{
			OutputStream os = cache.createNamedOutput("preferences");
			DataOutputStream dos = new DataOutputStream(os);
			// Writes the same layout that load reads.
			dos.writeInt(this.values.size());
			for (Enumeration en = this.values.keys(); en.hasMoreElements();)
			{
				String key = (String) en.nextElement();
				String val = (String) this.values.get(key);
				dos.writeUTF(key);
				dos.writeUTF(val);
			}
			// Closing the data stream also closes the cache output stream.
			dos.close();
		}
	}
	
	/** Deletes all values in the store */
	public final void clear()
	{
		this.dirty = true;
		this.values.clear();
	}
	
	/** Gets value */
	public final String get(final String name)
	{
		if (name != null)
		{
			// Keys are lowercased by set and get, so lookups ignore case.
			return (String) this.values.get(name.toLowerCase());
		}
		return null;
	}
	
	/** Sets value, or removes it when the value is null */
	public final void set(final String name, final String value)
	{
		if (name != null)
		{
			this.dirty = true;
			if (value != null)
			{
				this.values.put(name.toLowerCase(), value);
			}
			else
			{
				this.values.remove(name.toLowerCase());
			}
		}
	}
	
	/** Expands all ${key} and #{key} references in the given text */
	public final String expandTokens(final String expr)
	{
		// Example: "a${x}b" with x set to "1" gives "a1b". Unknown keys and "${}" expand to
		// nothing. #{key} passes the value through Formatter.format. Whichever reference comes
		// first in the text is expanded first.
		StringBuffer buf = new StringBuffer();
		int exprIndex = 0;
		while (exprIndex < expr.length())
		{
			// Get the next reference
			int plainAt = expr.indexOf("${", exprIndex);
			int formattedAt = expr.indexOf("#{", exprIndex);

			// Substitute appropriately
			int start, end;
			boolean formatted;
			if (plainAt != -1 && formattedAt != -1)
			{
				if (plainAt < formattedAt)
				{
					start = plainAt;
					formatted = false;
				}
				else
				{
					start = formattedAt;
					formatted = true;
				}
			}
			else
			{
				if (plainAt != -1)
				{
					start = plainAt;
					formatted = false;
				}
				else if (formattedAt != -1)
				{
					start = formattedAt;
					formatted = true;
				}
				else
				{
					// With no reference left, the rest of the text is copied and the loop ends.
					start = expr.length();
					formatted = false;
				}
			}
			end = expr.indexOf("}", start);
			if (end == -1)
			{
				// An unclosed reference takes the rest of the text as its key.
				end = expr.length();
			}
			
			// Copy the leading unmacroed text
			buf.append(expr.substring(exprIndex, start));
			exprIndex = end + 1;
			
			// Try to get the macro value
			if (start + 2 < end)
			{
				String key = expr.substring(start + 2, end);
				String value = get(key);
				if (value != null)
				{
					if (formatted)
					{
						buf.append(Formatter.format(value));
					}
					else
					{
						buf.append(value);
					}
				}
			}
		}
		return buf.toString();
	}
}
