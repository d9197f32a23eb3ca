/*
 * One-shot action due 250 ms after it is posted; it moves its bar's box 3 pixels and asks the bar
 * to schedule the next tick.
 */
package unnamed;

final class ProgressTick extends Action {

    private final ProgressBar owner;

    ProgressTick(ProgressBar owner) {
        this.owner = owner;
    }

    public final void start() {
        repeating = false;
        dueTime = System.currentTimeMillis() + 250;
    }

    public final void execute() {
        owner.animOffset += 3;    // advance 3 pixels every 250 ms
        owner.startAnimation();
    }
}
