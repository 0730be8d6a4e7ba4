/*
 * Downloads remote resources over HTTP on a pool of four threads, stores each body in a
 * CacheLocation and then notifies the callbacks registered for that URI. Callers first call
 * isDownloadRequired, which adds their callback to the shared IRegisterCallbacks and returns true
 * only when no other callback was already waiting. Only then should requestDownload be called; it
 * submits the work and remembers its Future under the URI string. When the download ends,
 * getCallbacks hands over the waiting wrappers, and each is notified on its Handler's thread, or
 * on the worker thread if it has none. cancelRequest drops one callback and cancels the pending
 * Future once none remain.
 */
package com.solvito.android.util.downloader;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.CacheLocation;
import com.solvito.android.util.FileManager;
import com.solvito.android.util.IDownloadCallback;
import com.solvito.util.IOUtils;
import com.solvito.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/* package */class HttpDownloader implements IDownloadThings {

    private static final String TAG = Log.generateTag("kkutils", HttpDownloader.class);

    /**
     * Shared record of which callbacks await each URI string; performDownload takes the list
     * through getCallbacks before notifying.
     */
    private final IRegisterCallbacks registerInterest;

    /**
     * At most four downloads run at once; further submissions wait in the executor's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Futures keyed by URI string and held through weak references, so a lookup can come back
     * empty once a Future has been collected.
     */
    private final Map<String, WeakReference<Future>> downloadCache =
            new HashMap<String, WeakReference<Future>>();

    /* package */HttpDownloader(IRegisterCallbacks shareInterest) {
        this.registerInterest = shareInterest;
    }

    private synchronized void addFuture(String filePath, Future future) {
        // A second request for the same path replaces the earlier reference.
        WeakReference<Future> furtreRef = new WeakReference<Future>(future);
        downloadCache.put(filePath, furtreRef);
    }

    private synchronized void removeFuture(String filePath) {
        // The entry is removed whether or not a live Future is still behind it.
        WeakReference<Future> futureRef = this.downloadCache.remove(filePath);
        if (null != futureRef) {
            Future future = futureRef.get();
            if (future != null) {
                // cancel(false) stops a task that has not started yet but does not interrupt a
                // download already running on a worker thread.
                future.cancel(false);
            }
        }
    }

    /**
     * see {@link IDownloadThings#cancelRequest(Uri, IDownloadCallback)}
     */
    @Override
    public boolean cancelRequest(Uri uri, IDownloadCallback callback) {
        // Stays false unless the last listener for the URI has gone.
        boolean requestStopped = false;
        IRegisterCallbacks.Status status = registerInterest.removeCallback(uri.toString(), callback);
        // Only the departure of the last listener cancels the download; for example, if two views
        // wait on one image and one cancels, the download keeps running for the other.
        if (IRegisterCallbacks.Status.CALLBACK_REMOVED_NO_MORE_LISTENERS.equals(status)) {
            Log.d(TAG,
                    String.format("%s -- No more listeners registered - Cancelling Download", uri.toString()));
            removeFuture(uri.toString());
            requestStopped = true;
        } else if (IRegisterCallbacks.Status.CALLBACK_REMOVED_LISTENERS_STILL_REMAIN.equals(status)) {
            Log.d(TAG,
                    String.format("%s -- Removed Listener - Leaving Download In Progress for Other Listeners",
                            uri.toString()));
        } else if (IRegisterCallbacks.Status.CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT.equals(status)) {
            Log.v(TAG,
                    String.format("%s -- Remove Listener Called but no longer registered", uri.toString()));
        }
        return requestStopped;
    }

    @Override
    public boolean isDownloadRequired(Uri uri, CallbackWrapper callbackWrapper) {
        // Registering also adds the wrapper to the waiting list, so a caller that gets false is
        // still notified by the download already in flight.
        IRegisterCallbacks.Status status = registerInterest.registerCallback(uri.toString(), callbackWrapper);
        return IRegisterCallbacks.Status.DOWNLOAD_REQUIRED.equals(status);
    }

    @Override
    public void requestDownload(final Uri uri, final CacheLocation cacheLocation,
            final FileManager fileManager) {
        // submit returns at once; performDownload runs later on one of the pool threads.
        Future<?> future = this.executorService.submit(new Runnable() {
            @Override
            public void run() {
                performDownload(uri, cacheLocation, fileManager);
            }
        });

        // Keyed by the same string cancelRequest uses, so the last listener's cancellation can
        // find this task.
        addFuture(uri.toString(), future);
    }

    /**
     * This method runs on a background thread and should perform only work
     * neccesary on the background thread, actual downloading of bytes and
     * caching of bytes
     * 
     * @param url the remote resource identifier
     * @param cacheLocation the cache location the download is stored in
     * @param fileManager adds its headers to the request
     */
    private void performDownload(Uri url, CacheLocation cacheLocation, FileManager fileManager) {
        // Retrieve the file and store it into the cache using the path
        Log.d(TAG, String.format("%s -- Download Starting", url.toString()));

        // This string is the key into both the registration and the future map.
        String urlAsString = url.toString();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlAsString);
        // Lets the file manager add its request headers before the request is executed.
        fileManager.addHeadersToMessage(get);
        // Stays -1 if execute throws before a response arrives, so failure callbacks then receive
        // -1.
        int statusCode = -1;
        InputStream inputStream = null;
        List<CallbackWrapper> callbacks = null;
        try {
            HttpResponse response = httpClient.execute(get);
            statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other status, for example 404, is passed to the
            // failure callbacks as the error code.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    // A false result from the cache write is reported to the callbacks as error
                    // -1.
                    if (cacheLocation.putResource(url, inputStream)) {
                        // getCallbacks removes the list, so the next registration for this URI
                        // will ask for a fresh download.
                        callbacks = registerInterest.getCallbacks(urlAsString);
                        postDownloadComplete(callbacks, url, cacheLocation);
                    } else {
                        // The cache writes failed... Tell callbacks
                        callbacks = registerInterest.getCallbacks(urlAsString);
                        postDownloadFailed(callbacks, -1, urlAsString);
                    }
                }
            } else {
                callbacks = registerInterest.getCallbacks(urlAsString);
                postDownloadFailed(callbacks, statusCode, urlAsString);
            }
        } catch (Exception e) {
            // TODO: more refined... this is a medium hammer
            callbacks = registerInterest.getCallbacks(urlAsString);
            // Any exception from the request or the cache write ends up here; the error code is
            // whatever statusCode held before the throw, for example 200 if putResource threw
            // after a good response.
            postDownloadFailed(callbacks, statusCode, urlAsString);
            Log.e(TAG, "failed to do something in the download or cache access logic", e);
            return;
        } finally {
            // Runs on every path, including the early return in the catch block.
            IOUtils.close(inputStream);
        }
    }

    private void postDownloadComplete(List<CallbackWrapper> callbacks, final Uri url,
            final CacheLocation cacheLocation) {
        Log.d(TAG, String.format("%s -- Download Complete, notifying (%d)", url.toString(),
                callbacks.size()));
        // Each waiting party is notified in turn, in the order it registered.
        for (final CallbackWrapper party : callbacks) {
            if (null != party.handler) {
                // Posting moves the callback onto the thread of the handler's Looper.
                party.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        postDownloadComplete(party, url, cacheLocation);
                    }
                });
            } else {
                // Without a handler the callback runs on this download thread.
                postDownloadComplete(party, url, cacheLocation);
            }
        }
    }

    private void postDownloadComplete(CallbackWrapper party, Uri url, CacheLocation cacheLocation) {
        // Each party opens its own stream from the cache, so several listeners can read the same
        // cached resource independently.
        InputStream stream = null;
        try {
            stream = cacheLocation.getResource(url);
            // success receives the stream, and IOUtils.close is applied to it right after success
            // returns, so the callback should read it within the call.
            party.callback.success(stream);
        } catch (CacheAccessError ae) {
            Log.e(TAG, "failed to retrieve resource stream from cache", ae);
            // A cache read failure becomes error -1 for this party only; the other parties are
            // still notified.
            party.callback.failure(-1);
        } finally {
            // NOTE: not sure this should be here...
            IOUtils.close(stream);
        }
    }

    /**
     * filePath is the URI string and is used here only for logging.
     */
    private void postDownloadFailed(List<CallbackWrapper> callbacks, final int errorCode,
            final String filePath) {
        Log.d(TAG, String.format("%s -- Download Failed, notifying (%d)", filePath,
                callbacks.size()));
        for (final CallbackWrapper callback : callbacks) {
            // Same dispatch rule as completion: post to the handler if there is one, otherwise
            // call directly.
            if (null != callback.handler) {
                callback.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback.failure(errorCode);
                    }
                });
            } else {
                callback.callback.failure(errorCode);
            }
        }
    }
}
