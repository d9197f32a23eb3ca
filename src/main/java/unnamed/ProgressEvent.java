package unnamed;

/**
 * Carries a progress value from 0 to 1 (or -1 for unknown) for a ProgressBar.
 */
public final class ProgressEvent extends Event {
    public final float value;

    public ProgressEvent(EventHandler target, short type, float value) {
        super(type, target);
        this.value = value;
    }
}
