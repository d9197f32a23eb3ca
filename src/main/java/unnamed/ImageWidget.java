package unnamed;

import com.cibenix.nemo.Nemo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an image. Handles caching using weak references.
 * <pre>
 * [ Component Attributes ]
 *
 *   IMAGE_DATA: The resource id of the image
 * </pre>
 */
public class ImageWidget extends Node {
    // the image to display
    protected Image image = ImageWidget.blankImage;

    // a blank image is used as a null-object
    public static final Image blankImage = Image.createRGBImage(new int[] { 0x00000000 }, 1, 1, true);

    // a hashtable of all images we've decoded so far
    private static Hashtable imageCache = new Hashtable();

    // number of images decoded --- used to trigger removal of cleared
    // weak references in imageCache
    private static int cacheCounter = 0;

    public void setAttribute(short id, Object value) {
        switch (id) {
            case 1:
                // the image is given as a resource id
                if (value instanceof Integer) {
                    // Non-Integer values are logged and the current image is kept.
                    image = ImageWidget.loadImage((Integer) value);
                } else {
                    Nemo.log.log("Image data is unrecognised type: " + value, Logger.ERROR);
                }
                break;

            default:
                super.setAttribute(id, value);
                break;
        }
    }

    public void paint(Graphics g) {
        Image img;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        // skip painting altogether if invisible
        if (effectiveScale == 0.0f) {
            return;
        } else if (effectiveScale == 1.0f) {
            img = image;
        } else {
            img = applyAlpha(image, effectiveScale);
        }

        // paint normal
        g.clipRect(posX, posY, width, height);
        g.drawImage(img, posX, posY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Never returns null: a reachable cached image is reused, otherwise the resource is decoded,
     * and any failure yields blankImage.
     */
    public static Image loadImage(Integer resourceId) {
        InputStream stream = null;
        Image img = null;

        try {
            // attempt to retrieve a strong reference, but get null
            // otherwise
            WeakReference ref = (WeakReference) imageCache.get(resourceId);
            if (ref != null) {
                // The weak reference may already be cleared, in which case the image is decoded
                // again.
                img = (Image) ref.get();
            }

            // we found the image in the hashtable
            if (img != null) {
                return img;
            }

            // purge cleared weak references every ten images decoded
            cacheCounter++;
            // Every tenth cache miss, entries whose images were collected are removed so dead keys
            // do not pile up.
            if (cacheCounter == 10) {
                cacheCounter = 0;

                // clean up the hashtable too
                Enumeration keys = imageCache.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    WeakReference cached = (WeakReference) imageCache.get(key);

                    // Hashtable key Enumerations are not fail-fast, so removing inside this loop
                    // does not throw.
                    if (cached.get() == null) {
                        imageCache.remove(key);
                    }
                }
            }

            // we didn't find it, so decode it
            stream = Nemo.store.getResource(resourceId).stream;
            img = Image.createImage(stream);

            // save weak reference (unless on emulator)
            if (System.getProperty("com.cibenix.designer.emulator") == null) {
                imageCache.put(resourceId, new WeakReference(img));
            }
            return img;
        } catch (Exception ex) {
            return ImageWidget.blankImage;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    // close failures propagate unchecked
                    throw ImageWidget.<RuntimeException>sneakyThrow(ex);
                }
            }
        }
    }

    public static Image applyAlpha(Image image, float scale) {
        // construct and apply alpha table
        int[] alphaTable = new int[256];
        // The increment is scale * 2^24, so entry i holds about i * scale in its top byte: at 0.5,
        // entry 255 is 0x7F000000; at 1.0, 0xFF000000.
        int computedAlpha = 0, increment = (int) (scale * 0x1000000);
        for (int i = 0; i < alphaTable.length; i++) {
            alphaTable[i] = (0xFF000000 & computedAlpha);
            computedAlpha += increment;
        }

        // get src image colors
        int[] colors = new int[image.getWidth() * image.getHeight()];
        image.getRGB(colors, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = colors.length - 1; i >= 0; --i) {
            // Each pixel's existing alpha (0..255 via >>> 24) is looked up, which scales it by the
            // factor.
            colors[i] = (0x00FFFFFF & colors[i]) | alphaTable[colors[i] >>> 24];
        }

        // return new image with appropriate alpha
        return Image.createRGBImage(colors, image.getWidth(), image.getHeight(), true);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are unchecked at run time, so a checked exception passes through without
        // being declared.
        throw (T) thrown;
    }
}
