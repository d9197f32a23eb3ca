package unnamed;

/**
 * Plays a ScrollBar's pending offset into its origin at step pixels per animDelay ms.
 */
final class ScrollRepaint extends AnimationTask {
    private final ScrollBar bar;

    ScrollRepaint(ScrollBar bar) {
        this.bar = bar;
    }

    public final void update() {
        long now = System.currentTimeMillis();
        int steps = bar.animDelay <= 0 ? Integer.MAX_VALUE : (int) ((now - lastTime) * bar.step / bar.animDelay);
        // Less than a pixel due: lastTime is kept so the time adds up.
        if (steps == 0) return;
        lastTime = now;
        int dx = bar.offsetX > 0 ? Math.min(bar.offsetX, steps) : Math.max(bar.offsetX, -steps);
        int dy = bar.offsetY > 0 ? Math.min(bar.offsetY, steps) : Math.max(bar.offsetY, -steps);
        bar.originX += dx;
        bar.offsetX -= dx;
        bar.originY += dy;
        bar.offsetY -= dy;
        repeating = bar.offsetX != 0 || bar.offsetY != 0;
        if (!repeating) bar.scrollTask = null;
    }
}
