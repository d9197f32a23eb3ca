/*
 * Drives menu row 8 and the debug menu through the canvas and checks what each command leaves
 * behind: log lines, the application manager's launch requests, statistics counts, the shown
 * Displayable and variables. logged searches the log form for a substring, and await polls for a
 * node to appear before letting the queue settle. The last two tests work on the logger and a text
 * box directly.
 */
package unnamed;

import static org.junit.Assert.*;

import com.bitstream.bolt.BOLT;
import com.cibenix.nemo.Nemo;
import com.sonyericsson.ams.ApplicationManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoreTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * True when any item in the log form contains text; every item is cast to StringItem.
     */
    static boolean logged(String text) {
        for (int i = 0; i < Nemo.log.logForm.size(); i++)
            if (((StringItem) Nemo.log.logForm.get(i)).getText().indexOf(text) != -1) return true;
        return false;
    }

    private static void await(int id) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and returns quietly if the node
        // never shows, leaving the next assert to fail.
        for (int i = 0; i < 100 && Phone.node(id) == null; i++) Thread.sleep(50);
        Phone.settle();
    }

    @Test
    public void urlLaunchHeadHitAndNothingCommands() throws Exception {
        Phone.open(8);
        Nemo.variables.set("name", "Ann");
        Nemo.log.logForm.deleteAll();
        Phone.key('2');
        Phone.key('4');
        Thread.sleep(300);
        assertFalse("212 hands tel:5550100 to the phone", logged("exception"));
        assertTrue("251 asks the display, and MicroEmulator has no vibrator", logged("cannot vibrate"));
        Phone.key('1');
        assertTrue(logged("Launching browser with URL \"http://localhost:8080/nemo/page?name=Ann\""));
        Phone.key('5');
        Thread.sleep(300);
        assertTrue(ApplicationManager.getApplicationManager().requests.contains("Nemo,Cibenix,--demo"));
        Phone.key('6');
        Thread.sleep(500);
        assertTrue(logged("Making request to http://localhost:8080/nemo/ping"));
        // Read before key 7; a null count means no hit yet and is taken as 0, so the assert
        // expects exactly one more.
        Integer hits = (Integer) Nemo.statistics.counts.get("menu");
        Phone.key('7');
        assertEquals((hits == null ? 0 : hits.intValue()) + 1, ((Integer) Nemo.statistics.counts.get("menu")).intValue());
        Phone.key(Canvas.DOWN);
        assertSame("211 213 225-227 244 do nothing", Nemo.canvas, Display.getDisplay(Nemo.instance).getCurrent());
    }

    @Test
    public void smsToTheProgramsOwnPortIsNotified() throws Exception {
        Phone.open(8);
        Nemo.variables.set("name", "Bob");
        Phone.key('3');
        await(9114);
        assertEquals("the text before '|'", "Hello Bob", Nemo.variables.get("system-sms-notification"));
        assertNotNull("the broker shows message 14", Phone.node(9114));
        // Press and release at one point with no drag between is a tap, which ScreenCanvas sends
        // only to the node under (88, 132).
        Nemo.canvas.pointerPressed(88, 132);
        Nemo.canvas.pointerReleased(88, 132);
        Phone.settle();
        assertNull("a tap dismisses it", Phone.node(9114));
        assertEquals("and it no longer takes keys", 1, Nemo.events.listeners.size());
    }

    @Test
    public void debugMenuShowsLogAndSettingsAndGoesBack() throws Exception {
        Phone.open(8);
        Phone.key('9');
        Display display = Display.getDisplay(Nemo.instance);
        Thread.sleep(300);
        List list = (List) display.getCurrent();
        // The List's command listener is read from Displayable's private listener field and its
        // select command from List's selCommand, so the test can fire commands as the platform
        // would.
        DebugMenu menu = (DebugMenu) Phone.field(javax.microedition.lcdui.Displayable.class, "listener", list);
        list.setSelectedIndex(1, true);
        menu.commandAction((Command) Phone.field(List.class, "selCommand", list), list);
        assertTrue("Show Settings dumps CONFIG", logged("{ 7=http://localhost:8080/nemo }") && logged("{ 9=[ 99999 ] }"));
        Thread.sleep(300);
        assertSame(Nemo.log.logForm, display.getCurrent());
        Command back = (Command) Phone.field(DebugMenu.class, "backCommand", menu);
        // Back is pressed twice: once from the log form to the menu list, then from the list to
        // the canvas.
        menu.commandAction(back, Nemo.log.logForm);
        menu.commandAction(back, list);
        Thread.sleep(300);
        assertSame(Nemo.canvas, display.getCurrent());
    }

    @Test
    public void logKeepsTheLastTwentyLines() {
        for (int i = 0; i < 25; i++) Nemo.log.log("line " + i, Logger.WARN);
        assertEquals(20, Nemo.log.logForm.size());
        assertEquals("WARN: line 24", ((StringItem) Nemo.log.logForm.get(19)).getText());
        assertEquals("WARN: line 5", ((StringItem) Nemo.log.logForm.get(0)).getText());
    }

    @Test
    public void boltTextBoxHandsItsTextOn() throws Exception {
        BOLT bolt = new BOLT();
        TextInputBox2 box = new TextInputBox2("hi", false, bolt);
        box.setString("typed");
        box.commandAction(new Command("Ok", Command.OK, 0), box);
        assertEquals("typed", bolt.textInput);
    }
}
