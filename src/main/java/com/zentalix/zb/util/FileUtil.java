/*
 * Provides the app's external-storage folder, an HTTP download into a file, and the shared copy
 * method that PictureUtil also uses.
 */
package com.zentalix.zb.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
    /** The app's folder on external storage; pictures go in /picture, recordings in /video. */
    public static String getFilePath(Context context) {
        // The path is only built here, not created; downloadFile makes the folders it writes into.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName();
    }

    /** Downloads url into dirPath/fileName; returns the HTTP status, or -1 on an I/O error. */
    public static int downloadFile(String url, String dirPath, String fileName) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // getResponseCode performs the request, and no file is created for a non-200 status.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                File dir = new File(dirPath);
                // The mkdirs result is not checked; if the folder still cannot be made, opening
                // the file throws and the call returns -1.
                dir.mkdirs();
                file = new File(dir, fileName);
                copy(conn.getInputStream(), new FileOutputStream(file));
            }
            return code;
        } catch (Exception e) {
            // file is set only after a 200 reply, so only a partly written download is deleted.
            if (file != null) {
                file.delete();
            }
            LogUtil.info(FileUtil.class, "download failed: " + url + " " + e);
            return -1;
        } finally {
            if (conn != null) {
                // Runs on every path, including the return of a non-200 status.
                conn.disconnect();
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed even when a read or write fails, so callers must not rely on
            // using them afterwards.
            in.close();
            out.close();
        }
    }
}
