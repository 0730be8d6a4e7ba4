/*
 * Builds a secure URL from a string, with separate handling for POST requests.
 */
package com.solvito.android.keystone;

import java.net.URL;

interface WebSecurity {

    URL createSecureUrlFromString(String webUrl, boolean isPost) throws com.solvito.android.database.Exception;
}
