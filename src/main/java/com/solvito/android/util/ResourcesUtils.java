/*
 * Reads Android resources as strings: a colour with its alpha removed, and a raw resource's whole
 * contents gathered in a StringBuilder. Both methods are static and keep no state.
 */
package com.solvito.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourcesUtils {

    /*
     * Colour resources read as strings are of the form #AARRGGBB.
     * This drops the alpha part and returns #RRGGBB.
     */
    public static String getColorResourceAsString(Context context, int colorResourceId) {
        String colorAARRGGBB = context.getResources().getString(colorResourceId);
        
        // Only nine-character values are trimmed, so "#FF336699" becomes "#336699"; any other
        // length, such as "#336699", is returned unchanged.
        if (colorAARRGGBB != null && colorAARRGGBB.length() == 9) {
	        colorAARRGGBB = "#" + colorAARRGGBB.substring(3);
        }
        
        return colorAARRGGBB;
    }

    public static String getRawResourceAsString(Context context,int rawResourceId) {
        String retString = "";
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // A missing resource yields the empty string instead of an exception.
            return retString;
        }

        StringBuilder stringBuilder = new StringBuilder();

        char[] buffer = new char[2048];

        // The reader decodes with the platform default charset.
        InputStreamReader reader = new InputStreamReader(in);

        try {

            for (;;) {
                int numberRead = reader.read(buffer, 0, buffer.length);
                // A read of zero characters loops again; only -1 ends the loop.
                if (numberRead > 0) {
                    stringBuilder.append(buffer, 0, numberRead);
                }
                else if (numberRead < 0) {
                    break;
                }
            }

        } catch (IOException e) {
            // A read failure still returns the text read so far.
            e.printStackTrace();

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        retString = stringBuilder.toString();
        return retString;

    }
}
