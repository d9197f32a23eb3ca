/*
 * Reads attribute 4, or attribute 1 if 4 is absent, expands its tokens, and hands the resulting
 * URL to a scheduled browser-launch task.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Launches the browser with the URL from attribute 4, or else attribute 1.
 */
public final class OpenUrlAction extends Action {

    public final void execute() {
        String location = params.getString((short) 4);
        if (location == null)
            location = params.getString((short) 1);
        if (location == null) return;
        location = Nemo.variables.expandTokens(location);
        String lower = location.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")))
            location = "http://" + location;
        Nemo.log.info("Launching browser with URL \"" + location + "\"");
        Nemo.services.scheduleTask(new UrlLaunchAction(location));
    }
}
