/*
 * A read-only CacheBase filled entirely at construction from a class resource. Its format is two
 * shorts, a count of ints that are skipped, then entries of id, length and bytes. Only openRecord
 * serves data. The other operations throw IOException, return null or do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResourcePack extends CacheBase {

	public ResourcePack(String uri) throws IOException {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(uri));
		try {
			dis.readShort();
			dis.readShort();
			// The count of ints is read only so they can be skipped; the values are discarded.
			int strings = dis.readInt();
			for (int i = 0; i < strings; i++) {
				dis.readInt();
			}
			int resources = dis.readInt();
			for (int i = 0; i < resources; i++) {
				Integer key = new Integer(dis.readInt());
				// Each entry has a length prefix and exactly that many bytes. readFully throws if
				// the resource ends early.
				byte[] value = new byte[dis.readInt()];
				dis.readFully(value);
				this.cache.put(key, value);
			}
		}
		finally {
			dis.close();
		}
	}

	public final int[] listIds() throws IOException {
		throw new IOException("Not implemented");
	}

	public final InputStream openInput(String path) throws IOException {
		throw new IOException("Not implemented");
	}

	/**
	 * Each call returns a new stream over the same cached array. It returns null for an unknown
	 * id.
	 */
	public final InputStream openRecord(Integer id) {
		byte[] bytes = (byte[]) cache.get(id);
		if (bytes != null) {
			return new ByteArrayInputStream(bytes);
		}
		else {
			return null;
		}
	}

	public final OutputStream createNamedOutput(String path) throws IOException {
		throw new IOException("Not implemented");
	}

	public final OutputStream createOutput(Integer id) throws IOException {
		throw new IOException("Not implemented");
	}

	/**
	 * isReadOnly returns true, and createOutput and save throw IOException.
	 */
	public final boolean isReadOnly() {
		return true;
	}

	public final void save() throws IOException {
		throw new IOException("Not implemented");
	}

	public final void clear() throws IOException {
		throw new IOException("Not implemented");
	}

	public final void open() throws IOException {
		throw new IOException("Not implemented");
	}

	public final CacheBase getChild(int capacity) {
		return null;
	}

	public final void release() {
	}

	public final void select(int id) {
	}

	public final void flush() throws IOException {
		throw new IOException("Not implemented");
	}
}
