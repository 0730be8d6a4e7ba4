/*
 * Checks SQAMessageBus delivery. A handler subscribed twice for StudyPlanBuiltEvent gets the one
 * such event published once. It gets nothing for an event of another class, and nothing after
 * unsubscribe.
 */
package messagebus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messagebus.events.ResourceSelected;
import messagebus.events.StudyPlanBuiltEvent;
import messagebus.handlers.MessageHandler;

import org.junit.Test;

public class SQAMessageBusTest
{
    @Test
    public void callsOnlyTheHandlersSubscribedForTheEventsClassUntilUnsubscribed()
    {
        final List<Object> handled = new ArrayList<>();
        MessageHandler handler = new MessageHandler()
        {
            @Override
            public void handle(Object event, Class eventClass)
            {
                handled.add(event);
            }
        };
        MessageBus bus = SQAMessageBus.getMessageBus();
        bus.subscribe(handler, StudyPlanBuiltEvent.class);
        // The repeat subscription must not double delivery: handled must end with exactly one
        // entry.
        bus.subscribe(handler, StudyPlanBuiltEvent.class);
        StudyPlanBuiltEvent built = new StudyPlanBuiltEvent();

        bus.publish(new ResourceSelected(null), ResourceSelected.class);
        bus.publish(built, StudyPlanBuiltEvent.class);
        bus.unsubscribe(handler);
        // Published after unsubscribe, so it must not reach the handler.
        bus.publish(new StudyPlanBuiltEvent(), StudyPlanBuiltEvent.class);

        assertEquals(Arrays.asList((Object) built), handled);
    }
}
