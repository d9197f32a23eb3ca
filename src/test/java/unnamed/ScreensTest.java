/*
 * Opens menu rows 0 to 6, one per test, and checks each screen's widgets through keys, taps and
 * drags on the canvas, reading node fields, variables and pixels. tap presses and releases at one
 * point so ScreenCanvas sends a tap to the node under it, and names joins a list's entry names for
 * compact asserts. Two tests build a WrappedText or walk the menu directly instead of opening a
 * row.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * With no drag between, pendingTimeout stays set, so unless the timeout was cancelled the
     * release also posts a tap (304) to the node under the point.
     */
    private static void tap(int x, int y) throws InterruptedException {
        Nemo.canvas.pointerPressed(x, y);
        Nemo.canvas.pointerReleased(x, y);
        Phone.settle();
    }

    /**
     * Joins entry names with commas: entries A, B, C give A,B,C.
     */
    private static String names(SelectableList list) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < list.entries.size(); i++)
            names.append(i == 0 ? "" : ",").append(ListEntry.getName((ListEntry) list.entries.elementAt(i)));
        return names.toString();
    }

    @Test
    public void imagesToggleAndStoreByKeyAndTap() throws Exception {
        Phone.open(0);
        assertEquals("false", Phone.var("toggle"));
        Phone.key('1');
        Phone.key(Canvas.FIRE);
        assertEquals("true", Phone.var("toggle"));
        // A tap at (10, 76) hits node 1005, the toggle image; hiding that node in the next step
        // makes the same tap miss.
        tap(10, 76);
        assertEquals("a tap toggles back", "false", Phone.var("toggle"));
        Phone.node(1005).visible = false;
        tap(10, 76);
        Phone.node(1005).visible = true;
        assertEquals("a hidden image takes no tap", "false", Phone.var("toggle"));
        assertEquals("the stored default", "a", Phone.var("choice"));
        Phone.key('3');
        Phone.key(Canvas.FIRE);
        assertEquals("b", Phone.var("choice"));
        tap(36, 76);
        assertEquals("a", Phone.var("choice"));
        // Paints the tree into a 176 by 220 image and reads the pixel at (38, 78); getRGB gives
        // ARGB, so the assert masks off alpha.
        Image shot = Image.createImage(176, 220);
        Nemo.nodes.root.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 38, 78, 1, 1);
        assertEquals("the matching ValueImage shows its match image", 0x00AA00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void groupNodeBroadcastsShownToEveryChild() throws Exception {
        Phone.open(0);
        // Reset so the 3 that follows counts only this 401 event, once for each child of the
        // group.
        Nemo.variables.set("shown", "0");
        Nemo.canvas.showNotify();
        Phone.settle();
        assertEquals("3", Phone.var("shown"));
    }

    @Test
    public void progressCrawlsTakesEventsAndScrollingTextRunsWhileShown() throws Exception {
        Phone.open(0);
        ProgressBar bar = (ProgressBar) Phone.node(1010);
        int offset = bar.animOffset;
        Thread.sleep(600);
        assertTrue("ProgressTick moves the box", bar.animOffset > offset);
        Nemo.events.postEvent(new ProgressEvent(bar, (short) 0, 0.25f));
        Phone.settle();
        assertEquals(0.25f, ((Float) Phone.field(ProgressBar.class, "progress", bar)).floatValue(), 0);
        Nemo.events.postEvent(new Event(104, bar));
        Phone.settle();
        assertEquals("104 resets", 0f, ((Float) Phone.field(ProgressBar.class, "progress", bar)).floatValue(), 0);
        assertTrue(hasTracker());
        // scroll is read twice 200 ms apart; two unequal values show the text moved while shown.
        Object scroll = Phone.field(EditorBase.class, "scroll", Phone.node(1009));
        Thread.sleep(200);
        assertFalse("the text moves", scroll.equals(Phone.field(EditorBase.class, "scroll", Phone.node(1009))));
        // Key 0 goes back to the menu, removing the bar's screen, after which no
        // ElapsedTimeTracker may stay queued.
        Phone.key('0');
        Thread.sleep(100);
        assertFalse("the tracker stops once its node is gone", hasTracker());
    }

    private static boolean hasTracker() {
        Object[] queued = Nemo.events.queue.toArray();
        for (int i = 0; i < queued.length; i++) if (queued[i] instanceof ElapsedTimeTracker) return true;
        return false;
    }

    @Test
    public void textFieldEditsThroughTheTextBox() throws Exception {
        Phone.open(1);
        String name = Phone.var("name");
        // Fire on the text field opens a TextInputBox; Cancel must leave name unchanged and put
        // the canvas back.
        Phone.key(Canvas.FIRE);
        Display display = Display.getDisplay(Nemo.instance);
        TextInputBox box = (TextInputBox) display.getCurrent();
        box.setString("Ann");
        box.commandAction(new Command("Cancel", Command.CANCEL, 0), box);
        Thread.sleep(300);
        assertEquals(name, Phone.var("name"));
        assertSame(Nemo.canvas, display.getCurrent());
        Phone.key(Canvas.FIRE);
        box = (TextInputBox) display.getCurrent();
        box.setString("Ann");
        box.commandAction(new Command("Save", Command.OK, 0), box);
        assertEquals("Ann", Phone.var("name"));
        Nemo.variables.set("password", "abc");
        TextInputField password = (TextInputField) Phone.node(1104);
        // Painting fills the field's text buffer, where the password abc shows as three asterisks.
        password.paint(Image.createImage(176, 220).getGraphics());
        assertEquals("a password is masked", "***", new String(password.text));
    }

    @Test
    public void carouselPagesByKeyAndDragAndDotsAnswerTaps() throws Exception {
        Phone.open(2);
        Carousel carousel = (Carousel) Phone.node(1210);
        // Right pages to index 1; once the queue settles the animator has scrolled the full 168
        // pixels.
        Phone.key(Canvas.RIGHT);
        assertEquals(1, carousel.selectedIndex);
        Phone.settle();
        assertEquals("the animator plays the page out", 168, carousel.scrollOffset);
        // Press at x 150 and release at x 20 with no drag events between: a 130-pixel move, more
        // than a quarter of the width, pages forward to 2.
        Nemo.canvas.pointerPressed(150, 170);
        Nemo.canvas.pointerReleased(20, 170);
        Phone.settle();
        assertEquals("a drag past a quarter width pages", 2, carousel.selectedIndex);
        // Three lefts from 2 go to 1, then 0, then wrap back to 2.
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        assertEquals("it wraps", 2, carousel.selectedIndex);
        CircularLayout circle = (CircularLayout) Phone.node(1201);
        int[] at = new int[] { 4 + 84 + 30, 30 + 40 };
        tap(at[0], at[1]);
        assertEquals("the dot at angle 0 is hit", "dot 1", Phone.var("result"));
    }

    @Test
    public void panelsStopOrWrapByMode() throws Exception {
        Phone.open(3);
        Node column = Phone.node(1301);
        // Up at index 0 and five downs over four rows check that mode 0 stops at both ends.
        Phone.key(Canvas.UP);
        assertEquals("mode 0 stops at the first", 0, column.selectedIndex);
        for (int i = 0; i < 5; i++) Phone.key(Canvas.DOWN);
        assertEquals("and at the last", 3, column.selectedIndex);
        Phone.key(Canvas.FIRE);
        assertEquals("row 4", Phone.var("result"));
        Phone.key('2');
        Node row = Phone.node(1310);
        int x = row.posX;
        // Left from 0 wraps to 2, rotates firstItem to 2 and shifts the row 40 pixels left.
        Phone.key(Canvas.LEFT);
        assertEquals("mode 2 wraps", 2, row.selectedIndex);
        assertEquals("and rotates the layout", 2, ((CarouselPanel) row).firstItem);
        assertEquals(x - 40, row.posX);
    }

    @Test
    public void scrollBarScrollsByKeysAndDrags() throws Exception {
        Phone.open(4);
        ScrollBar bar = (ScrollBar) Phone.node(1401);
        // One down scrolls to 20; after settling the scroll task has cleared itself, as
        // ScrollRepaint does once no offset is left.
        Phone.key(Canvas.DOWN);
        Phone.settle();
        assertEquals(20, bar.originY);
        assertNull(bar.scrollTask);
        // The drag moves by (-30, -60), and the origin moves the other way: originY from 20 to 80,
        // originX to 30.
        Nemo.canvas.pointerPressed(50, 100);
        Nemo.canvas.pointerDragged(20, 40);
        Nemo.canvas.pointerReleased(20, 40);
        Phone.settle();
        assertEquals("a drag scrolls by its move", 80, bar.originY);
        assertEquals(30, bar.originX);
        Phone.key('1');
        Phone.settle();
        // 7 * 40 + 36 - 150 is 166, and the clamp below, 8 * 40 - 4 - 150, is also 166, so twenty
        // more downs must leave the origin where 202 put it.
        assertEquals("202 brings the selected item 8 into view", 7 * 40 + 36 - 150, bar.originY);
        for (int i = 0; i < 20; i++) Phone.key(Canvas.DOWN);
        Phone.settle();
        assertEquals("clamped to the content", 8 * 40 - 4 - 150, bar.originY);
    }

    @Test
    public void gridMovesPicksUpAndDrops() throws Exception {
        Phone.open(5);
        GridView grid = (GridView) Phone.node(1501);
        // Right then down from 0 reaches 5, so a row holds four cells; a second down stays because
        // no row lies below.
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        assertEquals("down moves a row", 5, grid.selectedIndex);
        Phone.key(Canvas.DOWN);
        assertEquals("no row below", 5, grid.selectedIndex);
        Phone.key(Canvas.UP);
        // Key 1 runs 232, moving the selected B back to the front and selecting index 0.
        Phone.key('1');
        assertEquals("232 moves it back", "B,A,C,D,E,F,G", names(grid));
        assertEquals(0, grid.selectedIndex);
        // Holding for 1.4 s lets the long-press timeout fire and pick up B, the first cell at (20,
        // 50); the drag to x 130 then moves it to index 3.
        Nemo.canvas.pointerPressed(20, 50);
        Thread.sleep(1400);
        Phone.settle();
        Nemo.canvas.pointerDragged(130, 50);
        Phone.settle();
        assertEquals("the long press picked it up and the drag moved it", "A,C,D,B,E,F,G", names(grid));
        // Drags to x 174 and x 2, outside the cells, leave the order as it was.
        Nemo.canvas.pointerDragged(174, 50);
        Nemo.canvas.pointerDragged(2, 50);
        Phone.settle();
        assertEquals("right or left of the grid is no cell", "A,C,D,B,E,F,G", names(grid));
        // Releasing at (150, 195) drops B on the bin, removing it; the grid variable then holds
        // the entries' string form.
        Nemo.canvas.pointerDragged(150, 195);
        Nemo.canvas.pointerReleased(150, 195);
        Phone.settle();
        assertEquals("dropped on the bin", "A,C,D,E,F,G", names(grid));
        assertEquals(grid.entries.toString(), Phone.var("grid"));
    }

    @Test
    public void textWrapsOnSpacesAndNewLines() {
        WrappedText text = new WrappedText();
        // Attribute -3 gets the pixel width of aaa bbb, so that much fits on the first line and
        // ccc goes to the second.
        text.setAttribute((short) 1, "aaa bbb ccc");
        text.setAttribute((short) -3, new Float(text.font.stringWidth("aaa bbb")));
        Image image = Image.createImage(176, 220);
        text.paint(image.getGraphics());
        assertEquals("breaks at the last space that fits", 2 * text.font.getHeight(), text.height);
        text.setAttribute((short) 1, "aaa\nb");
        text.paint(image.getGraphics());
        assertEquals(2 * text.font.getHeight(), text.height);
        // A single word wider than 20 pixels stays on one line rather than being broken.
        text.setAttribute((short) 1, "averyveryverylongword");
        text.setAttribute((short) -3, new Float(20));
        text.paint(image.getGraphics());
        assertEquals("a word is never split", text.font.getHeight(), text.height);
    }

    @Test
    public void digitPickerSelectsTypedNumbers() throws Exception {
        // Key 0 shows the menu; the 1.1 s wait ends any number being typed, so 0 then 7 selects
        // row 7.
        Phone.key('0');
        DigitPicker menu = (DigitPicker) Phone.node(102);
        Thread.sleep(1100);
        Phone.keys("07");
        assertEquals(7, menu.selectedIndex);
        Thread.sleep(1100);
        Phone.key('3');
        assertEquals("a pause starts a new number", 3, menu.selectedIndex);
        assertEquals("the selected row is highlighted", 0xCC0000, ((EditorBase) menu.children[3]).color);
        assertEquals(0, ((EditorBase) menu.children[7]).color);
    }

    @Test
    public void listBuildsEditsAndChecks() throws Exception {
        Phone.open(6);
        GridView list = (GridView) Phone.node(1601);
        assertEquals("options sorted", "Alpha,Beta,Gamma", names(list));
        // Each digit runs the commands under test in order; later asserts depend on the list state
        // left by earlier keys.
        Phone.key('6');
        assertEquals("239: a slot is free", "yes", Phone.var("result"));
        Phone.key('1');
        assertEquals("230 fills the first slot", "Alpha,Beta,Gamma,slot1", names(list));
        assertEquals(3, list.selectedIndex);
        Phone.key('3');
        Phone.key('8');
        assertEquals("243 exports a slot's value", "42", Phone.var("value"));
        Phone.key('5');
        Phone.key('7');
        assertEquals("240: Alpha stays", "no", Phone.var("result"));
        // Key 2 leaves the list unchanged here, and removes Beta after one down.
        Phone.key('2');
        assertEquals("Alpha,Beta,Gamma,slot1", names(list));
        Phone.key(Canvas.DOWN);
        Phone.key('2');
        assertEquals("Alpha,Gamma,slot1", names(list));
        Phone.key('9');
        assertEquals("246: Beta can be taken", "yes", Phone.var("result"));
        Phone.key('4');
        assertEquals("245 takes it from the pending list", "Alpha,Gamma,slot1,Beta", names(list));
        assertEquals("", Phone.var("list-pending"));
        // Key 0 leaves the screen, and reopening row 6 rebuilds the list from what was saved, with
        // slot1 kept and Beta back in sorted order.
        Phone.key('0');
        Phone.open(6);
        assertEquals("rebuilt from the saved list", "Alpha,Beta,Gamma,slot1", names((SelectableList) Phone.node(1601)));
    }
}
