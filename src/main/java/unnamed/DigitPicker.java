/*
 * A one-column list where digit keys pick an item by typed number and keys 1 and 2 step the
 * selection. Digits typed less than interval apart build a number of up to three digits. Event 202
 * stacks the children from the top and sets the list height to their total.
 */
package unnamed;

public final class DigitPicker extends SelectableList {

	private long interval = 1000L;

	private int firstDigit;
	private int secondDigit;
	private int thirdDigit;
	private long lastTime;

	public final void setAttribute(short id, Object value) {
		switch (id) {
		// Attribute -4 is ignored and does not reach the superclass.
		case -4:
			break;
		default:
			super.setAttribute(id, value);
		}
	}

	public final void handle(Event event) {
		super.handle(event);
		if (event.consumed) {
			return;
		}
		switch (event.type) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			long currentTime = System.currentTimeMillis();
			// Presses of 1, 2 and 5 within a second each give indexes 1, 12 and 125. A fourth
			// press of 7 gives 257, so only the last three digits count. A slower press starts
			// again from one digit.
			if (currentTime - lastTime < interval) {
				firstDigit = secondDigit;
				secondDigit = thirdDigit;
			} else {
				firstDigit = 0;
				secondDigit = 0;
			}
			// Event types 8 to 17 map to digits 0 to 9.
			thirdDigit = event.type - 8;
			lastTime = currentTime;
			int index = firstDigit * 100 + secondDigit * 10 + thirdDigit;
			selectItem(index);
			event.consumed = true;
			break;
		case 1:
			if (selectedIndex > 0) {
				selectItem(selectedIndex - 1);
				event.consumed = true;
			}
			break;
		case 2:
			if (selectedIndex < children.length - 1) {
				selectItem(selectedIndex + 1);
				event.consumed = true;
			}
			break;
		case 202:
			height = 0;
			for (int i = 0; i < children.length; i++) {
				children[i].posY = height;
				height += children[i].height;
			}
			event.consumed = true;
			break;
		}
	}

	/**
	 * One column: items move only up and down.
	 */
	public final void moveBack() {
	}
	
	
	public final boolean canMoveForward() {
		return false;
	}

	public final void moveForward() {
	}
	
	public final boolean canMoveBack() {
		return false;
	}
	
	/**
	 * The neighbour must be in range and pass isMoveAllowed.
	 */
	public final boolean canMoveUp() {
		int index = selectedIndex - 1;
		if (index < 0) return false;
		return isMoveAllowed(index);
	}

	public final boolean canMoveDown() {
		int index = selectedIndex + 1;
		if (index >= children.length) return false;
		return isMoveAllowed(index);
	}

	public final void moveUp() {
		int newIndex = selectedIndex - 1;
		if (newIndex < 0) return;
		moveItem(newIndex);
	}
	
	public final void moveDown() {
		int newIndex = selectedIndex + 1;
		if (newIndex >= children.length) return;
		moveItem(newIndex);
	}
}
