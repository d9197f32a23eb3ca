package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Keep track of the amount of time that has passed for an editor.
 */
final class ElapsedTimeTracker extends Action
{
    /**
     * The last time that the tracker was updated.
     */
    private long lastTime;

    /**
     * Rate times milliseconds not yet turned into whole pixels.
     */
    private long accumulated;

    /**
     * The editor base.
     */
    private final EditorBase host;

    /**
     * Create an elapsed time tracker.
     */
    public ElapsedTimeTracker(EditorBase host)
    {
        this.host = host;
        lastTime = System.currentTimeMillis();
        accumulated = 0;
    }

    /**
     * Advance the host by the elapsed time.
     *
     * Side effects: stays active while the host node exists and its mode is
     * not zero.
     */
    public final void execute()
    {
        long now = System.currentTimeMillis();
        // Accumulates rate times milliseconds, and the remainder after dividing carries over. E.g.
        // rate 3, divisor 1000: 250 ms gives 750 and no advance. Another 250 ms gives 1500, so it
        // advances 1 and keeps 500.
        accumulated += host.rate * (now - lastTime);
        lastTime = now;
        // With a divisor of zero or less, time keeps accumulating without advancing.
        if (host.divisor > 0)
        {
            long pixels = accumulated / host.divisor;
            accumulated %= host.divisor;
            host.advance(pixels);
        }

        // Stops once the host node is gone or its mode is zero.
        repeating = Nemo.nodes.find(host.tag) != null && host.mode != 0;
    }
}
