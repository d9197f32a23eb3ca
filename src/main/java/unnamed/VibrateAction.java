package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Display;

/**
 * Vibrates the device for a fixed period.
 * <pre>
 * [ Parameters ]
 *
 *   PERIOD: The number of millseconds to vibrate the device.
 * </pre>
 */
public final class VibrateAction extends Action {
    public final void execute() {
        Display disp = Display.getDisplay(Nemo.instance);
        // The period must be present as an Integer; otherwise getInt throws.
        int period = params.getInt((short) 1);

        // try to vibrate, warn if vibration failed (not supported!)
        try {
            // vibrate returns false when the device cannot vibrate, treats zero as stop, and
            // rejects a negative period with IllegalArgumentException.
            if (!disp.vibrate(period)) {
                Nemo.log.info("cannot vibrate");
            }
        } catch (IllegalArgumentException ex) {
            Nemo.log.info("Negative duration supplied");
        }
    }

}
