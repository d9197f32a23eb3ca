/*
 * Keeps String to Integer counts in the cache entry "statistics". The entry holds an int count,
 * then pairs of UTF key and int value. load adds the stored pairs to counts. save writes only when
 * dirty is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class StatisticsStore {

	public boolean dirty;
	public Hashtable counts = new Hashtable();

	public final void load(CacheBase cache) throws IOException {
		InputStream is = null;
		try {
			is = cache.openInput("statistics");
			DataInputStream dis = new DataInputStream(is);
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				String key = dis.readUTF();
				Integer value = new Integer(dis.readInt());
				counts.put(key, value);
			}
		} catch (Exception ex) {
			// Any failure while reading, a missing entry included, leaves counts empty rather than
			// partly loaded.
			counts.clear();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public final void save(CacheBase cache) throws IOException {
		// save leaves dirty as it is, so each later save writes again.
		if (dirty) {
			OutputStream os = cache.createNamedOutput("statistics");
			DataOutputStream dos = new DataOutputStream(os);
			try {
				dos.writeInt(counts.size());
				for (Enumeration e = counts.keys(); e.hasMoreElements(); ) {
					String key = (String) e.nextElement();
					Integer value = (Integer) counts.get(key);
					dos.writeUTF(key);
					dos.writeInt(value.intValue());
				}
			} finally {
				// Closing dos also closes the stream from createNamedOutput.
				dos.close();
			}
		}
	}
	
	public final void reset() {
		dirty = true;
		counts.clear();
	}
}
