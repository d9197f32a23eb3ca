package unnamed;

/**
 * Command 244: nothing in the program says what it does, so it does nothing.
 */
public final class Command244Action extends EmptyTask {
}
