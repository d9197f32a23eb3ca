package unnamed;

/**
 * Command 207: launches the application that param 1 names ("first,middle,last").
 */
public final class Command207Action extends Action {
    public final void execute() {
        AppLauncher.launchApplication(params.getString((short) 1));
    }
}
