/*
 * Keeps, for each URI string, the list of callback wrappers waiting for a download, with every
 * method synchronized so that calls from callers and download threads do not interleave. A
 * registration for a URI with no waiting list yields DOWNLOAD_REQUIRED, and later ones join that
 * list. getCallbacks removes the whole list, so after a download reports, the next registration
 * starts a new one.
 */
package com.solvito.android.util.downloader;

import com.solvito.android.util.IDownloadCallback;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Registration implements IRegisterCallbacks {

    private static final String TAG = Log.generateTag("kkutils", Registration.class);

    private final Map<String, List<CallbackWrapper>> uriToCallbacks =
            new HashMap<String, List<CallbackWrapper>>();

    @Override
    public synchronized Status registerCallback(String uriSting, CallbackWrapper subject) {
        Status status = Status.CALLBACK_REGISTERED; // correct assumption
        List<CallbackWrapper> interestedParties = uriToCallbacks.get(uriSting);
        // An empty list is treated the same as a missing one.
        if (null == interestedParties || interestedParties.size() == 0) {
            interestedParties = new ArrayList<CallbackWrapper>();
            uriToCallbacks.put(uriSting, interestedParties);
            status = Status.DOWNLOAD_REQUIRED;
        }
        // CallbackWrapper does not override equals, so this check compares identity and a fresh
        // wrapper around the same callback is added again.
        if (!interestedParties.contains(subject)) {
            interestedParties.add(subject);
            Log.d(TAG, String.format("%s -- Adding Interest (%d)", uriSting, interestedParties.size()));
        }

        return status;
    }

    @Override
    public synchronized Status removeCallback(String uriString, IDownloadCallback opting) {
        Status status = Status.CALLBACK_REMOVE_REQUEST_IGNORED_LISTENER_NOT_PRESENT;
        List<CallbackWrapper> interestedParties = uriToCallbacks.get(uriString);
        if (null != interestedParties) {
            CallbackWrapper foundWrapper = null;
            for (CallbackWrapper wrapper : interestedParties) {
                // Matches by the inner callback's identity, so the caller needs only the original
                // callback; only the first matching wrapper is removed.
                if (wrapper.callback == opting) {
                    foundWrapper = wrapper;
                    break;
                }
            }
            if (null != foundWrapper) {
                status = Status.CALLBACK_REMOVED_LISTENERS_STILL_REMAIN;
                interestedParties.remove(foundWrapper);
                if (interestedParties.size() == 0) {
                    status = Status.CALLBACK_REMOVED_NO_MORE_LISTENERS;
                    // Dropping the empty list means the next registration reports
                    // DOWNLOAD_REQUIRED.
                    uriToCallbacks.remove(uriString);
                }
            }
        }

        return status;
    }

    @Override
    public synchronized List<CallbackWrapper> getCallbacks(String uriString) {
        // Removing rather than reading gives the list to the caller alone and clears the
        // registration; an unknown URI yields an empty list, never null.
        List<CallbackWrapper> interestedParties = uriToCallbacks.remove(uriString);
        if (interestedParties == null) {
            interestedParties = new ArrayList<CallbackWrapper>();
        }
        return interestedParties;
    }

}
