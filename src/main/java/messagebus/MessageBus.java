package messagebus;

import messagebus.handlers.MessageHandler;

public interface MessageBus
{
    /**
     * Calls every handler subscribed under eventClass, on the publishing thread.
     */
    void publish(Object event, Class eventClass);

    void subscribe(MessageHandler handler, Class eventClass);

    /**
     * Removes the handler from every event class it was subscribed under.
     */
    void unsubscribe(MessageHandler handler);
}
