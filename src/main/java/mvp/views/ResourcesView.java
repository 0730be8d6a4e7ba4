/*
 * A view that opens a web page for a url, labelled with what is being viewed.
 */
package mvp.views;

public interface ResourcesView
{
    public void launchWebView(String url, String whatIsBeingViewed);
}
