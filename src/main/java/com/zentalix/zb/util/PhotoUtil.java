/*
 * Lists and writes media under a folder relative to external storage: getLocalFilePath returns
 * files newest first, and savebitmap writes a JPEG.
 */
package com.zentalix.zb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Local pictures and recordings; relDir is relative to external storage ("/android/data/<pkg>/picture"). */
public class PhotoUtil {
    /** Absolute paths of the files in relDir, newest first; empty when the folder is missing. */
    public static List<String> getLocalFilePath(String relDir) {
        List<String> paths = new ArrayList<String>();
        // listFiles gives null when the folder is missing, is not a folder or cannot be read,
        // hence the empty list below.
        File[] files = new File(Environment.getExternalStorageDirectory(), relDir).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed to sort by descending modification time; Long.compare
                // avoids the overflow that subtracting two longs could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            // Subfolders are sorted along with the files but left out of the result.
            if (f.isFile()) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Saves bitmap as relDir/name.jpg. */
    public static void savebitmap(Context context, Bitmap bitmap, String relDir, String name) {
        // A null bitmap writes nothing and creates no folder.
        if (bitmap == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        dir.mkdirs();
        try {
            // An existing name.jpg is overwritten.
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
            try {
                // Compresses to JPEG at quality 90 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are logged and not rethrown, so callers get no sign that the file is
            // missing.
            LogUtil.info(PhotoUtil.class, "save failed: " + e);
        }
    }
}
