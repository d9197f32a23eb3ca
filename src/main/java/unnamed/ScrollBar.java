/*
 * Scrollable container that keeps a view origin (originX/originY) over the union of its children's
 * boxes and draws scroll bars just past its right and bottom edges. Key events 1 to 4 and drag
 * events add to a pending offset, and clampScroll keeps that offset inside the content bounds.
 * When an offset remains, a ScrollRepaint task is posted if none is held yet. Event 202 and
 * inherited attribute changes re-clamp and scroll the selected descendant into view. Hit testing
 * and coordinate conversion add the origin, so children are addressed in content coordinates.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Group {
	int step = 20;
	int animDelay = 250;
	private int barThickness = 0;
	private int thumbColor = 0x707070;
	private int trackColor = 0xFFFFFF;
	int offsetX = 0, offsetY = 0;
	ScrollRepaint scrollTask;

	public final void setAttribute(short type, Object value) {
		switch (type) {
			case 2: step = ((Integer)value).intValue(); return;
			case 3: animDelay = ((Integer)value).intValue(); return;
			case 4: barThickness = ((Integer)value).intValue(); return;
			case 5: thumbColor = ((Integer)value).intValue(); return;
			case 6: trackColor = ((Integer)value).intValue(); return;
			default: super.setAttribute(type, value);
		}
		// Only inherited attributes reach this line, because cases 2 to 6 return first.
		if (width > 0 && height > 0) clampScroll(true);
	}

	public final void paint(Graphics g) {
		super.paint(g);

		// The content bounds include the viewport itself, so the bars are measured against at
		// least the visible area.
		int minX = originX, minY = originY;
		int maxX = originX + width, maxY = originY + height;
		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			if (child.posX < minX) minX = child.posX;
			if (child.posX + child.width > maxX) maxX = child.posX + child.width;
			if (child.posY < minY) minY = child.posY;
			if (child.posY + child.height > maxY) maxY = child.posY + child.height;
		}
		int totalWidth = maxX - minX;
		int totalHeight = maxY - minY;

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		// The clip is widened by barThickness so the bars drawn just outside the right and bottom
		// edges show.
		g.clipRect(posX, posY, width + barThickness, height + barThickness);
		g.translate(posX, posY);
		if (totalWidth > width) {
			// Thumb length is the viewport's share of the content: width 100 and content 400 give
			// 25. Position scales the same way, so an origin 200 past minX gives 50.
			int w = round((float)width * width / totalWidth);
			int x = round((float)width * (originX - minX) / totalWidth);
			g.setColor(trackColor);
			g.fillRoundRect(0, height, width, barThickness, barThickness / 2, barThickness / 2);
			g.setColor(thumbColor);
			g.fillRoundRect(x, height, w, barThickness, barThickness / 2, barThickness / 2);
		}
		if (totalHeight > height) {
			int h = round((float)height * height / totalHeight);
			int y = round((float)height * (originY - minY) / totalHeight);
			g.setColor(trackColor);
			g.fillRoundRect(width, 0, barThickness, height, barThickness / 2, barThickness / 2);
			g.setColor(thumbColor);
			g.fillRoundRect(width, y, barThickness, h, barThickness / 2, barThickness / 2);
		}
		g.translate(-posX, -posY);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	private static int round(float f) {
		// Rounds half up: 2.5 gives 3 and -2.5 gives -2.
		return (int)Math.floor(f + 0.5);
	}

	public final void handle(Event event) {
		super.handle(event);
		// Children and this node's own tasks see the event first, and scrolling acts only on what
		// they leave unconsumed.
		if (event.consumed) return;

		switch (event.type) {
			case 1:
				// Type 1 scrolls up by step, 2 down, 3 left and 4 right. Each adds to the pending
				// offset and then clamps it.
				offsetY -= step;
				clampScroll(false);
				break;
			case 2:
				offsetY += step;
				clampScroll(false);
				break;
			case 3:
				offsetX -= step;
				clampScroll(false);
				break;
			case 4:
				offsetX += step;
				clampScroll(false);
				break;
			case 202:
				clampScroll(true);
				break;
			case 303:
				DragEvent drag = (DragEvent)event;
				// A drag moves the content with the pointer, so the offset changes opposite to the
				// drag delta.
				offsetX -= drag.dx;
				offsetY -= drag.dy;
				clampScroll(false);
				break;
			default:
				return;
		}
		// The event counts as consumed only while some offset is pending.
		if (offsetX != 0 || offsetY != 0) {
			event.consumed = true;
			if (scrollTask == null) {
				scrollTask = new ScrollRepaint(this);
				Nemo.events.postAction(scrollTask);
			}
		}
	}

	private void clampScroll(boolean scrollToSelection) {
		// Without children there are no bounds, so the origin and offset are left unchanged.
		if (children.length == 0) return;

		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			if (child.posX < minX) minX = child.posX;
			if (child.posX + child.width > maxX) maxX = child.posX + child.width;
			if (child.posY < minY) minY = child.posY;
			if (child.posY + child.height > maxY) maxY = child.posY + child.height;
		}

		// The origin keeps the window inside the children's bounds. The lower bound is applied
		// last, so content smaller than the window pins the origin at minX or minY.
		if (originX + width > maxX) originX = maxX - width;
		if (originX < minX) originX = minX;
		if (originY + height > maxY) originY = maxY - height;
		if (originY < minY) originY = minY;

		if (scrollToSelection) {
			int x = 0, y = 0, w = 0, h = 0;
			Node child = getSelectedChild();
			// Walks down the selection chain adding positions. It stops at the first descendant
			// that fits the window or is itself a ScrollBar.
			while (child != null) {
				x += child.posX;
				y += child.posY;
				w = child.width;
				h = child.height;
				if (w <= width && h <= height || child instanceof ScrollBar) break;
				child = child.getSelectedChild();
			}

			// An item past the far edge aligns its far edge, or its near edge if it is at least as
			// wide as the window. An item before the origin aligns its near edge, and a fully
			// visible item leaves the offset as it was. For example, origin 0, width 100 and an
			// item at x 150 with w 30 give an offset of 80.
			if (x >= originX) {
				if (x + w > originX + width) {
					if (w < width) offsetX = x + w - (originX + width);
					else offsetX = x - originX;
				}
			} else offsetX = x - originX;

			if (y >= originY) {
				if (y + h > originY + height) {
					if (h < height) offsetY = y + h - (originY + height);
					else offsetY = y - originY;
				}
			} else offsetY = y - originY;
		}

		// The pending offset is clamped so origin plus offset stays in bounds, and again the lower
		// bound wins when the content is smaller than the window.
		if (originX + width + offsetX > maxX) offsetX = maxX - originX - width;
		if (originX + offsetX < minX) offsetX = minX - originX;
		if (originY + height + offsetY > maxY) offsetY = maxY - originY - height;
		if (originY + offsetY < minY) offsetY = minY - originY;
	}

	public final Integer hitTest(int tx, int ty) {
		// The point is shifted by the origin into content coordinates before the children are
		// tested.
		return super.hitTest(tx + originX, ty + originY);
	}

	public final void toLocal(int[] coords) {
		super.toLocal(coords);
		coords[0] += originX;
		coords[1] += originY;
	}
}
