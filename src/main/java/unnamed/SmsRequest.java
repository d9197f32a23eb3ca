/*
 * Sends one text message: execute opens a message connection to the sms: address built from phone,
 * puts message into a new text message and sends it.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message to sms://phone.
 */
final class SmsRequest extends SafeTimerTask {
    private final String phone;
    private final String message;

    SmsRequest(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    public final void execute() throws Exception {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + phone);
        try {
            TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            text.setPayloadText(message);
            connection.send(text);
        } finally {
            connection.close();
        }
    }
}
