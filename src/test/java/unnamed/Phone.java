package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the program once per test JVM in MicroEmulator (headless, RMS in memory) and drives it
 * through the canvas as a person would.
 */
final class Phone {
    private Phone() {
    }

    static synchronized void start() throws Exception {
        if (Nemo.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "com.cibenix.nemo.Nemo" });
        }
        for (int i = 0; i < 200 && (Nemo.instance == null || Nemo.services == null); i++) Thread.sleep(50);
        settle();
    }

    /** Waits until the queue holds no event, no one-shot action that is due and no animation. */
    static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
            Thread.sleep(30);
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    private static boolean busy() {
        Object[] queued = Nemo.events.queue.toArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < queued.length; i++) {
            if (queued[i] instanceof Event || queued[i] instanceof AnimationTask || queued[i] instanceof PropertyAnimation) return true;
            Action action = (Action) queued[i];
            if (!action.repeating && action.dueTime <= now) return true;
        }
        return false;
    }

    /** Presses a key: a game action (Canvas.UP ...) or a digit ('0'..'9'). */
    static void key(int key) throws InterruptedException {
        Nemo.canvas.keyPressed(key >= '0' && key <= '9' ? key : Nemo.canvas.getKeyCode(key));
        settle();
    }

    static void keys(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) key(digits.charAt(i));
    }

    /** Goes back to the menu and opens menu row n. */
    static void open(int n) throws InterruptedException {
        if (Nemo.nodes.find(new Integer(100)) == null) key('0');
        Thread.sleep(1100);
        key('0' + n);
        key(Canvas.FIRE);
    }

    /** A private field of the program's, read as a person would see it on screen. */
    static Object field(Class type, String name, Object owner) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static String var(String name) {
        return Nemo.variables.get(name);
    }

    static Node node(int id) {
        return Nemo.nodes.find(new Integer(id));
    }
}
