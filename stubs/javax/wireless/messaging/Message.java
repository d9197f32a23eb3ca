/*
 * Stand-in for the WMA (JSR-120) Message interface, which no registry serves for MicroEmulator 2.0.4.
 * Only the members this program calls.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
