package unnamed;

/**
 * Commands 225, 226 and 227: nothing in the program says what they do, so they do nothing.
 */
public final class Command225Action extends EmptyTask {
    public Command225Action(short command) {
    }
}
