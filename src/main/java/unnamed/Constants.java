/*
 * Records are read through openRecord, which asks the writable cache first and falls back to the
 * static pack only when the cache has nothing under that id, while putTable writes only to the
 * cache. getTable turns every read failure into null, whereas getResource and putTable let
 * IOException reach the caller. readTable and writeTable mirror each other over Data streams, so
 * the type bytes 1 to 8 must stay the same in both. Nemo builds one Constants over the pack just
 * to read the storage table, then the long-lived store over the opened cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The table store: reads and writes ParamTables and resources as records of a cache; what the
 * cache lacks comes from the bundled pack.
 * <pre>
 * A table: short componentId, short count, then count entries of short name, byte type, value:
 *   1 Integer (int), 2 Short (short), 3 Float (float), 4 Boolean (boolean), 5 String (UTF),
 *   6 Integer[], 7 String[], 8 int[] (int length, then the elements).
 * A resource: UTF content type, int size, then size bytes.
 * </pre>
 */
public final class Constants {
    /**
     * Fixed record ids: Nemo reads CONFIG for UpdateScheduler, MESSAGES for MessageBroker and
     * STORAGE to choose and configure the cache.
     */
    public static final Integer CONFIG = new Integer(1);
    public static final Integer MESSAGES = new Integer(2);
    public static final Integer STORAGE = new Integer(3);
    /**
     * Table id from which NodeLoader.loadRoot builds the root node.
     */
    public static final Integer defaultParentId = new Integer(10);

    /** The bundled content. */
    public static CacheBase pack;

    /**
     * The store read first and the only one written by putTable.
     */
    private final CacheBase cache;

    public Constants(CacheBase cache) {
        this.cache = cache;
    }

    public final CacheBase getCache() {
        return cache;
    }

    private InputStream openRecord(Integer id) throws IOException {
        InputStream in = cache.openRecord(id);
        // The pack != cache test keeps the instance built over the pack itself from asking the
        // same store twice.
        if (in == null && pack != null && pack != cache) in = pack.openRecord(id);
        return in;
    }

    /**
     * Null when no store has the table or it cannot be read.
     */
    public final ParamTable getTable(Integer id) {
        // Any IOException, including a cut-off table or an unknown type byte, ends as null, so
        // callers such as NodeLoader.load treat a broken table as absent.
        try {
            InputStream in = openRecord(id);
            if (in == null) return null;
            try {
                return readTable(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes never reach the pack; the stream is closed even when writing fails.
     */
    public final void putTable(Integer id, ParamTable table) throws IOException {
        OutputStream out = cache.createOutput(id);
        try {
            writeTable(out, table);
        } finally {
            out.close();
        }
    }

    /**
     * The stream is not closed here: it goes to StreamEntry positioned at the first content byte,
     * after the type and size. Null when neither store has the record.
     */
    public final StreamEntry getResource(Integer id) throws IOException {
        InputStream in = openRecord(id);
        if (in == null) return null;
        DataInputStream data = new DataInputStream(in);
        String type = data.readUTF();
        return new StreamEntry(type, data.readInt(), data);
    }

    public final ParamTable readTable(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // The leading short is the componentId that NodeLoader.create maps to a node class.
        ParamTable table = new ParamTable(data.readShort());
        // A count of zero or less gives an empty table.
        for (int count = data.readShort(); count > 0; count--) {
            short name = data.readShort();
            Object value;
            switch (data.readByte()) {
                case 1: value = new Integer(data.readInt()); break;
                case 2: value = new Short(data.readShort()); break;
                case 3: value = new Float(data.readFloat()); break;
                case 4: value = new Boolean(data.readBoolean()); break;
                case 5: value = data.readUTF(); break;
                case 6: {
                    Integer[] array = new Integer[data.readInt()];
                    for (int i = 0; i < array.length; i++) array[i] = new Integer(data.readInt());
                    value = array;
                    break;
                }
                case 7: {
                    String[] array = new String[data.readInt()];
                    for (int i = 0; i < array.length; i++) array[i] = data.readUTF();
                    value = array;
                    break;
                }
                case 8: {
                    int[] array = new int[data.readInt()];
                    for (int i = 0; i < array.length; i++) array[i] = data.readInt();
                    value = array;
                    break;
                }
                // One unknown type byte aborts the whole table; getTable turns this into null.
                default: throw new IOException("Unknown entry type");
            }
            table.setParam(name, value);
        }
        return table;
    }

    public final void writeTable(OutputStream out, ParamTable table) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(table.componentId);
        // writeShort keeps only the low 16 bits, so the count read back matches only for tables of
        // up to 32767 entries.
        data.writeShort(table.size());
        // Keys must be Short, as the cast requires; entries go out in the table's enumeration
        // order, which readTable does not depend on.
        for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
            Short name = (Short) keys.nextElement();
            Object value = table.get(name);
            data.writeShort(name.shortValue());
            // Types are tested in turn, and anything not matched before the last branch is cast to
            // int[], so a value of any other class stops the write with ClassCastException.
            if (value instanceof Integer) {
                data.writeByte(1);
                data.writeInt(((Integer) value).intValue());
            } else if (value instanceof Short) {
                data.writeByte(2);
                data.writeShort(((Short) value).shortValue());
            } else if (value instanceof Float) {
                data.writeByte(3);
                data.writeFloat(((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                data.writeByte(4);
                data.writeBoolean(((Boolean) value).booleanValue());
            } else if (value instanceof String) {
                data.writeByte(5);
                data.writeUTF((String) value);
            } else if (value instanceof Integer[]) {
                Integer[] array = (Integer[]) value;
                data.writeByte(6);
                data.writeInt(array.length);
                for (int i = 0; i < array.length; i++) data.writeInt(array[i].intValue());
            } else if (value instanceof String[]) {
                String[] array = (String[]) value;
                data.writeByte(7);
                data.writeInt(array.length);
                for (int i = 0; i < array.length; i++) data.writeUTF(array[i]);
            } else {
                int[] array = (int[]) value;
                data.writeByte(8);
                data.writeInt(array.length);
                for (int i = 0; i < array.length; i++) data.writeInt(array[i]);
            }
        }
        // Pushes the bytes through to out without closing it; putTable closes it afterwards.
        data.flush();
    }
}
