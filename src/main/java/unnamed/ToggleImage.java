package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an image whose value can be toggled on-click.
 */
public final class ToggleImage extends ImageWidget {
    private Image trueImage;
    private Image falseImage;

    private String storageKey;
    private Boolean defaultState;

    /**
     * Both images start blank so paint never draws null before the images are set.
     */
    public ToggleImage() {
        trueImage = falseImage = ImageWidget.blankImage;
    }

    public final void setAttribute(short id, Object value) {
        switch (id) {
            // Attribute 1 is ignored so the base image is never loaded; paint picks the image from
            // the stored state.
            case 1:
                // do nothing
                break;

            // image to use if true
            case 2:
                trueImage = ImageWidget.loadImage((Integer) value);
                break;

            // image to use if false
            case 3:
                falseImage = ImageWidget.loadImage((Integer) value);
                break;

            // default state (optional, may be null)
            case 4:
                defaultState = (Boolean) value;
                // Key and default may arrive in either order, so applyDefault is retried after
                // each.
                applyDefault();
                break;

            // internal key
            case 5:
                storageKey = (String) value;
                applyDefault();
                break;

            default:
                super.setAttribute(id, value);
                break;
        }
    }

    private void applyDefault() {
        // we can only try to set it if we were supplied one
        String value = Nemo.variables.get(storageKey);

        // if none has been set, and we have a default value,
        // write the default value
        if (value == null && defaultState != null) {
            // States are stored as the strings "true" and "false".
            value = (defaultState.booleanValue()) ? "true" : "false";
            Nemo.variables.set(storageKey, value);
        }
    }

    public final void handle(Event evt) {
        super.handle(evt);
        if (evt.consumed) {
            return;
        }

        switch (evt.type) {
        // toggle on click
        case 5:
        case 304:
            evt.consumed = true;
            boolean value = true;

            // Any stored value other than "true", including none, toggles to true.
            if ("true".equals(Nemo.variables.get(storageKey))) {
                value = false;
            }

            Nemo.variables.set(storageKey, (value ? "true" : "false"));
            break;
        }
    }

    public final void paint(Graphics g) {
        // paint the image for the current state
        String stateName = Nemo.variables.get(storageKey);

        // Anything other than "true" shows falseImage.
        image = "true".equals(stateName) ? trueImage : falseImage;
        super.paint(g);
    }
}
