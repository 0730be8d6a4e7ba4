/*
 * Fills a resource item view from a DisplayResourceItemEvent. The title and image are always set,
 * and the description is set only when it has visible text; otherwise the description is hidden.
 */
package mvp.presenters;

import messagebus.events.DisplayResourceItemEvent;
import messagebus.handlers.MessageHandler;

public final class ResourceItemPage implements MessageHandler
{
    @Override
    public void handle(Object event, Class eventClass)
    {
        DisplayResourceItemEvent displayEvent = (DisplayResourceItemEvent) event;

        if (notEmpty(displayEvent.resource.desc))
        {
            displayEvent.view.setDescription(displayEvent.resource.desc);
        }
        else
        {
            displayEvent.view.hideDescription();
        }

        displayEvent.view.setTitle(displayEvent.resource.title);
        displayEvent.view.setImage(displayEvent.resource.imageRes);
    }

    private boolean notEmpty(CharSequence cs)
    {
        // Null, empty and whitespace-only text count as empty; for example, "  " trims to "" and
        // hides the description.
        return cs != null && !"".equals(cs.toString().trim());
    }
}
