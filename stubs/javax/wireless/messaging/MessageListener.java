/*
 * Stand-in for the WMA (JSR-120) MessageListener interface.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection connection);
}
