/*
 * An immutable message that pairs a resource with the view that should show it; ResourceItemPage
 * fills that view from the resource.
 */
package messagebus.events;

import mvp.views.RecourseItemView;

public final class DisplayResourceItemEvent
{
    public final RecourseItemView view;
    public final Resource resource;

    public DisplayResourceItemEvent(RecourseItemView view, Resource resource)
    {
        this.view = view;
        this.resource = resource;
    }
}
