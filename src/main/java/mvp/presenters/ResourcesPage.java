package mvp.presenters;

import messagebus.SQAMessageBus;
import messagebus.events.ResourceSelected;
import messagebus.handlers.MessageHandler;

import mvp.views.ResourcesView;

/*
 * Handles the logic involved in every Resources page. When a resource is selected,
 *  asks the view to show the resource's web page.
 */
public final class ResourcesPage implements MessageHandler, ResourcesPresenter
{
    private final ResourcesView view;

    public ResourcesPage(ResourcesView view)
    {
        this.view = view;
    }

    @Override
    public void onStart()
    {
        // Subscribed only while started; callers call onPause when they stop.
        SQAMessageBus.getMessageBus().subscribe(this, ResourceSelected.class);
    }

    @Override
    public void onPause()
    {
        SQAMessageBus.getMessageBus().unsubscribe(this);
    }

    // Called by SQAMessageBus
    @Override
    public void handle(Object event, Class eventClass)
    {
        ResourceSelected resourceSelected = (ResourceSelected) event;
        // Title must be non-null here; it reaches the view as a plain String.
        view.launchWebView(resourceSelected.resource.url, resourceSelected.resource.title.toString());
    }
}
