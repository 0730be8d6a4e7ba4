/*
 * Derives a device ID by MD5-hashing the platform's ANDROID_ID setting once in the constructor,
 * then returns that stored 32-character uppercase hex string from getDeviceId.
 */
package com.solvito.android.util;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidDeviceInformation implements DeviceInformation {

    private final String androidId;

    public AndroidDeviceInformation(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String androidIdHash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(androidId.getBytes(), 0, androidId.length());
            // Signum 1 reads the 16 digest bytes as unsigned, so the number is never negative;
            // %032X left-pads with zeros, so a digest starting with a zero byte still gives 32
            // characters.
            BigInteger md5 = new BigInteger(1, md.digest());
            androidIdHash = String.format("%032X", md5);
        } catch (NoSuchAlgorithmException e) {
            androidIdHash = androidId.substring(0, 32);
        }
        this.androidId = androidIdHash;
    }

    @Override
    public String getDeviceId() {
        return this.androidId;
    }
}
