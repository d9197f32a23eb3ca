package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Represents an action that sends an SMS message to a specified phone number.
 * <pre>
 * [ Parameters ]
 *
 *   PHONE: The number to send the message to.
 *   MESSAGE: The message to send to the device, specified directly as a string.
 *   </pre>
 */
public final class SmsAction extends Action {
    public final void execute() {
        String phone = params.getString((short) 1);
        // Phone and message are both resolved before use; the full message text is logged at INFO
        // level before dispatch.
        phone = Nemo.variables.expandTokens(phone);

        String message = params.getString((short) 2);
        message = Nemo.variables.expandTokens(message);

        Nemo.log.info("Sending SMS to \"" + phone + "\" with content \"" + message + "\"");
        Nemo.services.scheduleTask(new SmsRequest(phone, message));
    }
}
