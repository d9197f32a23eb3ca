package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Represents an action that performs a dial action.
 * <pre>
 * [ Parameters ]
 *
 *   NUMBER: The phone number to call
 *   </pre>
 */
public final class DialAction extends Action {

    public final void execute() {
        String number = params.getString((short) 1);
        // Variable references are resolved before the number is appended to the tel: scheme, e.g.
        // "tel:" plus the resolved digits.
        number = Nemo.variables.expandTokens(number);

        // build and execute a URL launch with the URI scheme
        StringBuffer url = new StringBuffer();
        url.append("tel:");
        url.append(number);
        UrlLaunchAction launch = new UrlLaunchAction(url.toString());
        Nemo.services.scheduleTask(launch);
    }

}
