package com.solvito.android.util;

import android.net.Uri;
import android.os.Handler;

import com.solvito.android.storage.CacheLocation;
import com.solvito.android.util.downloader.CallbackWrapper;
import com.solvito.android.util.downloader.Downloaders;
import com.solvito.android.util.downloader.IDownloadThings;

public class FileDownloader {
    /**
     * One downloader shared by every caller in the process.
     */
    private static final IDownloadThings downloader = Downloaders.getInstance();

    /**
     * Request that a download occur, unless it is not required.
     * @param pUrl - The remote URI for the file
     * @param localCache - The cache where the file should be stored locally once downloaded
     * @param pHandler - The handler to use when invoking the callbacks
     * @param pCallback - The callback to invoke once the download successfully completes
     * @param fileManager the file manager with which to interact with the cache
     */
    public static void requestDownload(final Uri pUrl,
                                       final CacheLocation localCache,
                                       final Handler pHandler,
                                       final IDownloadCallback pCallback,
                                       final FileManager fileManager) {
        // The callback, wrapped with its handler, is handed to the downloader first. A download is
        // requested only when the downloader reports one is needed.
        if(downloader.isDownloadRequired(pUrl, new CallbackWrapper(pHandler, pCallback))) {
            downloader.requestDownload(pUrl, localCache, fileManager);
        }
    }

    public static void removeFileDownloadRequest(Uri url, IDownloadCallback callback) {
        downloader.cancelRequest(url, callback);
    }
}
