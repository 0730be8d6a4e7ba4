/*
 * Static helpers for strings: joining, emptiness checks and null-safe equality, reading a whole
 * stream, URL slugs and encoding, MD5 hex digests, and formatting a number with a capped count of
 * decimals rounded up.
 */
package com.solvito.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Scanner;

/**
 * String utils for modifying and comparing strings.
 */
public class StringUtils {
    
    public static String join(Collection<String> strings, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        
        Iterator<String> iterator = strings.iterator();
        while(iterator.hasNext()) {
            stringBuilder.append(iterator.next());
            // The delimiter goes only between items, so [a,b,c] with "," gives "a,b,c", and an
            // empty collection gives an empty string.
            if(iterator.hasNext()) {
                stringBuilder.append(delimiter);
            }
        }
        
        return stringBuilder.toString();
    }

    /**
     * Returns true if inputString is null, empty or contains only whitespace.
     * 
     * @param inputString
     * @return boolean
     */
    public static boolean isEmpty(String inputString) {
        return (inputString == null) || (inputString.length() == 0) || (inputString.trim().length() == 0);
    }

    public static boolean nullSafeEquals(String string1, String string2) {
        // Two nulls count as equal, and exactly one null counts as unequal.
        return (string1 == null && string2 == null) ? true : (string1 == null || string2 == null) ? false : string1
                .equals(string2);
    }

    public static String convertStreamToString(java.io.InputStream is) {
        // The pattern \A matches only the start of input, so next returns the whole stream. An
        // empty stream throws NoSuchElementException.
        return new Scanner(is).useDelimiter("\\A").next();
    }

    public static String convertStreamToString(java.io.InputStreamReader is) {
        return new Scanner(is).useDelimiter("\\A").next();
    }

    public static String formatStringForUrl(String categoryName) {
        // "Food & Drink" loses the "&" to become "Food  Drink", then "Food--Drink", then
        // "Food-Drink"; letter case is kept.
        return categoryName.replaceAll("[^A-Za-z0-9 ]", "").replaceAll(" ", "-").replaceAll("-+", "-");
    }

    public static String sanitiseFullUrlString(String toEncode){
        String output = null;
        try {
            // Uses form encoding, so spaces become "+". The output stays null if the encoding is
            // unsupported.
            output = URLEncoder.encode(toEncode,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }
    public static String md5(String md5) {
        String output = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input can digest differently on
            // different platforms. A missing MD5 algorithm leaves the output null.
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // OR with 0x100 forces three hex digits, so substring keeps two digits with any
                // leading zero: byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            output = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return output;
    }

    /**
     *
     * @param inputDecimalNumber the number to change
     * @param maxDecimalDigits maximum number of decimal places to show
     * @return the processed number
     */
    public static String stripDecimalValues(String inputDecimalNumber, int maxDecimalDigits) {

        if (inputDecimalNumber == null) {
            return null;
        }
        // Throws NumberFormatException if the text is not a number.
        float number = Float.valueOf(inputDecimalNumber);
        return stripDecimalValues(number, maxDecimalDigits);
    }

    public static String stripDecimalValues(float inputNumber, int maxDecimalDigits) {

        // Output depends on the locale, including grouping separators.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(maxDecimalDigits);

        boolean supportsRoundUp = false;
        try {
            // Reflective lookup. Where setRoundingMode cannot be found or called, the exception is
            // swallowed and the fallback below applies.
            Method setRoundingModeMethod = NumberFormat.class.getDeclaredMethod("setRoundingMode", RoundingMode.class);
            setRoundingModeMethod.invoke(formatter, RoundingMode.UP);
            supportsRoundUp = true;
        } catch (Exception e) {
        } finally {
            if (!supportsRoundUp) {
                // The fallback rounds to a whole number: 2.31 with 1 digit gives "2.4" through
                // RoundingMode.UP, but "3" here.
                inputNumber = (float) Math.ceil(inputNumber);
            }
        }

        return formatter.format(inputNumber);
    }
}
