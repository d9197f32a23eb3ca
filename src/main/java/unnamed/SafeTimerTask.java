/*
 * Wraps a timer task so any Exception from execute is logged and printed instead of being thrown
 * out of run to the Timer.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.TimerTask;

public abstract class SafeTimerTask extends TimerTask {

    public void run() {
        try {
            execute();
        } catch (Exception ex) {
            Nemo.log.log("CommTask threw exception: " + ex, Logger.ERROR);
            ex.printStackTrace();
        }
    }

    public abstract void execute() throws Exception;

}
