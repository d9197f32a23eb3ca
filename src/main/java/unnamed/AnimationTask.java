package unnamed;

/**
 * A repeating action that updates an animation on every pass of the queue; lastTime is when the
 * previous update took its step.
 */
abstract class AnimationTask extends Action {
    long lastTime;

    public void start() {
        dueTime = lastTime = System.currentTimeMillis();
        repeating = true;
    }

    public final void execute() {
        update();
    }

    public abstract void update();
}
