/*
 * One-shot action that becomes due 1200 after its start time. It then posts a type-305 event at
 * the session's last point, unless the session is closed or has since switched to a different
 * pending timeout.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

final class TimeoutTask extends Action {
	private long startTime;
	volatile boolean cancelled;
	private final Session session;

	public TimeoutTask(Session session, long startTime) {
		this.session = session;
		this.startTime = startTime;
	}

	public final void start() {
		dueTime = startTime + 1200;
	}

	public final void execute() {
		cancelled = true;
		synchronized (session) {
			if (!session.closed && session.pendingTimeout == this)
				Nemo.events.postEvent(new DragEvent(305, session.lastX, session.lastY));
		}
	}
}
