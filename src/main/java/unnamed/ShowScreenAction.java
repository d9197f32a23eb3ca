package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Expands the location in attribute 1 and posts a request for it.
 */
public final class ShowScreenAction extends Action {

    public final void execute() {
        // Attribute 1 is expanded through the variables before the request is posted.
        String target = Nemo.variables.expandTokens(params.getString((short) 1));
        Nemo.services.scheduleTask(new HeadRequestTask(target));
    }
}
