/*
 * Renders a view into a PNG named statistics.png in the app's external files directory and returns
 * a file Uri for it. Each call overwrites the same file. The Uri is null if creating or writing
 * the file fails, since both IO exception types are printed and swallowed.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SQAStatisticsImageGenerator {
    private static final String STATISTICS_PNG_FILE = "statistics.png";
    private final Context context;

    public SQAStatisticsImageGenerator(Context context) {
        this.context = context;
    }

    public Uri generateImageOfStatistics(View view, int count) {
        Uri fileUri = null;
        try {
            fileUri = Uri.fromFile(createStatisticsFile(view, count));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    private File createStatisticsFile(View view, int count) throws IOException {
        // FileOutputStream below truncates any earlier image, so only the latest render is kept.
        File file = new File(context.getExternalFilesDir(null), STATISTICS_PNG_FILE);
        if(!file.exists()){
            file.createNewFile();
        }
        FileOutputStream oStream = new FileOutputStream(file);

        // Compress the drawing cache of the view into an image
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int width = 504;
        // The view is laid out at a fixed width of 504 pixels and a height that grows by 92 for
        // each unit of count. For example, count 3 gives 227 + 276 = 503.
        int height = 227 + (count * 92);
        // Laying the view out at these bounds before building the cache fixes the size of the
        // captured bitmap.
        view.layout(0, 0, width, height);
        view.buildDrawingCache();
        // The copy is taken before destroyDrawingCache releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        // PNG is lossless, so Bitmap.compress ignores the quality value 40.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);

        // Write to the file
        oStream.write(bytes.toByteArray());
        oStream.close();

        return file;
    }
}
