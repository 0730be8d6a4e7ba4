/*
 * A minimal view of an HTTP connection that exposes request headers, the response code and the
 * response body stream.
 */
package com.solvito.util.web;

import java.io.IOException;
import java.io.InputStream;

public interface WebConnection
{
    InputStream getInputStream() throws IOException;

    int getResponseCode() throws IOException;

    void setRequestProperty(String key, String value);
}
