/*
 * Lifecycle hooks; ResourcesPage subscribes to the bus on start and unsubscribes on pause.
 */
package mvp.presenters;

public interface ResourcesPresenter
{
    void onStart();

    void onPause();
}
