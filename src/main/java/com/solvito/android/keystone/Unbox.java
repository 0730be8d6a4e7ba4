/*
 * Turns null configuration values into false or 0 when they are unboxed.
 */
package com.solvito.android.keystone;

class Unbox {

    public static boolean safely(Boolean configurationBoolean) {
        return configurationBoolean == null ? false : configurationBoolean;
    }

    public static int safely(Integer configurationInteger) {
        return configurationInteger == null ? 0 : configurationInteger;
    }
}
