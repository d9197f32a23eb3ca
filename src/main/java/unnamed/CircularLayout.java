/*
 * Places its children evenly around a circle of configurable radius and start angle, centred in
 * this node's box. Paint and hit testing both derive each child's offset from its index in the
 * same way. A scale change is pushed down by copying this node's effective scale into each child's
 * own scale and asking the child to recompute.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CircularLayout extends Node{
	private double radius, angle;

	public final void setAttribute(short type, Object value) {
		switch (type) {
			case 1: radius = ((Float) value).doubleValue(); return;
			// The angle is given in degrees and stored in radians. For example, 90 becomes π/2,
			// which puts the first child straight below the centre because screen y grows
			// downward.
			case 2: angle = ((Float) value).doubleValue() * 2 * Math.PI / 360; return;
			default: super.setAttribute(type, value); return;
		}
	}

	protected final void onScaleChanged() {
		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			// Each child's own scale is overwritten. Attribute -5 with null then keeps the child's
			// stored parent scale and recomputes its effective scale as own times parent.
			child.ownScale = effectiveScale;
			child.setAttribute((short)-5, null);
		}
	}

	public final void paint(Graphics g) {
		// A zero or negative scale draws nothing.
		if (effectiveScale <= 0) return;

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		// The clip is narrowed to this node and restored at the end, so siblings painted later are
		// not cut off.
		g.clipRect(posX, posY, width, height);
		g.translate(posX, posY);
		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			// Children are spaced 2π/n apart. With 4 children and angle 0 they sit at 0, 90, 180
			// and 270 degrees.
			double theta = angle + (2 * Math.PI * i) / children.length;
			// The offset centres the child in this box, moves it by radius along theta and cancels
			// the child's own position. For example, width 100, child width 20, radius 30 and
			// theta 0 give 30 + 40 - child.posX.
			int x = (int)(radius * Math.cos(theta) + (width - child.width) / 2.0 - child.posX);
			int y = (int)(radius * Math.sin(theta) + (height - child.height) / 2.0 - child.posY);
			g.translate(x, y);
			child.paint(g);
			g.translate(-x, -y);
		}
		g.translate(-posX, -posY);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final Integer hitTest(int tx, int ty) {
		// Last child first, so the one painted on top wins, hidden ones passed over; `tag` is
		// returned when none is hit.
		for (int i = children.length - 1; i >= 0; i--) {
			Node child = children[i];
			double theta = angle + (2 * Math.PI * i) / children.length;
			// This is the same offset paint computes for child i.
			int cx = (int)(radius * Math.cos(theta) + (width - child.width) / 2.0 - child.posX);
			int cy = (int)(radius * Math.sin(theta) + (height - child.height) / 2.0 - child.posY);
			if (child.visible && cx <= tx && tx < cx + child.width && cy <= ty && ty < cy + child.height)
				return child.hitTest(tx - cx, ty - cy);
		}
		return tag;
	}
}
