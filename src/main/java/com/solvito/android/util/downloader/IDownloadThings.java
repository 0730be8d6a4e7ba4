package com.solvito.android.util.downloader;

import android.net.Uri;

import com.solvito.android.storage.CacheLocation;
import com.solvito.android.util.FileManager;
import com.solvito.android.util.IDownloadCallback;

/**
 * Downloaders are intended to balance cache invocations and initiate downloads
 * if necessary
 * 
 * 
 */
public interface IDownloadThings {

    /**
     * Registers interest in the remote resource.
     * 
     * @param url The remote resource identifier
     * @param callbackWrapper the callback (wrapped within a handler) to be
     *            called when the file is available
     * @return true when a download is required and should be requested (via
     *         {@link #requestDownload(Uri, CacheLocation, FileManager)}),
     *         i.e. when no other callback was awaiting the resource
     */
    public boolean isDownloadRequired(Uri url,
            CallbackWrapper callbackWrapper);

    /**
     * Indiates a valid callback is no longer interested in the download. If no
     * other listeners are registered the download shall be aborted.
     *
     * @param uri the remote resource identifier
     * @param opting the callback that is no longer interested
     * @return true when the download was cancelled
     */
    public boolean cancelRequest(Uri uri,
            IDownloadCallback opting);

    /**
     * A remote resource request, if the caller of this method determines that
     * the resource is not in the cache (currently cache is local), shall
     * arrange to download the file and call it back upon success or failure
     * <p>
     * NOTE: Not allowed until it is registered via
     * {@link #isDownloadRequired(Uri, CallbackWrapper)}
     *
     * @param path the remote resource identifier
     * @param cacheLocation cache location to save the download result
     * @param fileManager adds its headers to the download request
     */
    public void requestDownload(Uri path, CacheLocation cacheLocation, FileManager fileManager);

}
