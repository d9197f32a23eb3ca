/*
 * Shows a debug menu over the main canvas with entries for the log, a settings dump and a factory
 * reset. The constructor builds the list and borrows the shared log form by adding a Back command
 * and itself as listener. commandAction moves between the two screens and gives the form back when
 * Back leaves the menu for the canvas.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

final class DebugMenu implements CommandListener {
   private Display display;
   private Command selectCommand;
   private Command backCommand;
   private List menu;
   private Form logForm;

   public DebugMenu(Display display) {
      this.display = display;
      this.selectCommand = new Command("Select", Command.ITEM, 0);
      this.backCommand = new Command("Back", Command.BACK, 0);
      this.menu = new List("Debug Menu", List.IMPLICIT);
      this.menu.append("Log", null);
      this.menu.append("Show Settings", null);
      this.menu.append("------", null);
      this.menu.append("Factory Reset", null);
      this.menu.addCommand(this.backCommand);
      this.menu.setSelectCommand(this.selectCommand);
      this.menu.setCommandListener(this);
      // The log form belongs to Nemo.log, so its Back command and listener are removed again on
      // exit.
      this.logForm = Nemo.log.logForm;
      this.logForm.addCommand(this.backCommand);
      this.logForm.setCommandListener(this);
      display.setCurrent(this.menu);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         if(displayable == this.menu) {
            this.logForm.removeCommand(this.backCommand);
            this.logForm.setCommandListener(null);
            this.display.setCurrent(Nemo.canvas);
            return;
         }

         if(displayable == this.logForm) {
            this.display.setCurrent(this.menu);
            return;
         }
      } else if(command == this.selectCommand) {
         switch(this.menu.getSelectedIndex()) {
         case 0:
            // Shows the form holding the log's last item and scrolls to that entry.
            this.display.setCurrentItem(this.logForm.get(this.logForm.size() - 1));
            return;
         case 1:
            try {
               Nemo.log.dumpSettings(Nemo.store.getTable(Constants.CONFIG));
               this.display.setCurrent(this.logForm);
               return;
            } catch (Exception e) {
               return;
            }
         case 3:
            new RestartAction().execute();
            this.display.setCurrent(Nemo.canvas);
            return;
         // Index 2 is the separator line and does nothing.
         case 2:
         default:
            return;
         }
      }

   }
}
