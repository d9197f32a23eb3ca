/*
 * Stand-in for the WMA (JSR-120) TextMessage interface. Only the members this program calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
