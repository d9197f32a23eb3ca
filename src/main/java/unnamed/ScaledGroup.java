package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a group of components that is painted scaled by a factor. Each
 * component is painted at a relative X and Y coordinate.
 * <pre>
 * [ Component Attributes ]
 *
 *   COLOR: The main color to paint the whole group, if any.
 *   </pre>
 */
public final class ScaledGroup extends Group {

    // the scale factor for the whole element
    private float scale = 1;

    // this is the image to be used in paint()
    private Image buffer;

    // Graphics object associated with the above buffer
    private Graphics bufferGraphics;

    public ScaledGroup() {
        // A 1x1 placeholder, since createImage rejects a zero size.
        buffer = Image.createImage(1, 1);
        bufferGraphics = buffer.getGraphics();
    }

    public final void setAttribute(short id, Object value) {
        // let the superclass handle every attribute first
        super.setAttribute(id, value);

        switch (id) {
            // resize the buffer to the new bounds
            case -4:
            case -3:
                // Each side is kept at least 1 pixel.
                buffer = Image.createImage(Math.max(width, 1), Math.max(height, 1));
                bufferGraphics = buffer.getGraphics();
                break;

            // scaling this component
            case 2:
                scale = ((Float) value).floatValue();
                break;
        }
    }

    public final void paint(Graphics g) {
        // paint self into our buffer --- x and y offsets needed to
        // paint the current element at the upper-left corner
        bufferGraphics.translate(-posX, -posY);
        super.paint(bufferGraphics);
        bufferGraphics.translate(+posX, +posY);

        // re-draw into applied caller's graphics object
        Image paintedImg = buffer;
        // A scale of zero or below draws the unscaled buffer.
        if (scale > 0) {
            int[] src = new int[width * height], dst;

            // get all the old pixels, and assign new ones
            buffer.getRGB(src, 0, width, 0, 0, width, height);
            // Width 100 at scale 0.5 gives 50 pixels; the cast truncates.
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);
            dst = new int[scaledWidth * scaledHeight];
            int x, y, srcY, srcX;

            float inverse = 1.0f / scale;
            int di = 0;
            for (y = 0; y < scaledHeight; y++) {
                // Nearest-neighbour sampling: at scale 2, destination x 3 reads source x 1.
                srcY = (int) (y * inverse);
                for (x = 0; x < scaledWidth; x++) {
                    srcX = (int) (x * inverse);
                    dst[di++] = src[srcY * width + srcX];
                }
            }

            // finally, paint the whole resulting image
            paintedImg = Image.createRGBImage(dst, scaledWidth, scaledHeight, false);
        }

        // try to write scaled bits of ourselves into target
        g.drawImage(paintedImg, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    public final Integer hitTest(int x, int y) {
        if (scale != 0.0) {
            // Hit coordinates are divided by the scale to map back to unscaled space; at zero
            // scale this group's own tag is reported.
            return super.hitTest((int) (x / scale), (int) (y / scale));
        } else {
            return tag;
        }
    }

}
