package com.solvito.android.sqastudyplanner.Utils;

import android.content.Context;

import com.solvito.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class UiUtils {

    /**
     * Returns the whole text of a file in the app's assets.
     */
    public static String readAsset(Context context, String assetFileName) {
        try (InputStream stream = context.getAssets().open(assetFileName)) {
            return StringUtils.convertStreamToString(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
