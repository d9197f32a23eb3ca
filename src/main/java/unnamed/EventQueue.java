/*
 * Runs events and timed actions on one worker thread set to maximum priority. Posting adds an item
 * and wakes the thread. Each pass over the queue dispatches every event once and then removes it.
 * An action runs once its dueTime has passed and is kept only if it is repeating. After a pass,
 * the canvas is repainted if an action ran or an event was consumed. The thread then waits: with
 * no timeout if the queue is empty, otherwise until the earliest due time.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A queue that accepts events and actions. It will run actions at the appropriate time and events
 * as they are submitted.
 */
public final class EventQueue implements Runnable {

    private volatile boolean running;
    public volatile Thread thread;

    public Vector queue = new Vector();
    public Vector listeners = new Vector();   // for global event handlers, like the app

    public final synchronized void start() {
        running = true;
        // Each call creates and starts a new thread running the same loop.
        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public final synchronized void stop() {
        running = false;
        // The notify wakes a thread blocked in wait, so it sees running is false and leaves the
        // loop.
        notify();
    }

    public final void addListener(EventHandler handler) {
        listeners.addElement(handler);
    }

    public final void removeListener(EventHandler handler) {
        listeners.removeElement(handler);
    }

    public final synchronized void postEvent(Event event) {
        queue.addElement(event);
        notify();
    }

    public final synchronized void postAction(Action action) {
        // start is called before queuing so that dueTime is set before the worker thread can
        // compare it with now.
        action.start();
        queue.addElement(action);
        notify();
    }

    public final void run() {
        try {
            while (running) {
                boolean refresh = false;
                // delay ends as the smallest dueTime - now over all actions, including those that
                // just ran. A ran action gives a value of 0 or less, so the thread skips the wait
                // and makes another pass at once.
                long delay = Integer.MAX_VALUE;
                long now = System.currentTimeMillis();
                int lastSize = 0;
                for (int i = 0; i < queue.size(); i++) {
                    Object item = queue.elementAt(i);
                    if (item instanceof Action) {
                        Action action = (Action) item;
                        delay = Math.min(delay, action.dueTime - now);
                        if (action.dueTime <= now) {
                            try {
                                action.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Nemo.log.log("ACTION: " + action.getClass() + " " + e, Logger.ERROR);
                            }
                            refresh = true;
                            if (!action.repeating) {
                                // Removing at i and stepping i back keeps the loop on the item
                                // that slid into slot i.
                                queue.removeElementAt(i);
                                i--;
                            }
                        }
                    }
                    if (item instanceof Event) {
                        Event event = (Event) item;
                        try {
                            if (event.target != null) {
                                event.target.handle(event);
                            } else { // broadcast to the global listeners
                                Enumeration eventHandlers = listeners.elements();
                                while (eventHandlers.hasMoreElements()) {
                                    EventHandler handler = (EventHandler) eventHandlers.nextElement();
                                    handler.handle(event);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Nemo.log.log("EVENT: " + event.type + " " + e, Logger.ERROR);
                        }
                        if (event.consumed) refresh = true;
                        queue.removeElementAt(i);
                        i--;
                    }
                    // The queue size is recorded after each item, so a post made during the pass
                    // changes the size and prevents the timed wait.
                    lastSize = queue.size();
                }
                if (refresh) {
                    Nemo.canvas.repaint();
                    Nemo.canvas.serviceRepaints();
                }

                synchronized (this) {
                    if (running) {
                        if (queue.size() == 0) {
                            wait();
                        } else {
                            // only wait if nothing was added during this pass
                            if (delay > 0 && queue.size() == lastSize) {
                                wait(delay);
                            }
                        }
                    }
                }
            }
        } catch (Exception uncaught) {
            uncaught.printStackTrace();
        }
    }
}
