/*
 * Opens menu row 7 and presses keys on the canvas, each running the commands bound to it, then
 * checks variables, the node tree, the log and the broker after each key. The keys run in sequence
 * and later asserts rely on earlier steps, such as counter reaching 3 before the comparisons.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActionsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void actionsScreenKeysRunTheirCommands() throws Exception {
        Phone.open(7);
        Node box = Phone.node(1701);
        Phone.key('1');
        assertEquals("201 appends past the clamped offset", new Integer(1711), box.children[box.children.length - 1].tag);
        assertEquals("param 8 selects the new child", box.children.length - 1, box.selectedIndex);
        Phone.key('2');
        assertNull("202 removes it", Phone.node(1711));
        Phone.key('3');
        assertEquals("203 selects the label in its parent", 0, box.selectedIndex);
        Phone.key('4');
        Phone.key('5');
        assertEquals("205 moved the label to x 80", 80, Phone.node(1710).posX);
        Phone.key('6');
        assertEquals("215 linked the layout into its parent", new Integer(1712), Phone.node(1702).children[0].tag);
        Phone.key('7');
        assertEquals("252 handed event 5 to the loaded node", "requested", Phone.var("result"));
        // A non-numeric counter lets key 9 show that 255 leaves unreadable text as it is; the log
        // is cleared first so any line it wrote would show.
        Nemo.variables.set("counter", "ten");
        Nemo.log.logForm.deleteAll();
        Phone.key('9');
        assertEquals("255 leaves text alone", 0, Nemo.log.logForm.size());
        Phone.key('8');
        Phone.key('9');
        assertEquals("229 set 2, 255 added 1", "3", Phone.var("counter"));
        // Counter is now 3 (2 from key 8's 229 plus 1 from 255), so the greater-than test against
        // 3 fails until key 9 raises it to 4.
        Phone.key(Canvas.UP);
        assertEquals("253: 3 > 3 is false", "no", Phone.var("result"));
        Phone.key('9');
        Phone.key(Canvas.UP);
        assertEquals("253: 4 > 3", "yes", Phone.var("result"));
        Phone.key(Canvas.DOWN);
        assertEquals("254: 4 < 3 is false", "no", Phone.var("result"));
        // Set just before key right so that 228 compares this code.
        Nemo.variables.set("code", "1234");
        Phone.key(Canvas.RIGHT);
        assertEquals("228: codes match", "yes", Phone.var("result"));
        Phone.key(Canvas.LEFT);
        assertEquals("224 answers the broker", "true", Nemo.broker.waitForResponse((short) 12, 0));
    }
}
