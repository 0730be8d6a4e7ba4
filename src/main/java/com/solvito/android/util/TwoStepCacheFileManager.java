package com.solvito.android.util;

import android.content.Context;
import android.net.Uri;

import com.solvito.android.storage.AndroidCache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.CacheLocation;

import java.io.InputStream;

/**
 * Lookups try the application's AndroidCache first and fall back to the secondary CacheLocation,
 * so the primary copy wins when both caches hold the URI.
 */
public class TwoStepCacheFileManager extends FileManager {

    protected final CacheLocation secondaryCache;

    /**
     * Uses the application's AndroidCache as the primary cache and falls back
     * to the given secondary cache.
     * 
     * @param context used to obtain the primary cache
     * @param secondaryCache cache consulted when the primary cache has no entry
     */
    TwoStepCacheFileManager(Context context, CacheLocation secondaryCache) {
        super(AndroidCache.getInstance(context));
        this.secondaryCache = secondaryCache;
    }

    @Override
    protected boolean isFilePresentInCache(Uri url) {
        return isInPrimaryCache(url) || isInSecondaryCache(url);
    }

    @Override
    protected InputStream retrieveFromCache(Uri url) {
        InputStream result = null;
        // A primary hit never touches the secondary cache.
        if (isInPrimaryCache(url)) {
            result = retrieveFromPrimaryCache(url);
        } else if (isInSecondaryCache(url)) {
            result = retrieveFromSecondaryCache(url);
        }

        // Null when neither cache holds the URI.
        return result;
    }

    private InputStream retrieveFromSecondaryCache(Uri url) {
        InputStream result = null;
        try {
            result = this.secondaryCache.getResource(url);
        } catch (CacheAccessError err) {
            err.printStackTrace();
        }

        return result;
    }

    private InputStream retrieveFromPrimaryCache(Uri url) {
        return super.retrieveFromCache(url);
    }

    private boolean isInSecondaryCache(Uri url) {
        return this.secondaryCache.isUriCached(url);
    }

    private boolean isInPrimaryCache(Uri url) {
        return super.isFilePresentInCache(url);
    }

}
