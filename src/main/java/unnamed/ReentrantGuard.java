/*
 * A lock the owning thread may take again, counting its holds. Other threads wait until the count
 * drops to zero. A release by a thread that is not the owner does nothing.
 */
package unnamed;

public final class ReentrantGuard {

	private volatile Thread owner;
	private volatile int holdCount;
	
	public final synchronized void acquire() {
		if (owner != Thread.currentThread()) {
			try {
				while (holdCount > 0) {
					wait();
				}
			} catch (InterruptedException ex) {
			}
			owner = Thread.currentThread();
		}
	    holdCount++;
	}

	public final synchronized void release() {
		if (owner == Thread.currentThread()) {
			--holdCount;
			// The last release clears the owner and wakes one waiting thread.
			if (holdCount <= 0) {
				owner = null;
				holdCount = 0;
				notify();
			}
		}
	}
}
