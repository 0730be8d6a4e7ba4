/*
 * Creates a WebConnection for a location string and may throw IOException while opening it.
 */
package com.solvito.util.web;

import java.io.IOException;

public interface WebConnectionFactory
{
    WebConnection connectTo(String locationString) throws IOException;
}
