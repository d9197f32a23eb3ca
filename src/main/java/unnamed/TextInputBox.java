package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Acts as a full-screen popup for editing.
 */
final class TextInputBox extends TextBox implements CommandListener {

    // the specification object we're working from here
    private final TextInputField spec;

    public TextInputBox(TextInputField spec) {
        // Starts with the variable's current value; TextBox throws IllegalArgumentException if
        // that text exceeds spec.maxLength.
        super(spec.hint, Nemo.variables.get(spec.key), spec.maxLength, spec.constraints);

        // save this stuff for commandAction()
        this.spec = spec;

        // add save and cancel commands, and listen to self for them
        this.addCommand(new Command(spec.saveLabel, Command.OK, 0));
        this.addCommand(new Command(spec.cancelLabel, Command.CANCEL, 0));
        this.setCommandListener(this);
    }

    /**
     * Only the OK command saves; cancel or any other command just returns to the screen.
     */
    public final void commandAction(Command c, Displayable d) {
        // if save, save the contents
        if (c.getCommandType() == Command.OK) {
            Nemo.variables.set(spec.key, this.getString());
        }

        // swap display back to normal
        Display display = Display.getDisplay(Nemo.instance);
        // Both paths restore Nemo.canvas as the current display.
        display.setCurrent(Nemo.canvas);
    }
}
