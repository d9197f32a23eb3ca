/*
 * Stand-in for the SMS network, which MicroEmulator 2.0.4 does not serve: Connector.open loads this
 * class for "sms:" URLs. One network inside the JVM: "sms://:PORT" listens on PORT, and a text sent
 * to "sms://NUMBER:PORT" reaches the connections listening on that port (every number is this
 * phone). A message to a port nobody listens on is dropped.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /** Listening connections by port. */
    private static final Hashtable listeners = new Hashtable();

    private String address;
    private String port;
    private final Vector inbox = new Vector();
    private MessageListener listener;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        String target = name.substring("sms://".length());
        int colon = target.indexOf(':');
        if (colon != -1) connection.port = target.substring(colon + 1);
        if (colon == 0) listeners.put(connection.port, connection);
        return connection;
    }

    /**
     * The type argument is ignored here, so every call gives a text message, whereas WMA gives a
     * BinaryMessage for "binary" and throws IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        return new Text(address);
    }

    /**
     * No closed check is made here, so sending on a closed connection still goes through, whereas
     * WMA throws IOException.
     */
    public void send(Message message) throws IOException {
        String to = message.getAddress();
        int colon = to.lastIndexOf(':');
        Connection receiver = colon > "sms://".length() ? (Connection) listeners.get(to.substring(colon + 1)) : null;
        System.out.println("SMS to " + to + ": " + ((TextMessage) message).getPayloadText()
                + (receiver == null ? " (no listener, dropped)" : ""));
        if (receiver != null) receiver.deliver(message);
    }

    private void deliver(Message message) {
        MessageListener notify;
        synchronized (this) {
            inbox.addElement(message);
            notifyAll();
            notify = listener;
        }
        if (notify != null) notify.notifyIncomingMessage(this);
    }

    public synchronized Message receive() throws IOException {
        try {
            while (inbox.isEmpty() && !closed) wait();
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException(e.toString());
        }
        if (closed) throw new IOException("Connection closed");
        Message message = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return message;
    }

    public synchronized void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public synchronized void close() {
        closed = true;
        if (port != null && listeners.get(port) == this) listeners.remove(port);
        notifyAll();
    }

    private static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
