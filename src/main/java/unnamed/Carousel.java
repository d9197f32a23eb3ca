/*
 * Shows one child at a time in a horizontally wrapping strip positioned by scrollOffset. Key
 * events 3 and 4 and drag events 301 to 303 change dragDelta or scrollOffset, and a non-zero
 * dragDelta starts a ScrollAnimator on the event queue. Changing the item posts a PlayValueAction
 * with that child's tag. paint and hitTest use the same modular arithmetic to find the visible
 * pair of children.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

public final class Carousel extends Node {

	int step = 20;
	int animDelay = 250;
	int scrollOffset;
	int dragDelta;

	private int lastDragX;
	ScrollAnimator flingTask;

	public final void setAttribute(short id, Object value) {
		switch (id) {
		case 1:
			step = ((Integer) value).intValue();
			return;
		case 2:
			animDelay = ((Integer) value).intValue();
			return;
		}
		super.setAttribute(id, value);
	}

	public final void handle(Event event) {
		super.handle(event);
		// Drag events are still handled after super consumed them, so drags keep working over
		// children that react to them.
		if (event.consumed && !(event instanceof DragEvent)) {
			return;
		}

		switch (event.type) {
		case 3:
			// A key step adds a full width to dragDelta for the animator, and announces the
			// neighbouring item.
			dragDelta -= width;
			showItem(selectedIndex - 1);
			event.consumed = true;
			break;
		case 4:
			dragDelta += width;
			showItem(selectedIndex + 1);
			event.consumed = true;
			break;
		case 301:
			lastDragX = ((DragEvent) event).dx;
			break;
		case 302:
			DragEvent dragEvent = (DragEvent) event;
			// The drag length since event 301 picks the case. With width 100 and dx 30, 30 is
			// above quarter 25, so dragDelta gains 30 - 100 = -70 and the previous item is shown.
			// Drags of 25 or less only add dx.
			int dx = dragEvent.dx - lastDragX;

			int quarter = width / 4;
			if (dx > quarter) {
				dragDelta += dx % width - width;
				showItem(selectedIndex - dx / width - 1);
			}
			else if (dx < -quarter) {
				dragDelta += dx % width + width;
				showItem(selectedIndex - dx / width + 1);
			}
			else {
				dragDelta += dx;
			}
			break;
		case 303:
			scrollOffset -= ((DragEvent) event).dx;
			event.consumed = true;
			break;
		}

		// Only one animator is created while flingTask is set.
		if (dragDelta != 0 && flingTask == null) {
			flingTask = new ScrollAnimator(this);
			Nemo.events.postAction(flingTask);
		}
	}

	public final void paint(Graphics g) {
		int totalWidth = width * children.length;
		if (totalWidth == 0) return;

		// % keeps the sign of a negative offset, so the value is shifted into [0, totalWidth).
		// With width 100, three children and scrollOffset -50: left 250, offset 50, index 2,
		// nextIndex 0.
		int left = scrollOffset % totalWidth;
		if (left < 0) left += totalWidth;

		int offset = left % width;
		int index = (left / width) % children.length;
		int nextIndex = (index + 1) % children.length;

		int saveX = g.getClipX();
		int saveY = g.getClipY();
		int saveW = g.getClipWidth();
		int saveH = g.getClipHeight();

		g.clipRect(posX, posY, width, height);
		g.translate(posX - offset, posY);
		children[index].paint(g);
		if (offset != 0) {
			g.translate(width, 0);
			children[nextIndex].paint(g);
			g.translate(-width, 0);
		}
		g.translate(-posX + offset, -posY);
		g.setClip(saveX, saveY, saveW, saveH);
	}

	/**
	 * Wraps the index into range: with three children, -1 becomes 2 and 3 becomes 0. With no
	 * children nothing is posted.
	 */
	private void showItem(int itemIndex) {
		if (children.length > 0) {
			itemIndex = itemIndex % children.length;
			if (itemIndex < 0) itemIndex += children.length;
			
			Nemo.events.postAction(new PlayValueAction(children[itemIndex].tag));
		}
	}

	/**
	 * With no children the carousel's own tag is returned. With width 100 and offset 30, x 69 hits
	 * index and x 70 hits nextIndex.
	 */
	public final Integer hitTest(int x, int y) {
		int totalWidth = width * children.length;
		if (totalWidth == 0) return tag;
		int scroll = scrollOffset % totalWidth;
		if (scroll < 0) scroll += totalWidth;

		int offset = scroll % width;
		int index = (scroll / width) % children.length;
		int nextIndex = (index + 1) % children.length;

		if (x < width - offset) {
			return children[index].tag;
		}
		else {
			return children[nextIndex].tag;
		}
	}
}
