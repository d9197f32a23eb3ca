/*
 * Multi-line text node that wraps at spaces and newlines to fit its width. It caches line ranges
 * and per-character advances until width or certain attributes change. Layout runs lazily in
 * paint, sets the height from the line count unless a height was given, aligns the lines and draws
 * only those that cross the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends EditorBase {
	private boolean heightFixed;
	private int[] charWidths;
	private Vector lines;

	public final void setAttribute(short type, Object value) {
		super.setAttribute(type, value);
		switch (type) {
			case -4:
				// Once an explicit height is set, layout no longer overwrites it.
				if (value != null) heightFixed = true;
				return;
			case -3:
			case 1:
			case 4:
			case 6:
				// Clearing the cache forces a fresh layout on the next paint.
				lines = null;
			default:
				return;
		}
	}

	public final void paint(Graphics g) {
		if (lines == null) {
			// charWidths[i+1] holds the width of char i, and charWidths[start] is overwritten with
			// each line's indent. Adding charWidths[c] before drawing char c therefore yields its
			// left edge.
			charWidths = new int[text.length + 1];
			lines = new Vector();
			int start = 0, lineWidth = 0, breakPos = -1;
			for (int i = 0; i < text.length; i++) {
				char c = text[i];
				int w = font.charWidth(c);
				charWidths[i + 1] = w;
				lineWidth += w;
				if (c == ' ') breakPos = i;
				if (c == '\n') {
					breakPos = i;
					// A newline marks the line as full, which forces a break right here.
					lineWidth = width;
				}
				// Breaks happen only at a space or newline inside the current line, so an
				// over-long word runs on until one appears. Setting i to breakPos resumes the scan
				// just after the break.
				if (lineWidth >= width && breakPos >= start) {
					// flush line
					lines.addElement(new IntPair(start, breakPos));
					layoutLine(start, breakPos, false);
					i = breakPos;
					start = breakPos + 1;
					lineWidth = 0;
				}
			}
			if (start < text.length) {
				// flush remaining text
				lines.addElement(new IntPair(start, text.length));
				layoutLine(start, text.length, true);
			}
			if (!heightFixed)
				height = font.getHeight() * lines.size();
		}

		int lineHeight = font.getHeight();
		int start = posY;
		switch (verticalAlign) {
			case 0:
				// Vertical align 0 centres the text, 1 aligns it to the bottom, and other values
				// keep it at the top.
				start += (height - (lineHeight * lines.size())) / 2;
				break;
			case 1:
				start += height - (lineHeight * lines.size());
				break;
		}

		g.setFont(font);
		g.setColor(color);
		// The caller's clip is restored after drawing, so siblings painted later are not clipped
		// to this node.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(posX, posY, width, height);

		int firstLine = (g.getClipY() - start) / lineHeight;
		if (firstLine < 0) firstLine = 0;
		if (firstLine >= lines.size()) {
			g.setClip(clipX, clipY, clipW, clipH);
			return;
		}

		int lastLine = (g.getClipY() + g.getClipHeight() - start) / lineHeight;
		if (lastLine < firstLine) lastLine = firstLine;
		if (lastLine >= lines.size()) lastLine = lines.size() - 1;

		int y = start + (firstLine * lineHeight);
		for (int i = firstLine; i <= lastLine; i++) {
			IntPair line = (IntPair) lines.elementAt(i);
			int x = posX;
			for (int c = line.x; c < line.y; c++) {
				x += charWidths[c];
				g.drawChar(text[c], x, y, Graphics.TOP | Graphics.LEFT);
			}
			y += lineHeight;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private void layoutLine(int start, int end, boolean last) {
		int lineWidth = 0, spaceCount = 0;
		for (int i = start; i < end; i++) {
			if (text[i] == ' ') spaceCount++;
			lineWidth += charWidths[i + 1];
		}

		switch (horizontalAlign) {
			case 0:
				// Horizontal align 0 centres the line, 1 right-aligns it, and other values indent
				// by 0.
				charWidths[start] = (width - lineWidth) / 2;
				break;
			case 1:
				charWidths[start] = width - lineWidth;
				break;
			default:
				charWidths[start] = 0;
				break;
		}

		if (horizontalAlign == 2 && spaceCount > 0 && !last) {
			// Align 2 justifies every line but the last by widening each space equally, and the
			// remainder of the division is left unused.
			int padding = (width - lineWidth) / spaceCount;
			for (int i = start; i < end; i++) {
				if (text[i] == ' ')
					charWidths[i + 1] += padding;
			}
		}
	}
}
