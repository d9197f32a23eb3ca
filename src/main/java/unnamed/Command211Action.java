package unnamed;

/**
 * Command 211: nothing in the program says what it does, so it does nothing.
 */
public final class Command211Action extends EmptyTask {
}
