package unnamed;

/**
 * A task run by the EventQueue once its due time has come. A repeating action stays queued and
 * runs again on every pass until it clears repeating.
 */
public abstract class Action {
    public ParamTable params;
    public long dueTime;
    public boolean repeating;

    /**
     * Called by EventQueue.postAction: due at once.
     */
    public void start() {
        dueTime = System.currentTimeMillis();
    }

    public abstract void execute() throws Exception;
}
