package unnamed;

/**
 * One touch, from pointer down to pointer up: the last point seen and the pending long-press
 * timeout (null once the touch has moved).
 */
final class Session {
    int lastX, lastY;
    boolean closed;
    TimeoutTask pendingTimeout;
}
