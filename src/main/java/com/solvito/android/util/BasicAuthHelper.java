/*
 * Builds HTTP Basic authorization header values by Base64-encoding "username:password" through a
 * replaceable encoder, which defaults to the platform Base64 class and can be swapped with
 * setBase64Wrapper.
 */
package com.solvito.android.util;

import android.util.Base64;

public class BasicAuthHelper {

    interface Base64Wrapper {
        public String encodeToString(byte[] input, int flags);
    }

    static class AndroidBase64Wrapper implements Base64Wrapper {
        @Override
        public String encodeToString(byte[] bytes, int flags) {
            return Base64.encodeToString(bytes, flags);
        }
    }

    private static Base64Wrapper wrapper = new AndroidBase64Wrapper();

    static void setBase64Wrapper(Base64Wrapper toSet) {
        wrapper = toSet;
    }

    /**
     * Constructs the value of a basic auth header from the given credentials.
     */
    public static String getBasicAuthCredentials(String username, String password) {
        // NO_WRAP keeps the output on one line with no trailing newline; for example, user "a" and
        // password "b" encode "a:b" as "YTpi", giving "Basic YTpi".
        return "Basic " + wrapper.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }
}
