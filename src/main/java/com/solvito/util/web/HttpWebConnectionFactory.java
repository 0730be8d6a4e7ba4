/*
 * Turns a location string into an HTTP connection wrapped as a WebConnection.
 */
package com.solvito.util.web;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpWebConnectionFactory implements WebConnectionFactory
{
    @Override
    public WebConnection connectTo(String locationString) throws IOException
    {
        URL url = new URL(locationString);
        // The cast fails with ClassCastException when the scheme, such as file, does not give an
        // HTTP connection.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        return new HttpURLConnectionWrapper(httpURLConnection);
    }
}
