package messagebus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import messagebus.handlers.MessageHandler;

/**
 * The one bus of the process. Events come from the UI thread and from worker threads; handlers
 * are called on the thread that publishes.
 */
public final class SQAMessageBus implements MessageBus
{
    private static final SQAMessageBus bus = new SQAMessageBus();

    private final Map<Class, Set<MessageHandler>> handlers = new ConcurrentHashMap<>();

    private SQAMessageBus()
    {
    }

    public static MessageBus getMessageBus()
    {
        return bus;
    }

    @Override
    public void publish(Object event, Class eventClass)
    {
        Set<MessageHandler> subscribed = handlers.get(eventClass);
        if (subscribed != null)
        {
            for (MessageHandler handler : subscribed)
            {
                handler.handle(event, eventClass);
            }
        }
    }

    @Override
    public synchronized void subscribe(MessageHandler handler, Class eventClass)
    {
        Set<MessageHandler> subscribed = handlers.get(eventClass);
        if (subscribed == null)
        {
            subscribed = new CopyOnWriteArraySet<MessageHandler>();
            handlers.put(eventClass, subscribed);
        }
        // Subscribing a handler again under the same class does not make it called twice.
        subscribed.add(handler);
    }

    @Override
    public void unsubscribe(MessageHandler handler)
    {
        for (Set<MessageHandler> subscribed : handlers.values())
        {
            subscribed.remove(handler);
        }
    }
}
