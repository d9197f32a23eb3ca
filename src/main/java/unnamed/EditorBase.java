package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text node painted on one line. Attributes: 1 text, 2 colour, 3 horizontal alignment (0 centre,
 * 1 right, other left), 4 font size and 6 font style (Font constants), 5 vertical alignment (0
 * centre, 1 bottom, other top), 13 scrolling mode, 14 and 15 its speed in pixels: rate per divisor
 * ms. While the mode is not 0 an ElapsedTimeTracker moves the text across the node.
 */
public abstract class EditorBase extends Node {
    char[] text = new char[0];
    Font font = Font.getDefaultFont();
    int color;
    int horizontalAlign;
    int verticalAlign;
    int mode;
    int rate = 1;
    int divisor = 40;
    private int scroll;

    public void setAttribute(short id, Object value) {
        switch (id) {
            case 1: text = ((String) value).toCharArray(); return;
            case 2: color = ((Integer) value).intValue(); return;
            case 3: horizontalAlign = ((Integer) value).intValue(); return;
            case 4: font = Font.getFont(font.getFace(), font.getStyle(), ((Integer) value).intValue()); return;
            case 5: verticalAlign = ((Integer) value).intValue(); return;
            case 6: font = Font.getFont(font.getFace(), ((Integer) value).intValue(), font.getSize()); return;
            case 13:
                mode = ((Integer) value).intValue();
                if (mode != 0) Nemo.events.postAction(new ElapsedTimeTracker(this));
                return;
            case 14: rate = ((Integer) value).intValue(); return;
            case 15: divisor = ((Integer) value).intValue(); return;
            default: super.setAttribute(id, value);
        }
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(posX, posY, width, height);
        int textWidth = font.charsWidth(text, 0, text.length);
        int x = horizontalAlign == 0 ? (width - textWidth) / 2 : horizontalAlign == 1 ? width - textWidth : 0;
        int y = verticalAlign == 0 ? (height - font.getHeight()) / 2 : verticalAlign == 1 ? height - font.getHeight() : 0;
        g.setFont(font);
        g.setColor(color);
        g.drawChars(text, 0, text.length, posX + x - scroll, posY + y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Moves the text the given number of pixels to the left; once it has left the node it comes in again from the
     * right edge.
     */
    final void advance(long pixels) {
        int span = font.charsWidth(text, 0, text.length) + width;
        if (span > 0) scroll = (int) ((scroll + width + pixels) % span) - width;
    }
}
