package com.solvito.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solvito.android.storage.AndroidCache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.CacheLocation;
import com.solvito.android.storage.HedoutZipResourceCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.AbstractHttpMessage;

/**
 * This is where we go to get/save files.
 *
 */
public class FileManager {

    /**
     * Process-wide instance. The first initInstance call fixes its cache; later contexts are
     * ignored.
     */
    private static FileManager instance = null;
    private Map<String, String> headers = null;
    protected final CacheLocation defaultCache;

    public FileManager(CacheLocation defaultCache) {
        this.defaultCache = defaultCache;
    }

    public static synchronized FileManager initInstance(final Context context) {
        if(instance == null) {
            instance = new FileManager(AndroidCache.getInstance(context));
        }

        return instance;
    }

    /**
     * Throws until initInstance has run at least once.
     */
    public static synchronized FileManager getInstance() {
        if(instance == null) {
            throw new IllegalStateException(
                    "you must initialise this object with an application context. ");
        }

        return instance;
    }

    /**
     * Creates a file manager with a basic two step cache (will use the supplied cache model as the second level cache).
     * @param context the application context
     * @param secondLevelCache the second level cache
     * @return the newly constructed FileManager
     */
    public static FileManager initBasicTwoStepCache(final Context context,
                                                   final CacheLocation secondLevelCache) {
        // Returns a new manager each time. It is not stored as the shared instance, so getInstance
        // does not return it.
        return new TwoStepCacheFileManager(context, secondLevelCache);
    }

    /**
     * Creates a file manager with a HedOut Zip, Resource Cache two step cache (will use the supplied cache model as the
     * second level cache).
     * @param context the application context
     * @param secondLevelCache the second level cache
     * @return the newly constructed FileManager
     */
    public static FileManager initHedOutZipResourceTwoStepCache(final Context context,
                                                                                 final HedoutZipResourceCache secondLevelCache) {
        return new HedoutZipResourceTwoStepCacheFileManager(context, secondLevelCache);
    }

    public void removeFileDownloadRequest(Uri uri, IDownloadCallback callback) {
        FileDownloader.removeFileDownloadRequest(uri, callback);
    }

    /*
     * methods
     */

    /**
     * Get a file from the remote system (or the local cache).
     * @param incomingURI the remote URI
     * @param passedHandler the handler on which the callback should be invoked; may be null
     * @param callback the callback to invoke when you have a file
     */
    public void getFile(
            final Uri incomingURI,
            final Handler passedHandler,
            final IDownloadCallback callback) {
        getFile(incomingURI, passedHandler, callback, false);
    }

    /**
     * Get a file from the remote system (or the local cache).
     * @param incomingURI the remote URI
     * @param passedHandler the handler on which the callback should be invoked; may be null
     * @param callback the callback to invoke when you have a file
     * @param overwriteExisting if set to true, the local cache (if it exists) will be deleted, forcing the system to
     * fetch the object from the remote source.
     */
    public void getFile(
            final Uri incomingURI,
            final Handler passedHandler,
            final IDownloadCallback callback,
            final boolean overwriteExisting) {
        // Deleting before the lookup makes the cache check fail, so the file is fetched from the
        // remote source.
        if(overwriteExisting) {
            deleteFileFromCache(incomingURI);
        }// if we need to, lets delete
        attemptToFetchFromCacheOrRetrieveFromRemoteLocation(incomingURI, passedHandler, callback);
    }

    private void attemptToFetchFromCacheOrRetrieveFromRemoteLocation(final Uri incomingURI,
                                                                     final Handler passedHandler,
                                                                     final IDownloadCallback callback) {
        // A present entry whose stream cannot be opened falls through to a download.
        if(isFilePresentInCache(incomingURI)) {
            final InputStream fileInCache = retrieveFromCache(incomingURI);
            // the cache may fail to deliver the file, in which case it is downloaded
            if (fileInCache != null) {
                notifyCallback(fileInCache, passedHandler, callback);
                return; // this stops the fall though to retrieve from remote location.
            }
        }
        // ok, file could not be found, we need to retrieve from remote location
        FileDownloader.requestDownload(incomingURI, defaultCache, passedHandler, callback, this);
    }

    /**
     * With no handler, or when already on the handler's thread, the callback runs synchronously
     * before getFile returns. Otherwise it is posted and runs later on the handler's thread.
     */
    private void notifyCallback(final InputStream fileInCache,
            final Handler passedHandler,
            final IDownloadCallback callback) {
        // no handler, or already on the handler's thread: just invoke the callback
        if( passedHandler == null ||doesHandlerBelongToMyThread(passedHandler)) {
            callback.success(fileInCache);
        }else {
            // otherwise, post the callback to the handler's thread
            passedHandler.post( new Runnable() {
                @Override public void run() {
                    callback.success(fileInCache );
                }
            } );
        }
    }

    private boolean doesHandlerBelongToMyThread(final Handler passedHandler) {
        final Thread myThread = Thread.currentThread();
        final Looper handlerLooper = passedHandler.getLooper();
        final Thread handlerThread = handlerLooper.getThread();

        return myThread.equals( handlerThread );
    }

    protected boolean isFilePresentInCache(final Uri incomingURI) {
        return defaultCache.isUriCached( incomingURI );
    }

    protected void deleteFileFromCache(final Uri incomingURI) {
        defaultCache.deleteCachedUri( incomingURI );
    }

    /**
     * A CacheAccessError is printed and turns into null, which callers treat as a cache miss.
     */
    protected InputStream retrieveFromCache(final Uri incomingURI) {
        InputStream file = null;
        try {
            file = defaultCache.getResource( incomingURI );
        } catch ( CacheAccessError cacheAccessError ) {
            cacheAccessError.printStackTrace();
        }
        return file;
    }

    /**
     * The map is created on first use. A repeated header name replaces the earlier value.
     */
    public void putHeader(String header, String value) {
        if( headers == null ){
            headers = new HashMap<String, String>();
        }

        headers.put(header, value);
    }

    /**
     * Add any headers to the message supplied.
     * @param httpMessage the message to add the headers to
     */
    public void addHeadersToMessage(AbstractHttpMessage httpMessage){
        if(headers != null){
            Iterator<String> headerIterator = headers.keySet().iterator();
            while(headerIterator.hasNext()){
                String currentKey = headerIterator.next();
                String currentValue = headers.get(currentKey);
                httpMessage.addHeader(currentKey, currentValue);
            }
        }
    }
}
