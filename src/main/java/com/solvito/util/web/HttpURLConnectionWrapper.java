/*
 * Lets callers that need only headers, the status code and the body use an HttpURLConnection
 * through the WebConnection interface.
 */
package com.solvito.util.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A WebConnection handing each call on to the wrapped HttpURLConnection.
 */
public class HttpURLConnectionWrapper implements WebConnection
{
    private final HttpURLConnection connection;

    public HttpURLConnectionWrapper(HttpURLConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException
    {
        // This sends the request if it has not been sent yet, so request properties must be set
        // before calling it.
        return connection.getResponseCode();
    }

    @Override
    public void setRequestProperty(String key, String value)
    {
        connection.setRequestProperty(key, value);
    }
}
