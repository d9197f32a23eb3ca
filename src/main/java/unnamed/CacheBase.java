package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A store of records by id and of named files. Records kept in memory (cache) are served before
 * stored ones.
 */
public abstract class CacheBase {
    protected Hashtable cache = new Hashtable();

    public abstract int[] listIds() throws IOException;

    public abstract InputStream openInput(String name) throws IOException;

    public abstract InputStream openRecord(Integer id) throws IOException;

    public abstract OutputStream createNamedOutput(String name) throws IOException;

    public abstract OutputStream createOutput(Integer id) throws IOException;

    public abstract void save() throws IOException;

    public abstract void clear() throws IOException;

    public abstract void open() throws IOException;

    public abstract CacheBase getChild(int capacity);

    public abstract void release() throws IOException;

    public abstract void select(int id);

    public abstract void flush() throws IOException;

    /**
     * Keeps the record in memory only.
     */
    public final void write(Integer id, byte[] data) {
        cache.put(id, data);
    }
}
