package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.Date;

/**
 * Represents an action that dispatches the current time and date.
 * Parameters are ignored.
 * <pre>
 * [ Parameters ]
 *
 *   NONE
 * </pre>
 */
public final class TimeLogAction extends Action {
    /**
     * Dispatches the current Date with code 1; parameters are never read.
     */
    public final void execute() {
        Date date = new Date();
        Nemo.services.scheduleUpdate(date, 1);
    }
}
