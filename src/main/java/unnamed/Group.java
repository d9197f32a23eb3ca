package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a group of components. Each component is painted at a relative X and
 * Y coordinate. It usually paints only what falls into its clipping region. If,
 * however, it has a color and a scale, it paint <b>everything</b> in its clipping
 * region to work out alpha transparency of the whole.
 * <pre>
 * [ Component Attributes ]
 *
 *   COLOR: The main color to paint the whole group, if any.
 *   </pre>
 */
public class Group extends Node {

    // the main color of the group
    private Integer color;

    // the corner radius (0 if standard rectangles are to be used)
    private Float arcHeight, arcWidth;

    /**
     * Content drawn at (originX, originY) lands at (posX, posY) on screen.
     */
    protected int originX, originY; // the origin; default coordinate for all

    public void setAttribute(short id, Object value) {
        switch (id) {
            // color for fill in background
            case 1:
                color = (Integer) value;
                // otherwise scale applies
                onScaleChanged();
                break;

            // corner arcs
            case 7:
                arcWidth = (Float) value;
                break;
            case 8:
                arcHeight = (Float) value;
                break;

            // all other attributes are assigned to superclass
            default:
                super.setAttribute(id, value);
        }
    }

    /**
     * With a colour, children paint at full scale because paint applies the group's alpha to the
     * whole offscreen image; without one, each child takes this group's effectiveScale.
     */
    protected final void onScaleChanged() {
        // everything else scales with superclass
        for (int i = 0; i < children.length; i++) {
            Node child = children[i];

            if (color != null) {
                child.ownScale = 1;
            } else {
                child.ownScale = effectiveScale;
            }
            child.setAttribute((short) -5, null);
        }
    }

    public void paint(Graphics g) {
        // skip painting altogether if invisible
        if (effectiveScale == 0.0f) {
            return;
        }
        // things are easy with no color (no transparency inheritance)
        // or whole group is visible (same effect)
        else if (color == null || effectiveScale == 1.0f) {
            // Saved so the caller's clip can be restored after clipping to the group bounds.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(posX, posY, width, height);

            // enter the world of group painting
            g.translate(posX - originX, posY - originY);
            paintContent(g);
            // Undoes the translate above so the caller's coordinates are unchanged.
            g.translate(originX - posX, originY - posY);

            g.setClip(clipX, clipY, clipW, clipH);
        }
        // things are more difficult with a color *AND* a scale,
        // because we have retrieve the pixel data to do it
        else {
            Image offscreen = Image.createImage(width, height);
            Graphics offscreenGraphics = offscreen.getGraphics();
            // Shifts drawing so the group origin maps to the offscreen image's top-left pixel.
            offscreenGraphics.translate(-originX, -originY);
            paintContent(offscreenGraphics);

            // apply transparency to the offscreen image
            // Scale 0.5 gives (int) 127.5 = 127, so alpha 0x7F000000 for every pixel.
            int alpha = ((int) (0xff * effectiveScale)) << 24;
            int[] colors = new int[offscreen.getWidth() * offscreen.getHeight()];
            offscreen.getRGB(colors, 0, offscreen.getWidth(), 0, 0, offscreen.getWidth(), offscreen.getHeight());
            for (int i = colors.length - 1; i >= 0; --i) {
                // Any alpha already in the pixel is replaced, not scaled.
                colors[i] = alpha | (0x00FFFFFF & colors[i]);
            }

            // paint in the modfied bit of self
            Image result = Image.createRGBImage(colors, offscreen.getWidth(), offscreen.getHeight(), true);
            g.drawImage(result, posX, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintContent(Graphics g) {
        // draw backgrounds
        if (color != null) {
            g.setColor(color.intValue());

            // rounded corners for rectangle
            boolean roundedRects = false;
            float arcW = 0, arcH = 0;
            if ((arcWidth != null) && (arcHeight != null)) {
                roundedRects = true;
                arcW = arcWidth.floatValue();
                arcH = arcHeight.floatValue();

                // 0-1 represents a scaling factor of width
                if (arcW < 1) {
                    // Arc values below 1 are fractions of the size: 0.25 with width 80 gives 20
                    // pixels; values of 1 or more are pixels.
                    arcW *= width;
                }
                if (arcH < 1) {
                    arcH *= height;
                }

                // zero defaults to non-rounded rects
                roundedRects = (arcW > 0 && arcH > 0);
            }

            // draw normal or rounded boxes
            if (roundedRects) {
                // Background is drawn at the origin because the graphics has already been
                // translated.
                g.fillRoundRect(originX, originY, width, height, (int) arcW, (int) arcH);
            } else {
                g.fillRect(originX, originY, width, height);
            }
        }

        // retrieve clip variables to check element modification
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        // paint all children
        for (int i = 0; i < children.length; i++) {
            Node child = children[i];

            // skip missing children and those outside the clip region
            if (child == null) {
                continue;
            } else if (child.posX >= clipX + clipW || child.posX + child.width < clipX) {
                continue;
            } else if (child.posY >= clipY + clipH || child.posY + child.height < clipY) {
                continue;
            }

            child.paint(g);
        }
    }

}
