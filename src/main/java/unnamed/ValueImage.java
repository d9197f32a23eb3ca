package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows matchImage while the stored value under storageKey equals defaultValue, otherwise
 * mismatchImage; a click stores defaultValue, which switches it to matchImage.
 */
public final class ValueImage extends ImageWidget {
    private Image matchImage;   // the image to use if values match
    private Image mismatchImage;   // the image to use if values don't match
    private String storageKey;  // the key to store the value in in the internal storage
    private String defaultValue; // the default value if it's not already stored
    private boolean storeDefault; // whether to store the default value if missing

    public ValueImage() {
        // Both images start as the shared blank image, so paint never draws a null image before
        // attributes arrive.
        matchImage = mismatchImage = ImageWidget.blankImage;
    }

    public final void setAttribute(short id, Object value) {
        switch (id) {
            case 1:
                // do nothing
                break;

            // images to be used on match and mismatch
            case 2:
                matchImage = ImageWidget.loadImage((Integer) value);
                break;

            case 3:
                mismatchImage = ImageWidget.loadImage((Integer) value);
                break;

            // whether to store the default if missing
            case 4:
                storeDefault = ((Boolean) value).booleanValue();
                // Attributes may arrive in any order, so each of the three settings retries the
                // default write.
                saveDefault();
                break;

            // set fields, and save default if possible
            case 5:
                storageKey = (String) value;
                saveDefault();
                break;

            case 6:
                defaultValue = (String) value;
                saveDefault();
                break;

            default:
                super.setAttribute(id, value);
                break;
        }
    }

    private void saveDefault() {
        // Writes only when storeDefault is set and nothing is stored yet, so an existing value is
        // never overwritten.
        if (Nemo.variables.get(storageKey) == null && storeDefault) {
            Nemo.variables.set(storageKey, defaultValue);
        }
    }

    public final void handle(Event evt) {
        super.handle(evt);
        if (evt.consumed) {
            return;
        }

        switch (evt.type) {
        // store the value on click
        case 5:
        case 304:
            evt.consumed = true;
            Nemo.variables.set(storageKey, defaultValue);
            break;
        }
    }

    public final void paint(Graphics g) {
        // choose the correct image
        String currentValue = Nemo.variables.get(storageKey);
        // A missing stored value or a null default always counts as a mismatch.
        boolean match = ((currentValue != null) && (defaultValue != null) && currentValue.equals(defaultValue));

        // paint the correct image
        image = (match ? matchImage : mismatchImage);
        super.paint(g);
    }
}
