/*
 * The contract for conditionally sending an event; EventSender sends only when the flag is true.
 */
package messagebus.sender;

public interface Sender
{
    void sendEventOnSuccess(boolean shouldSend, Object event);
}
