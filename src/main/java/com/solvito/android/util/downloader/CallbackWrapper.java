/*
 * Pairs a download callback with the Handler that should run it; when the handler is null, the
 * downloader calls the callback directly.
 */
package com.solvito.android.util.downloader;

import android.os.Handler;

import com.solvito.android.util.IDownloadCallback;

public final class CallbackWrapper {

    public final Handler handler;

    public final IDownloadCallback callback;

    public CallbackWrapper(Handler handler, IDownloadCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

}
