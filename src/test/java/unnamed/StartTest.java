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
        Node menu = Phone.node(102);
        assertNotNull("the menu is on the root", menu);
        assertEquals(10, menu.children.length);
        assertEquals(0, menu.selectedIndex);
        Image shot = Image.createImage(Nemo.canvas.getWidth(), Nemo.canvas.getHeight());
        Nemo.nodes.root.paint(shot.getGraphics());
        Phone.key(Canvas.DOWN);
        assertEquals(1, menu.selectedIndex);
        Phone.key(Canvas.FIRE);
        assertNotNull("fire opened the Input screen", Phone.node(1100));
        assertNull(Phone.node(100));
    }
}
