package com.solvito.android.util;

/**
 * AndroidDeviceInformation returns a hash of ANDROID_ID here, not the raw id.
 */
public interface DeviceInformation {

    /**
     * Gets the device ID.
     */
    public String getDeviceId();
}
