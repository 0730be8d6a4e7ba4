/*
 * Holds the HTTP status code of a JSON PUT request.
 */
package com.solvito.android.keystone;

class WebResponse {
    public final int status;

    WebResponse(int status) {
        this.status = status;
    }

}
