/*
 * Draws a progress bar node. With a fraction, the bar is filled across that part of its width.
 * When progress is -1, it shows instead a box that crawls across the bar. Attributes set the
 * target event type, progress, colours, text and font. ProgressEvents update the progress, and an
 * event of type 104 resets it to 0. The indeterminate animation is a chain of ProgressTick
 * actions, each posted by startAnimation while progress stays -1.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Node {

    private short targetId;
    private float progress = 0.0f;
    private Integer barColor = null;
    private Integer backgroundColor = null;
    private String text = null;
    private int textColor = 0x888888;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Pixel offset of the crawling box, advanced by ProgressTick and wrapped by width when
     * painted.
     */
    int animOffset;

    public final void setAttribute(short attributeId, Object object) {
        switch (attributeId) {
            case 1:
                targetId = ((Short) object).shortValue();
                break;
            case 2:
                progress = ((Float) object).floatValue();
                // -1 selects the indeterminate mode; the offset is reset and a tick chain is
                // started.
                if (progress == -1) {
                    animOffset = 0;
                    startAnimation();
                }
                break;
            case 3:
                barColor = (Integer) object;
                break;
            case 4:
                backgroundColor = (Integer) object;
                break;
            case 5:
                text = (String) object;
                break;
            case 6:
                textColor = ((Integer) object).intValue();
                break;
            case 8:    // font size
                // Values -1, 0 and 1 choose small, medium and large fonts; any other value leaves
                // the font unchanged.
                switch (((Integer) object).intValue()) {
                    case -1:
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        break;
                    case 0:
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        break;
                    case 1:
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                        break;
                }
                break;
            default:
                super.setAttribute(attributeId, object);
        }
    }

    public final void handle(Event event) {
        super.handle(event);
        if (event.type == 104) {
            progress = 0;   // reset the bar
            return;
        }
        if (event instanceof ProgressEvent) {
            ProgressEvent progressEvent = (ProgressEvent) event;
            // A ProgressEvent applies when it is aimed at this bar or its type equals targetId, so
            // one event type can drive several bars.
            if (progressEvent.target == this || progressEvent.type == targetId) {
                progress = progressEvent.value;
                if (progress == -1.0f) {
                    animOffset = 0;
                    startAnimation();
                }
                // Consuming the event makes the queue repaint the canvas after the pass.
                event.consumed = true;
            }
        }
    }

    public final void paint(Graphics graphics) {
        // With a scale of 0 or less, nothing is painted.
        if (effectiveScale <= 0) return;
        // The clip is saved and restored at the end, so the clip to the bar's bounds does not
        // limit later painting.
        int originalX = graphics.getClipX();
        int originalY = graphics.getClipY();
        int originalWidth = graphics.getClipWidth();
        int originalHeight = graphics.getClipHeight();
        graphics.clipRect(posX, posY, width, height);
        if (backgroundColor != null) {
            graphics.setColor(backgroundColor.intValue());
            graphics.fillRect(posX, posY, width, height);
        }
        if (progress == -1) {
            //paint a box that crawls across the bar
            if (barColor != null) {
                // Example: width 100 and animOffset 105 give boxX 5 and a box 20 pixels wide.
                int boxX = animOffset % width;
                int boxWidth = (int) (0.2f * width);
                graphics.setColor(barColor.intValue());
                graphics.drawRect(posX + boxX, posY, boxWidth - 1, height - 1);
                graphics.fillRect(posX + boxX, posY, boxWidth, height);
            }

        } else {
            if (barColor != null) {
                graphics.setColor(barColor.intValue());
                graphics.drawRect(posX, posY, width - 1, height - 1);
                // progress is taken as a fraction of the width: 0.5 on a 120-pixel bar fills 60
                // pixels.
                graphics.fillRect(posX, posY, (int) (progress * width), height);
            }
        }
        if (text != null) {
            graphics.setColor(textColor);
            graphics.setFont(font);
            // Centres the text vertically: height 20 with a 12-pixel font gives a top margin of 4.
            int textTop = (height - font.getHeight()) / 2;
            graphics.drawString(text, posX + 1, posY + textTop, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(originalX, originalY, originalWidth, originalHeight);
    }

    /**
     * Posts one tick only while progress is -1. Each tick calls back here, so the chain ends at
     * the first tick after progress changes.
     */
    final void startAnimation() {
        if (progress == -1)
            Nemo.events.postAction(new ProgressTick(this));
    }
}
