/*
 * Runs the program's start inside the emulated phone that Phone drives. The first test checks the
 * root menu, its selection highlight and how keys move and open. The second destroys and restarts
 * the running instance and checks that a saved preference and count come back.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsTheMenuAndKeysMoveAndOpen() throws Exception {
        // Presses 0 only when node 100 is not shown yet, so the test works whether or not an
        // earlier step already got past it.
        if (Phone.node(100) == null) Phone.key('0');
        Thread.sleep(1100);
        Phone.key('0');
        Node menu = Phone.node(102);
        assertNotNull("the menu is on the root", menu);
        assertEquals(10, menu.children.length);
        assertEquals(0, menu.selectedIndex);
        Image shot = Image.createImage(Nemo.canvas.getWidth(), Nemo.canvas.getHeight());
        Nemo.nodes.root.paint(shot.getGraphics());
        // Reads a 176-by-18 band starting at y 22 with a scan length of 176; masking off alpha
        // lets the loop look for exact 0xCC0000 pixels.
        int[] band = new int[176 * 18];
        shot.getRGB(band, 0, 176, 0, 22, 176, 18);
        boolean red = false;
        for (int i = 0; i < band.length; i++) red |= (band[i] & 0xFFFFFF) == 0xCC0000;
        assertTrue("the first row paints in the selection colour", red);
        Phone.key(Canvas.DOWN);
        assertEquals(1, menu.selectedIndex);
        Phone.key(Canvas.FIRE);
        assertNotNull("fire opened the Input screen", Phone.node(1100));
        assertNull(Phone.node(100));
    }

    @Test
    public void aNewStartFindsTheSavedPreferencesAndCounts() throws Exception {
        Nemo.variables.set("colour", "blue");
        Nemo.statistics.counts.put("start", new Integer(7));
        // The test expects destroyApp to save what is set here and the restarted app to load it
        // back, with the dirty flag set so the count is part of that save.
        Nemo.statistics.dirty = true;
        Nemo app = Nemo.instance;
        app.destroyApp(true);
        app.initialized = false;
        app.startApp();
        Phone.settle();
        assertEquals("blue", Nemo.variables.get("colour"));
        assertEquals(new Integer(7), Nemo.statistics.counts.get("start"));
        assertNotNull("the menu again", Phone.node(102));
    }
}
