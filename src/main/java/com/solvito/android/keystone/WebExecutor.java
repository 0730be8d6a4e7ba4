/*
 * HTTP access used for syncing; a GET's status is read separately through getStatusCode.
 */
package com.solvito.android.keystone;

import java.io.InputStream;

interface WebExecutor {

    WebResponse putJson(String webUrl, String json);

    InputStream get(String webUrl);

    int getStatusCode();

    void setBasicAuthUserHeader(String username, String password);

}
