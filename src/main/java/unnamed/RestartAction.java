/*
 * Restarts the application. It saves the variables into the store's cache, stops services,
 * destroys the app, clears the cache, nulls the static parts, collects garbage and calls startApp.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.io.IOException;

public final class RestartAction extends Action implements Runnable {

	public final void execute() {
		// The work runs on a new thread, so execute returns before the teardown starts.
		new Thread(this).start();
	}

	public final void run() {
		try {
			Nemo.variables.save(Nemo.store.getCache());
			Nemo.services.stop();
			Nemo app = Nemo.instance;
			app.destroyApp(true);
			// The cache is fetched here while Nemo.store is still set.
			Nemo.store.getCache().clear();
			app.initialized = false;
			Nemo.log = null;
			Nemo.events = null;
			Nemo.nodes = null;
			Nemo.store = null;
			Nemo.broker = null;
			Nemo.services = null;
			Nemo.variables = null;
			Nemo.canvas = null;
			System.gc();
			app.startApp();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
