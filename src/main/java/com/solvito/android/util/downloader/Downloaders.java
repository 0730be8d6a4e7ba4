package com.solvito.android.util.downloader;

public final class Downloaders {

    /**
     * Each call builds a new thread pool and registration, so instances share no downloads.
     */
    public static IDownloadThings getInstance() {
        return new HttpDownloader(new Registration());
    }

    // This class is NOT designed to be instantiated
    private Downloaders() {
    }

}
