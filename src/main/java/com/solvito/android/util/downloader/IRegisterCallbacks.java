package com.solvito.android.util.downloader;

import com.solvito.android.util.IDownloadCallback;

import java.util.List;

/**
 * HttpDownloader calls these methods from its pool threads as well as from its callers, so
 * implementations need to synchronize.
 */
public interface IRegisterCallbacks {

    /**
     * HttpDownloader starts a download only on DOWNLOAD_REQUIRED and cancels one only on
     * CALLBACK_REMOVED_NO_MORE_LISTENERS; every other status leaves the download alone.
     */
    public static enum Status {
        /**
         * The calling method can expect a downloader to be started after
         * receiving this status
         */
        DOWNLOAD_REQUIRED,
        /**
         * Callback was removed for the file however there are outstanding
         * callbacks remaining for the file.
         */
        CALLBACK_REMOVED_LISTENERS_STILL_REMAIN,
        /**
         * Callback was removed for the file and there are no other structures
         * waiting for the file.
         */
        CALLBACK_REMOVED_NO_MORE_LISTENERS,
        /**
         * Despite the listener being registered initially there is no callback
         * currently listed. This may mean the file being awaited has been
         * processed or the listener never registered (unlikely).
         */
        CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT,
        /**
         * Callback was registered for the file and all is well.
         */
        CALLBACK_REGISTERED;
    }

    /**
     * Registers a callback as interested in the specified uri.
     *
     * @param path the unique identifier for the file
     * @param callback the callback (wrapped within a handler) to recieve
     */
    public abstract Status registerCallback(String path, CallbackWrapper callback);

    /**
     * A request to stop caring about any registered callbacks for the
     * specified uri when triggered by the callback registered.
     *
     * When the last callback is removed for the uri a new status is
     * incorporated
     *
     * @param uriString the unique identifier for the file
     * @param callback the callback that is no longer interested
     * @return the outcome of the removal
     */
    public abstract Status removeCallback(String uriString,
            IDownloadCallback callback);

    /**
     * A request for a list of active callback for the specified target
     * uriString, these are retrieved at download completion / failure to notify
     * the requestor.
     *
     * @param uriString the unique identifier for the file
     * @return a list of callbacks, possably empty
     */
    public abstract List<CallbackWrapper> getCallbacks(String uriString);

}
