/*
 * Drives the program's content update end to end against a local UpdateServer that serves the text
 * of a temporary file. begin writes the content, rewrites the config table with the server's
 * addresses, stores it in the cache and starts the update from a key press. end then polls
 * system-update-status until it is set. The tests check storage modes, the proxy path, roaming
 * decisions, a server error, a cancel and the retry timing of UpdateScheduler. Node ids and dialog
 * colours on the emulated screen are read to see which outcome was shown.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import updateserver.UpdateServer;

public class UpdateTest {
    /**
     * Table 101 with fixed entries and entry 1 left open, so TITLE + "stored\n" makes the text of
     * entry 1 "stored".
     */
    private static final String TITLE = "table 101 WrappedText\n -1 f 2\n -2 f 2\n -3 f 0.98\n -4 f 16\n 1 t ";
    private static UpdateServer server;
    private static File source;
    /** Where the proxy socket goes when a test stands in for the server itself. */
    private static ServerSocket proxy;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        source = File.createTempFile("update", ".txt");
        // Port 0 lets the server take a free port; begin reads it back through port().
        server = new UpdateServer(0, source);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        source.delete();
        // Removes the config record that begin put in the cache, and clears the variables and
        // network id the tests set.
        Nemo.store.getCache().cache.remove(Constants.CONFIG);
        Nemo.variables.set("saveOfflineData", null);
        Nemo.variables.set("system-use-proxy", null);
        System.getProperties().remove("com.nokia.mid.networkID");
        post(new LinkChildAction(), 99);
    }

    /** Sends content (the designer's readable form) from the server, then presses 8 on More actions (214). */
    private static void begin(String content) throws Exception {
        FileWriter out = new FileWriter(source);
        out.write(content);
        out.close();
        // Built from Constants.pack on each call, so changes made by an earlier begin do not carry
        // into this one.
        ParamTable config = new Constants(Constants.pack).getTable(Constants.CONFIG);
        config.setParam((short) 7, "http://localhost:" + server.port() + "/nemo");
        // Entry 7 points at the server's HTTP URL and entry 16 at a socket; that socket is the
        // test's own listener when proxy is set.
        config.setParam((short) 16, "socket://localhost:" + (proxy == null ? server.port() : proxy.getLocalPort()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Nemo.store.writeTable(bytes, config);
        // Serialised with writeTable and put in the cache under CONFIG, so the update started
        // below is expected to use these addresses.
        Nemo.store.getCache().write(Constants.CONFIG, bytes.toByteArray());
        // Cleared so that end can tell when this update has set a new status.
        Nemo.variables.set("system-update-status", null);
        post(new LinkChildAction(), 178);
        Phone.key('8');
    }

    /** Waits for the update to end; returns its status. */
    private static String end() throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds; if the status is still unset, null is
        // returned.
        for (int i = 0; i < 200 && Nemo.variables.get("system-update-status") == null; i++) Thread.sleep(50);
        Phone.settle();
        return Nemo.variables.get("system-update-status");
    }

    private static String update(String content) throws Exception {
        begin(content);
        return end();
    }

    private static void post(Action action, int id) throws InterruptedException {
        action.params = table(id);
        Nemo.events.postAction(action);
        Phone.settle();
    }

    private static String text(int id) {
        return new String(((EditorBase) Phone.node(id)).text);
    }

    private static ParamTable table(int id) {
        return Nemo.store.getTable(new Integer(id));
    }

    private static int pixel(int x, int y) {
        // Reads the emulated display's image directly; masking drops alpha so that colours compare
        // as 0xRRGGBB.
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void updateBy214ShowsNewContentInBothDataModesAndThroughTheProxy() throws Exception {
        Nemo.variables.set("saveOfflineData", null);
        Constants before = Nemo.store;
        // With saveOfflineData unset, a new store is expected, and table 101 comes whole from the
        // content, which has no entry 2.
        assertEquals("success", update(TITLE + "stored\n"));
        assertEquals("the menu is built again", "stored", text(101));
        assertNotNull("finished", Phone.node(9108));
        assertNull("progress gone", Phone.node(9106));
        assertEquals("the dialog is painted", 0xCCFFCC, pixel(20, 135));
        assertNotSame("a new store replaces the old", before, Nemo.store);
        assertNull("a table outside the merge list is replaced whole", table(101).getParam((short) 2));

        // With saveOfflineData set to no, the same store stays and table 101 is merged, so entry
        // -4 from the earlier content survives although only entry 1 is sent.
        Nemo.variables.set("saveOfflineData", "no");
        // Holds a non-ASCII value only for the length of this update.
        Nemo.variables.set("mail-password", "caf\u00e9");
        before = Nemo.store;
        assertEquals("success", update("table 101 WrappedText\n 1 t in memory\n"));
        Nemo.variables.set("mail-password", null);
        assertEquals("in memory", text(101));
        assertSame("the store stays, the records are kept in memory", before, Nemo.store);
        assertNotNull("a held table is merged: its other entries stay", table(101).getParam((short) -4));

        Nemo.variables.set("saveOfflineData", null);
        // The third run goes through the socket in entry 16, and table 101 is still merged into
        // the new store.
        Nemo.variables.set("system-use-proxy", "true");
        assertEquals("success", update("table 101 WrappedText\n 1 t through the proxy\n"));
        assertEquals("through the proxy", text(101));
        assertNotNull("merged in the new store too", table(101).getParam((short) -4));
        Nemo.variables.set("system-use-proxy", null);
    }

    @Test
    public void roamingFollowsTheListsTheSettingAndTheAnswer() throws Exception {
        Nemo.variables.set("saveOfflineData", "no");
        System.setProperty("com.nokia.mid.networkID", "99999");
        // Under network 99999 the update reports success, but it shows dialog 9113 in the checked
        // colour and leaves node 1800 in place.
        assertEquals("success", update(TITLE + "black\n"));
        assertNotNull("not allowed here", Phone.node(9113));
        assertEquals("the dialog is painted", 0xFFCCCC, pixel(20, 135));
        assertNotNull("no update", Phone.node(1800));
        Nemo.broker.sendRequest((short) 13);

        System.setProperty("com.nokia.mid.networkID", "11111");
        // Under network 11111 with the setting at no, the update must end without the question
        // node 9112 appearing.
        Nemo.variables.set("system-allow-roaming", "no");
        assertEquals("refused without asking", "success", update(TITLE + "setting\n"));
        Nemo.variables.set("system-allow-roaming", null);
        // With the setting cleared, question 9112 appears; the preference action for 9197 answers
        // it, and the screen is not rebuilt.
        begin(TITLE + "asked\n");
        for (int i = 0; i < 100 && Phone.node(9112) == null; i++) Thread.sleep(50);
        assertNotNull("the question is shown", Phone.node(9112));
        post(new PreferenceSaveAction(), 9197);
        assertEquals("success", end());
        assertNull("and taken away", Phone.node(9112));
        assertNotNull("no update: the screen is not built again", Phone.node(1800));

        System.setProperty("com.nokia.mid.networkID", "23415");
        // Under network 23415 the update goes ahead and table 101 shows white.
        assertEquals("success", update(TITLE + "white\n"));
        assertEquals("white", text(101));
        System.getProperties().remove("com.nokia.mid.networkID");
    }

    @Test
    public void aServerErrorAndACancelEndAsTheCodeSays() throws Exception {
        Nemo.variables.set("saveOfflineData", null);
        // Starting from 1 retry, the failure must raise the count to 2.
        Nemo.variables.set("system-update-retries", "1");
        // A missing source file makes the server answer with an error, and the status becomes the
        // exception text.
        server.source = new File(source.getPath() + ".missing");
        assertEquals("java.io.IOException: Invalid response code", update(""));
        server.source = source;
        assertEquals("2", Nemo.variables.get("system-update-retries"));
        assertNull("progress gone", Phone.node(9106));
        assertNotNull("failed", Phone.node(9107));
        assertEquals("the dialog is painted", 0xFFCCCC, pixel(20, 135));

        // With the preference action for 9194 posted first, the update ends as success, but
        // retries reset to 0, no finished dialog appears and table 101 keeps its old text.
        post(new PreferenceSaveAction(), 9194);
        assertEquals("success", update(TITLE + "cancelled\n"));
        assertEquals("0", Nemo.variables.get("system-update-retries"));
        assertNull("progress gone", Phone.node(9106));
        assertNull("not finished", Phone.node(9108));
        assertNotNull("the screen is not built again", Phone.node(1800));
        assertFalse("nothing stored", "cancelled".equals(table(101).getString((short) 1)));
    }

    @Test
    public void aServerErrorThroughTheProxyFailsAndClosesTheSocket() throws Exception {
        proxy = new ServerSocket(0);
        Nemo.variables.set("system-use-proxy", "true");
        begin("");
        // The test plays the proxy here: it accepts the client's connection, answers with a bare
        // 500 status line and closes its output.
        Socket socket = proxy.accept();
        proxy.close();
        // Cleared so that later begin calls point entry 16 at the server again.
        proxy = null;
        Nemo.variables.set("system-use-proxy", null);
        socket.getOutputStream().write("HTTP/1.0 500".getBytes());
        socket.shutdownOutput();
        socket.setSoTimeout(5000);
        InputStream in = socket.getInputStream();
        // Reading until -1 shows that the client closed its end; the 5 s timeout turns a socket
        // left open into a failing exception.
        while (in.read() != -1) {
        }
        socket.close();
        assertEquals("java.io.IOException: Invalid response code", end());
    }

    private static long pending(UpdateScheduler scheduler) throws Exception {
        // Reads the private updateTask field by reflection to get the time the next update is set
        // for, in milliseconds.
        return ((UpdateTask) Phone.field(UpdateScheduler.class, "updateTask", scheduler)).updateDate.getTime();
    }

    @Test
    public void retriesFollowTheCycleAndStopLeavesAnAlarm() throws Exception {
        ParamTable config = Nemo.store.getTable(Constants.CONFIG);
        UpdateScheduler scheduler = new UpdateScheduler(config);
        long last = System.currentTimeMillis() / 1000;
        Nemo.variables.set("system-last-update", Long.toString(last));
        String[] retries = { "0", "1", "2", "3" };
        // Seconds after system-last-update: retries 0 and 3 wait 86400, while 1 and 2 wait 300, so
        // retries 1 gives (last + 300) * 1000.
        long[] after = { 86400, 300, 300, 86400 };
        for (int i = 0; i < retries.length; i++) {
            Nemo.variables.set("system-update-retries", retries[i]);
            scheduler.scheduleRetry(config);
            assertEquals("retries " + retries[i], (last + after[i]) * 1000, pending(scheduler));
        }
        // The loop left retries at 3, which must become 4; the status is set, and the next try
        // counts 300 s from the newly written last-update time.
        scheduler.finishWithStatus("failed");
        assertEquals("4", Nemo.variables.get("system-update-retries"));
        assertEquals("failed", Nemo.variables.get("system-update-status"));
        assertEquals("a retry counts from now", (Long.parseLong(Nemo.variables.get("system-last-update")) + 300) * 1000, pending(scheduler));
        // Stopping with an update pending must log an alarm warning as the last item of the log
        // form.
        scheduler.stop();
        Form log = Nemo.log.logForm;
        assertTrue("the pending update asked for an alarm", ((StringItem) log.get(log.size() - 1)).getText().startsWith("WARN: Alarm"));
    }
}
