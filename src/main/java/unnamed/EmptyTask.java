package unnamed;

/**
 * An action that does nothing: a missing resource or an unknown command id.
 */
public class EmptyTask extends Action {
    public void execute() {
    }
}
