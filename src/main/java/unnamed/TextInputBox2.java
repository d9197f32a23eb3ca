/*
 * Shows a text box holding up to 1024 characters, masked when password is true, with Ok and Cancel
 * commands and itself as the listener.
 */
package unnamed;

import com.bitstream.bolt.BOLT;
import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class TextInputBox2 extends TextBox implements CommandListener {
    private BOLT target;

    public TextInputBox2(String text, boolean password, BOLT target) {
        super("Input", text, 1024, password ? TextField.PASSWORD : TextField.ANY);
        this.addCommand(new Command("Ok", Command.OK, 0));
        this.addCommand(new Command("Cancel", Command.CANCEL, 0));
        this.setCommandListener(this);
        this.target = target;
    }

    /**
     * Only Ok hands the typed text to the target; either command then puts the shared canvas back
     * on screen, so Cancel discards the edit.
     */
    public final synchronized void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.target.setTextInput(this.getString());
        }
        Display.getDisplay(Nemo.instance).setCurrent(Nemo.canvas);
    }
}
