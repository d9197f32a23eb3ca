/*
 * Tests the two CacheBase stores, RMS records and files in a directory, through the same helpers.
 * open builds either store from a small ParamTable, and put and record write and read ids through
 * streams. child and assertRecords pair id i+1 with the byte pattern bytes(size, i), so a mixed-up
 * id fails. The tests cover read-back after save and reopen, damaged indexes and data that must
 * open as empty, and updates that keep only selected records. Preferences and statistics are also
 * saved and loaded through a file store. Because the RMS index is shared, emptyIndex runs after
 * the damage test and again at class end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {
    static final int R = 16; // RMS record size: larger records are split and streamed

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Leaves an empty RMS index, as a fresh install has. */
    static void emptyIndex() throws IOException {
        // Clearing, releasing and opening again leaves the RMS index empty for the tests that
        // follow; the reopened store is not returned.
        CacheBase s = open(null);
        s.clear();
        s.release();
        open(null);
    }

    @AfterClass
    public static void cleanUp() throws IOException {
        emptyIndex();
        // Each nemotest-* directory is emptied file by file before it is deleted, since
        // FileConnection deletes only an empty directory.
        FileConnection root = (FileConnection) Connector.open("file:///c/");
        for (Enumeration dirs = root.list("nemotest-*", false); dirs.hasMoreElements(); ) {
            FileConnection dir = (FileConnection) Connector.open("file:///c/" + dirs.nextElement());
            for (Enumeration files = dir.list(); files.hasMoreElements(); ) {
                FileConnection file = (FileConnection) Connector.open(dir.getURL() + files.nextElement());
                file.delete();
                file.close();
            }
            dir.delete();
            dir.close();
        }
        root.close();
    }

    /**
     * Entry 6 carries R, the record size the RMS store splits at; entry 9 is set only for a file
     * store, to its directory.
     */
    static ParamTable params(String dir) {
        ParamTable p = new ParamTable();
        p.setParam((short) 5, new Integer(8));
        p.setParam((short) 6, new Integer(R));
        p.setParam((short) 7, new Integer(60000));
        if (dir != null) p.setParam((short) 9, dir);
        return p;
    }

    static String dir() {
        // nanoTime gives each call its own directory, so file tests do not read each other's data.
        return "file:///c/nemotest-" + System.nanoTime() + "/";
    }

    static CacheBase open(String dir) throws IOException {
        // A null dir picks the RMS store and any other value a file store in that directory; both
        // are opened before they are returned.
        CacheBase c = dir == null ? (CacheBase) new RecordStorage(params(null)) : new FileStorage(params(dir));
        c.open();
        return c;
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // Seed 0 gives 0, 31, 62, and so on; a different seed per id makes records of equal size
        // differ.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    static void put(CacheBase c, int id, byte[] data) throws IOException {
        OutputStream out = c.createOutput(new Integer(id));
        out.write(data);
        out.flush(); // as Constants.writeTable does
        out.close();
    }

    /** Reads to the end in odd-sized pieces, so reads cross record and block bounds. */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[7];
        // Stops at the first read that returns 0 or -1.
        for (int n; (n = in.read(b, 0, b.length)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] record(CacheBase c, int id) throws IOException {
        InputStream in = c.openRecord(new Integer(id));
        return in == null ? null : read(in);
    }

    /**
     * With write null the whole file comes back; otherwise truncating first keeps a shorter
     * replacement from leaving old bytes at the end.
     */
    static byte[] file(String url, byte[] write) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            if (write == null) return read(fc.openInputStream());
            fc.truncate(0);
            OutputStream out = fc.openOutputStream();
            out.write(write);
            out.close();
            return write;
        } finally {
            fc.close();
        }
    }

    /** Writes ids 1.. with the given sizes through a new child of c and saves it. */
    static CacheBase child(CacheBase c, int[] sizes) throws IOException {
        // Id i+1 gets bytes(sizes[i], i), the same pairing that assertRecords checks.
        CacheBase child = c.getChild(sizes.length + 4);
        for (int i = 0; i < sizes.length; i++) put(child, i + 1, bytes(sizes[i], i));
        child.save();
        return child;
    }

    static void assertRecords(CacheBase c, int[] sizes) throws IOException {
        // A negative size means the id must read back as absent.
        for (int i = 0; i < sizes.length; i++)
            if (sizes[i] < 0) assertNull(record(c, i + 1));
            else assertArrayEquals("record " + (i + 1), bytes(sizes[i], i), record(c, i + 1));
    }

    void writesReadBack(String dir, int[] sizes) throws IOException {
        CacheBase s = open(dir);
        CacheBase c = s.getChild(8);
        // Ids 1 to sizes.length come first, then record 9 and the named file; id 5 is never
        // written and must stay absent.
        for (int i = 0; i < sizes.length; i++) put(c, i + 1, bytes(sizes[i], i));
        OutputStream out = c.createOutput(new Integer(9));
        out.write(bytes(R, 9)); // fills a record exactly, then one more byte
        out.write(-1);
        out.close();
        // The expected record 9 is the R pattern bytes followed by 0xFF, the -1 that was written.
        byte[] fill = Arrays.copyOf(bytes(R, 9), R + 1);
        fill[R] = -1;
        out = c.createNamedOutput("nemotest");
        out.write(bytes(3000, 5));
        out.close();
        // A second output under the same name replaces the first: only the 40 bytes read back, and
        // the name adds no positive id.
        out = c.createNamedOutput("nemotest");
        out.write(bytes(40, 6));
        out.close();
        // -6 and -5 appear in every listing alongside the written ids, as they also do in
        // idZeroIsKeptInANewView.
        assertArrayEquals(new int[] { -6, -5, 1, 2, 3, 4, 9 }, c.listIds());
        // Round 0 checks the live child; after save, release and reopen, round 1 checks the same
        // data through the reopened store itself.
        for (int round = 0; round < 2; round++) {
            assertRecords(c, sizes);
            assertArrayEquals(fill, record(c, 9));
            assertNull(record(c, 5));
            assertArrayEquals(bytes(40, 6), read(c.openInput("nemotest")));
            c.save();
            c.release();
            c = open(dir);
        }
        assertArrayEquals(new int[] { -6, -5, 1, 2, 3, 4, 9 }, c.listIds());
        c.release();
    }

    @Test
    public void rmsRecordsAndFilesReadBackAfterSaveAndReopen() throws IOException {
        // 3 * R fills exactly three records, while 10 and 100 end part way through one, so both
        // full and partial last records are read.
        writesReadBack(null, new int[] { 0, 10, 100, 3 * R });
    }

    @Test
    public void fileRecordsAndFilesReadBackAfterSaveAndReopen() throws IOException {
        writesReadBack(dir(), new int[] { 0, 10, 3000, 1500 });
    }

    @Test
    public void rmsCorruptOrShortIndexGivesAnEmptyStore() throws IOException {
        for (int i = 0; i < 5; i++) {
            // Each case starts from a valid index holding records 1 and 2, then damages its bytes
            // and rewrites it in R-sized records.
            child(open(null), new int[] { 10, 50 }).release();
            byte[] bad = read(new RecordStoreInputStream("index"));
            if (i < 2) bad = Arrays.copyOf(bad, bad.length + 8 * i - 4); // 4 bytes short or long
            if (i == 2) bad[8] = 2; // the first store's name: 0x2xxxx is never created
            if (i == 3) bad[bad.length - 1] ^= 1; // the checksum
            if (i == 4) bad[8 + 4 * bad[7]] ^= 1; // the first id
            OutputStream out = new RecordOutputStream("index", R);
            out.write(bad);
            out.close();
            CacheBase s = open(null);
            // Any damage must make the open give an empty store rather than fail, and the store
            // must then take and keep new records.
            assertTrue("case " + i, ((RecordStorage) s).isEmpty());
            assertNull(record(s, 1));
            s = child(s, new int[] { 5 }); // the index and the stores can be written and cleaned again
            s.flush();
            s.release();
            s = open(null);
            assertRecords(s, new int[] { 5 });
            s.release();
        }
        // Leaves the shared index empty for the other tests.
        emptyIndex();
        assertTrue(((RecordStorage) open(null)).isEmpty());
    }

    @Test
    public void idZeroIsKeptInANewView() throws IOException {
        String[] dirs = { null, dir() };
        for (int i = 0; i < dirs.length; i++) {
            // Id 0 written into a fresh view must be listed and read back in both store kinds.
            CacheBase c = open(dirs[i]).getChild(2);
            put(c, 0, bytes(5, 0));
            assertArrayEquals("case " + i, new int[] { -6, -5, 0 }, c.listIds());
            assertArrayEquals(bytes(5, 0), record(c, 0));
            c.release();
        }
    }

    @Test
    public void aFileViewWritesAfterAViewLeftBehind() throws IOException {
        CacheBase c = open(dir());
        put(c.getChild(2), 1, bytes(7, 1)); // an update that was cancelled
        // A second view taken after one that was never saved must still accept and return its own
        // record.
        CacheBase next = c.getChild(2);
        put(next, 2, bytes(5, 2));
        assertArrayEquals(bytes(5, 2), record(next, 2));
        c.release();
    }

    static byte[] checksumBroken(byte[] good, int at) {
        // The clone keeps good intact for the other cases; flipping the low bit changes exactly
        // one byte.
        byte[] b = (byte[]) good.clone();
        b[at] ^= 1;
        return b;
    }

    @Test
    public void fileCorruptOrShortIndexGivesAnEmptyStore() throws IOException {
        String dir = dir();
        child(open(dir), new int[] { 10, 2000 }).release();
        // Copies of the intact files, from which each case builds its damaged pair.
        byte[] index = file(dir + "index", null);
        byte[] data = file(dir + "data", null);
        // short index, index checksum, data checksum, data shorter than indexed, sampled data changed
        byte[][] indexes = { Arrays.copyOf(index, index.length - 4), checksumBroken(index, index.length - 5),
                checksumBroken(index, index.length - 1), index, index };
        byte[][] datas = { data, data, data, Arrays.copyOf(data, data.length - 1), checksumBroken(data, 1) };
        for (int i = 0; i < indexes.length; i++) {
            file(dir + "index", indexes[i]);
            file(dir + "data", datas[i]);
            CacheBase s = open(dir);
            assertTrue("case " + i, ((IndexedStore) s).isEmpty());
            assertNull(record(s, 1));
            s.release();
        }
        // The last case left the intact index, so restoring the data must make records 1 and 2
        // readable again. Opening the damaged files therefore must not have destroyed them, and
        // clear then empties the store for good.
        file(dir + "data", data);
        CacheBase s = open(dir);
        assertRecords(s, new int[] { 10, 2000 });
        s.clear();
        s.release();
        s = open(dir);
        assertTrue(((IndexedStore) s).isEmpty());
        s.release();
    }

    static int rmsRecords(RecordStorage s) throws Exception {
        int n = 0;
        // Sums getNumRecords over every record store the RMS storage holds.
        for (int i = 0; i < s.stores.size(); i++) n += ((RecordStore) s.stores.elementAt(i)).getNumRecords();
        return n;
    }

    @Test
    public void rmsUpdateKeepsSelectedRecordsAndFlushRemovesTheRest() throws Exception {
        child(open(null), new int[] { 10, 3 * R, 5, 4 * R }).release();
        final CacheBase update = open(null).getChild(4);
        // 2 and 3 are kept from the base; 7 was never written, and 1 and 4 are not selected, so
        // they must go.
        update.select(2);
        update.select(3);
        update.select(7);
        put(update, 6, bytes(20, 5));
        update.save();
        // A store the storage did not create; the flush is expected to delete it as well.
        RecordStore.openRecordStore("nemotest-stray", true).closeRecordStore();
        // Held open so that the flush started below has to wait for it.
        InputStream big = update.openRecord(new Integer(2));
        Thread flush = new Thread() {
            public void run() {
                try {
                    update.flush();
                } catch (IOException e) {
                    // run cannot throw IOException, so it is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        };
        flush.start();
        // After 300 ms the flush must still be running; closing big lets it finish.
        flush.join(300);
        assertTrue("flush waits for the open record", flush.isAlive());
        big.close();
        flush.join();
        // what the kept records use: 2 has three full data records, an empty one and their list;
        // 3 has one; 6 has two and their list
        assertEquals(9, rmsRecords((RecordStorage) update));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("nemotest-stray"));
        int[] kept = { -1, 3 * R, 5, -1, -1, 20 };
        assertRecords(update, kept);
        update.release();
        CacheBase s = open(null);
        assertRecords(s, kept);
        s.release();
    }

    @Test
    public void fileUpdateKeepsSelectedRecordsAndFlushDefragments() throws Exception {
        String dir = dir();
        child(open(dir), new int[] { 10, 3000, 1500, 2000 }).release();
        CacheBase update = open(dir).getChild(4);
        update.select(1);
        update.select(3);
        update.select(7);
        put(update, 6, bytes(50, 5));
        update.save();
        update.flush();
        int[] kept = { 10, -1, 1500, -1, -1, 50 };
        assertRecords(update, kept);
        // 1560 = 10 + 1500 + 50: only the kept records remain, and the 3000 and 2000 byte records
        // no longer take space.
        assertEquals(1560, file(dir + "data", null).length);
        update.release();
        CacheBase base = open(dir);
        assertRecords(base, kept);
        CacheBase later = base.getChild(2);
        later.select(1);
        later.select(3);
        later.save();
        later.flush(); // the last record dropped: no gap, but the file still shrinks
        // 1510 = 10 + 1500 once record 6 is no longer selected.
        assertEquals(1510, file(dir + "data", null).length);
        later.release();
        base = open(dir);
        assertRecords(base, new int[] { 10, -1, 1500, -1, -1, -1 });
        base.release();
    }

    @Test
    public void preferencesAndStatisticsPersistAndExpand() throws IOException {
        String dir = dir();
        CacheBase s = open(dir);
        PreferenceStore prefs = new PreferenceStore();
        // Keys are stored as given; the expansion below must still find Name through NAME and
        // name.
        prefs.set("Name", "Ann");
        prefs.set("when", "1000000000");
        prefs.save(s);
        StatisticsStore stats = new StatisticsStore();
        stats.counts.put("hits", new Integer(3));
        stats.dirty = true;
        stats.save(s);
        s.release();
        s = open(dir);
        prefs = new PreferenceStore();
        prefs.load(s);
        stats = new StatisticsStore();
        stats.load(s);
        s.release();
        assertEquals(new Integer(3), stats.counts.get("hits"));
        // ${NAME} and #{name} give Ann, #{when} formats 1000000000 seconds as a date and time,
        // ${none} and the empty ${} give nothing, and the unclosed ${name at the end still gives
        // Ann.
        String text = prefs.expandTokens("Hi ${NAME}, #{when} #{name}${none}${}! ${name");
        // The day and time are matched loosely because they depend on the time zone; in UTC the
        // value is 2001-09-09 01:46.
        assertTrue(text, text.matches("Hi Ann, 2001-09-\\d\\d \\d\\d:\\d\\d Ann! Ann"));
    }
}
