/*
 * Edits a stored table and a preference, then triggers a restart with the up key on menu row 8 and
 * waits for a new loader and services. The restarted program must read table 101 from the bundled
 * content again while keeping the saved variable.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class RestartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void restartRunsAgainOnTheBundledContentAndKeepsThePreferences() throws Exception {
        Integer title = new Integer(101);
        // Child 1 of the store's cache is edited so table 101 reads changed, which the restart
        // must undo.
        CacheBase update = Nemo.store.getCache().getChild(1);
        Constants updated = new Constants(update);
        ParamTable table = updated.getTable(title);
        String bundled = table.getString((short) 1);
        table.setParam((short) 1, "changed");
        updated.putTable(title, table);
        update.save(); // the stored index now overrides a bundled table
        Nemo.variables.set("kept", "yes");
        PreferenceStore variables = Nemo.variables;
        NodeLoader nodes = Nemo.nodes;
        Phone.open(8); // More actions: up runs 236
        Nemo.canvas.keyPressed(Nemo.canvas.getKeyCode(Canvas.UP));
        // Waits up to ten seconds for the restart to replace the loader held in nodes and for
        // services to be set again.
        for (int i = 0; i < 200 && (Nemo.nodes == nodes || Nemo.nodes == null || Nemo.services == null); i++)
            Thread.sleep(50);
        Phone.settle();
        assertNotSame(variables, Nemo.variables);
        assertEquals("yes", Nemo.variables.get("kept"));
        assertEquals(bundled, Nemo.store.getTable(title).getString((short) 1));
        assertNotNull("the menu shows again", Phone.node(100));
    }
}
