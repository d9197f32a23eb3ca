/*
 * Launches an application from a comma-separated spec, splitting at the first and last comma; any
 * exception is logged as an error and gives false.
 */
package unnamed;

import com.cibenix.nemo.Nemo;
import com.sonyericsson.ams.ApplicationManager;

final class AppLauncher {
   private AppLauncher() {
   }

   public static boolean launchApplication(String spec) {
      try {
         // Example: "a,b,c" passes "b", "c", "a" to startApplication; with fewer than two commas a
         // substring call throws.
         int firstComma = spec.indexOf(',');
         int lastComma = spec.lastIndexOf(',');
         String first = spec.substring(0, firstComma);
         String middle = spec.substring(firstComma + 1, lastComma);
         String last = spec.substring(lastComma + 1, spec.length());
         ApplicationManager.getApplicationManager().startApplication(middle, last, first, true);
         return true;
      } catch (Exception e) {
         Nemo.log.log("An exception occured during application launching. " + e, Logger.ERROR);
         return false;
      }
   }
}
