/*
 * Publishes an event to the message bus only when the passed flag is true, using the event's
 * runtime class as its published class.
 */
package messagebus.sender;

import messagebus.MessageBus;

public final class EventSender implements Sender
{
    private final MessageBus bus;

    public EventSender(MessageBus bus)
    {
        this.bus = bus;
    }

    @Override
    public void sendEventOnSuccess(boolean saved, Object event)
    {
        if (saved)
        {
            bus.publish(event, event.getClass());
        }
    }
}
