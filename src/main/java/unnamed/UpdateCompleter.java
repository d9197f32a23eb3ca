package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Runs on the queue after an update: compacts the store, then builds the screen again from the
 * new content.
 */
final class UpdateCompleter extends Action {
    public final void execute() throws Exception {
        Nemo.store.getCache().flush();
        Nemo.nodes.loadRoot();
    }
}
