/*
 * Stand-in for the WMA (JSR-120) MessageConnection interface. Only the members this program calls;
 * org.microemu.cldc.sms.Connection serves it.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException, InterruptedIOException;

    Message receive() throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
