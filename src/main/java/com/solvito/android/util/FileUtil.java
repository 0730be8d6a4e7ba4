package com.solvito.android.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtil {
    
    private static final String TAG = LogUtil.generateTag("KKUtils", FileUtil.class);
    
    public final static long BYTES_IN_GIGABYTE =    0x40000000; //1073741824
    public final static long BYTES_IN_MEGABYTE =    0x100000; //1048576
    public final static long BYTES_IN_KILOBYTE =    0x400;  //1024
    
    /**
     * Converts a long byte value to a megabyte value as a string.
     * 
     * @param bytesFree the long bytes value
     * @return a String denoting bytes in megabytes
     */
    public static String formatBytesToMb(long bytesFree) {
        // The result is the unrounded double as text. Example: 1572864 gives "1.5", and 1000000
        // gives "0.95367431640625".
        return String.valueOf((double) bytesFree / BYTES_IN_MEGABYTE);
    }
    
    /**
     * Converts a long byte value to a kilobyte value as a string.
     * 
     * @param bytesFree the long bytes value
     * @return a String denoting bytes in kilobytes
     */
    public static String formatBytesToKb(long bytesFree) {
        // The result is the unrounded double as text. Example: 1536 gives "1.5".
        return String.valueOf((double) bytesFree / BYTES_IN_KILOBYTE);
    }
    
    /**
     * Converts a long byte value to a gigabyte value as a string.
     * 
     * @param bytesFree the long bytes value
     * @return a String denoting bytes in gigabytes
     */
    public static String formatBytesToGb(long bytesFree) {
        // The result is the unrounded double as text. Example: 1610612736 gives "1.5".
        return String.valueOf((double) bytesFree / BYTES_IN_GIGABYTE);
    }
    
    /**
     * Get the available bytes for a given path (directory)
     * @param path the directory to check
     * @return the number of available bytes
     * @throws FileNotFoundException if the path does not exist
     */
    public static long getAvailableBytes(String path) throws FileNotFoundException {
        //get dir
        File dir = new File(path);
        
        if (!dir.exists()) {
            throw new FileNotFoundException(path);
        }
        
        //get block count
        StatFs statFs = new StatFs(path);
        // Stored as long before multiplying, so large volumes do not overflow int. Example:
        // 1000000 blocks of 4096 bytes give 4096000000.
        long blocks = statFs.getAvailableBlocks();
        long blocksize = statFs.getBlockSize();
        
        return blocks * blocksize;
    }
    
    /**
     * Get the number of bytes free in the external storage
     * (in our terms, the SDCard), or -1 if unavailable.
     */
    public static long getBytesFreeExternal( ) {
        // Stays -1 when the card is not mounted or its directory does not exist.
        long bytes = -1;
        
        if ( isExternalStorageAvailable() ) {
            try {
                bytes = getAvailableBytes( Environment.getExternalStorageDirectory().getAbsolutePath() );
            } catch (FileNotFoundException ex) {
                //ignored
            }
        } else {
            Log.d(TAG, "SDCard is currently not mounted");
        }
        
        return bytes;
    }
    
    /**
     * Get the number of bytes free in the internal storage, or -1 if unavailable.
     */
    public static long getBytesFreeInternal( ) {
        // Stays -1 if the data directory does not exist.
        long bytes = -1;
        
        try {
            bytes = getAvailableBytes( Environment.getDataDirectory().getAbsolutePath() );
        } catch (FileNotFoundException ex) {
            //ignored
        }
        
        return bytes;
    }
    
    /**
     * Check if external storage / SDCard is mounted on the device.
     */
    private static boolean isExternalStorageAvailable(){
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        } 
        return mExternalStorageAvailable;
    }
}
