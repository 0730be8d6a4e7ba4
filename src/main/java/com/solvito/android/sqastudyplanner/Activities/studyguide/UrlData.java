/*
 * Immutable pair of a link URL and its display text, used while building study-guide entries.
 */
package com.solvito.android.sqastudyplanner.Activities.studyguide;

public class UrlData {

    public final String url;
    public final String message;

    public UrlData(String url, String message) {
        this.url = url;
        this.message = message;
    }
}
