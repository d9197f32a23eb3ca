package unnamed;

/**
 * Command 213: nothing in the program says what it does, so it does nothing.
 */
public final class Command213Action extends EmptyTask {
}
