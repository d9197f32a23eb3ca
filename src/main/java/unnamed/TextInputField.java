/*
 * Editor field bound to a named variable. key names the variable, and attribute 1 gives an initial
 * value that seeds the variable only if it is unset. Each paint reads the variable and masks it
 * with asterisks under the password constraint. An event of type 5 or 304 that no other handler
 * consumed opens a TextInputBox for this field.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextInputField extends EditorBase {

    String cancelLabel = "Cancel";
    String saveLabel = "Save";
    String hint = "";
    String key;
    int constraints = TextField.ANY;
    int maxLength = 1024;

    private String initialValue;

    public final void setAttribute(short propertyId, Object value) {
        switch (propertyId) {

            case 1:
                initialValue = (String) value;
                // store runs after both the value and the key are set, so either order of these
                // attributes seeds the variable.
                store();
                break;
            case 7:
                cancelLabel = (String) value;
                break;
            case 8:
                saveLabel = (String) value;
                break;
            case 9:
                hint = (String) value;
                break;
            case 10:
                key = (String) value;
                store();
                break;
            case 11:
                // A Boolean picks PASSWORD when true and ANY when false. The integers 0 to 3 map
                // to ANY, PASSWORD, PHONENUMBER and DECIMAL, and any other integer keeps the
                // previous constraint.
                if (value instanceof Boolean) constraints = ((Boolean) value).booleanValue() ? TextField.PASSWORD : TextField.ANY;
                else switch (((Integer) value).intValue()) {
                    case 0:
                        constraints = TextField.ANY;
                        break;
                    case 1:
                        constraints = TextField.PASSWORD;
                        break;
                    case 2:
                        constraints = TextField.PHONENUMBER;
                        break;
                    case 3:
                        constraints = TextField.DECIMAL;
                        break;
                }
                break;
            case 12:
                maxLength = ((Integer) value).intValue();
                break;
            default:
                super.setAttribute(propertyId, value);
        }
    }

    private void store() {
        // Seeds the variable only when it has no value, so store never overwrites a stored value.
        if (key != null && initialValue != null && Nemo.variables.get(key) == null) {
            Nemo.variables.set(key, initialValue);
        }
    }

    public final void paint(Graphics graphics) {
        // The text is read from the variable on every paint, so it shows whatever value is stored.
        String value = Nemo.variables.get(key);
        // A fresh char array is built on each paint, so masking alters only what is drawn, never
        // the stored string; a missing value shows as empty.
        text = (value == null) ? new char[0] : value.toCharArray();
        if (constraints == TextField.PASSWORD) {
            for (int i = 0; i < text.length; i++) text[i] = '*';
        }
        super.paint(graphics);
    }

    public final void handle(Event event) {
        super.handle(event);
        // Events already consumed by the base handler are left alone here.
        if (event.consumed) return;
        if (event.type == 5 || event.type == 304) {
            event.consumed = true;
            // The text box replaces the current display screen and is handed this field.
            Display.getDisplay(Nemo.instance).setCurrent(new TextInputBox(this));
        }
    }
}
