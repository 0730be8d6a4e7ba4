/*
 * A callback that a message bus invokes with an event and the class it was published under.
 */
package messagebus.handlers;

public interface MessageHandler
{
    void handle(Object event, Class eventClass);
}
