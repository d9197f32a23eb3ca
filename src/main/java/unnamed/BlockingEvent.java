package unnamed;

/**
 * An event that is its own target: handled on the queue, it removes node id from the screen, and
 * waitForCompletion returns once that is done.
 */
class BlockingEvent extends Event implements EventHandler {
    final Integer id;
    private boolean done;

    BlockingEvent(Integer id) {
        super(0, null);
        target = this;
        this.id = id;
    }

    public final void handle(Event event) {
        try {
            apply();
            // consumed, so the queue repaints the screen after this pass
            consumed = true;
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    void apply() {
        ItemRemoveAction remove = new ItemRemoveAction();
        remove.params = new ParamTable();
        remove.params.setParam((short) 1, id);
        remove.execute();
    }

    final synchronized void waitForCompletion() throws InterruptedException {
        while (!done) wait();
    }
}
