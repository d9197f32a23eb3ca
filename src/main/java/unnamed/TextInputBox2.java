package unnamed;

import com.bitstream.bolt.BOLT;
import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputBox2 extends TextBox implements CommandListener {
    private BOLT target;

    public TextInputBox2(String text, boolean password, BOLT target) {
        super("Input", text, 1024, (password ? 65536 : 0));
        this.addCommand(new Command("Ok", 4, 0));
        this.addCommand(new Command("Cancel", 3, 0));
        this.setCommandListener(this);
        this.target = target;
    }

    public final synchronized void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 4) {
            this.target.setTextInput(this.getString());
        }
        Display.getDisplay(Nemo.instance).setCurrent(Nemo.canvas);
    }
}
