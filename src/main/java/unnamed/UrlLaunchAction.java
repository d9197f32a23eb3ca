package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.io.ConnectionNotFoundException;

public final class UrlLaunchAction extends SafeTimerTask {
	private String url;

	public UrlLaunchAction(String url) {
		this.url = url;
	}

	public final void execute() throws ConnectionNotFoundException {
		try {
			// When this class is absent, pending queue entries are cleared before the request.
			Class.forName("com.sonyericsson.ams.ApplicationManager");
		} catch (ClassNotFoundException e) {
			Nemo.events.queue.removeAllElements();
		}
		// True means the MIDlet must exit for the request to proceed; a wake-up is set 15 seconds
		// ahead first.
		if (Nemo.instance.platformRequest(url)) {
			Nemo.instance.scheduleAlarm(System.currentTimeMillis() + 15000);
			Nemo.instance.exit();
		}
	}
}
