/*
 * A message carrying a chosen resource; ResourcesPage handles it by launching a web view for its
 * url and title.
 */
package messagebus.events;

public final class ResourceSelected
{
    public final Resource resource;

    public ResourceSelected(Resource resource)
    {
        this.resource = resource;
    }
}
