package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Paints the tree and turns keys and touches into events for the queue's listeners: arrows 1-4,
 * fire 5, digits 8-17; touch down 301, drag 303 (the move since the last point), up 302, long press
 * 305; shown 401, hidden 402. A tap (304) goes to the node under the point alone, so a node that is
 * also in the selected chain does not take it twice.
 */
public final class ScreenCanvas extends Canvas {
    private Session session;

    public ScreenCanvas() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // A restart (RestartAction) drops the loader before the other statics.
        if (Nemo.nodes != null && Nemo.nodes.root != null) Nemo.nodes.root.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        int type;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) type = 8 + keyCode - KEY_NUM0;
        else switch (getGameAction(keyCode)) {
            case UP: type = 1; break;
            case DOWN: type = 2; break;
            case LEFT: type = 3; break;
            case RIGHT: type = 4; break;
            case FIRE: type = 5; break;
            default: return;
        }
        Nemo.events.postEvent(new Event(type, null));
    }

    protected final void pointerPressed(int x, int y) {
        session = new Session();
        TimeoutTask timeout = new TimeoutTask(session, System.currentTimeMillis());
        synchronized (session) {
            session.lastX = x;
            session.lastY = y;
            session.pendingTimeout = timeout;
        }
        Nemo.events.postEvent(new DragEvent(301, x, y));
        Nemo.events.postAction(timeout);
    }

    protected final void pointerDragged(int x, int y) {
        if (session == null) return;
        int dx, dy;
        synchronized (session) {
            dx = x - session.lastX;
            dy = y - session.lastY;
            session.lastX = x;
            session.lastY = y;
            session.pendingTimeout = null;
        }
        Nemo.events.postEvent(new DragEvent(303, dx, dy));
    }

    protected final void pointerReleased(int x, int y) {
        if (session == null) return;
        boolean tap;
        synchronized (session) {
            session.closed = true;
            tap = session.pendingTimeout != null && !session.pendingTimeout.cancelled;
        }
        session = null;
        Nemo.events.postEvent(new DragEvent(302, x, y));
        if (tap) {
            Node root = Nemo.nodes.root;
            DragEvent event = new DragEvent(304, x, y);
            event.target = Nemo.nodes.find(root.hitTest(x - root.posX, y - root.posY));
            Nemo.events.postEvent(event);
        }
    }

    protected final void showNotify() {
        Nemo.events.postEvent(new Event(401, null));
    }

    protected final void hideNotify() {
        Nemo.events.postEvent(new Event(402, null));
    }
}
