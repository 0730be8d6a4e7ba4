/*
 * Immutable data for one resource: an image resource id, title and description text, and the url
 * that ResourcesPage opens in a web view.
 */
package messagebus.events;

public final class Resource
{
    public final int imageRes;
    public final CharSequence title;
    public final CharSequence desc;
    public final String url;

    public Resource(int imageRes, CharSequence title, CharSequence desc, String url)
    {
        this.imageRes = imageRes;
        this.title = title;
        this.desc = desc;
        this.url = url;
    }
}
