/*
 * Runs as an Action: execute builds a DebugMenu on the display of the running Nemo instance.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Display;

/**
 * Command 210: opens the debug menu.
 */
public final class Command210Action extends Action {
    public final void execute() {
        new DebugMenu(Display.getDisplay(Nemo.instance));
    }
}
