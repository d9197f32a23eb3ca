/*
 * Hands the stored value to notifyValue when run.
 */
package unnamed;

public final class PlayValueAction extends Notifier {

	private Integer value;

	public PlayValueAction(Integer value) {
		this.value = value;
	}

	public final void execute() {
		notifyValue(value);
	}
}
