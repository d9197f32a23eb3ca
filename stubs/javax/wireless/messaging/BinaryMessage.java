/*
 * Stand-in for the WMA (JSR-120) BinaryMessage interface. Only the members this program calls.
 */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();
}
