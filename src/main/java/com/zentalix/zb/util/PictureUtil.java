/*
 * Downloads a picture into the app's picture folder through FileUtil.downloadFile and reads the
 * saved file back as bytes.
 */
package com.zentalix.zb.util;

import com.zentalix.zb.defaulted.vo.RockApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class PictureUtil {
    /** Downloads a picture, keeps a copy in FileUtil.getFilePath(ctx)/picture/fileName, returns its bytes. */
    public static byte[] getNetImage(String url, String fileName) throws IOException {
        String dir = FileUtil.getFilePath(RockApplication.getContext()) + "/picture";
        int code = FileUtil.downloadFile(url, dir, fileName);
        // Any status but 200, including -1 for an I/O failure, becomes an IOException naming the
        // code, such as "HTTP 404 for" followed by the url.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " for " + url);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // copy closes the file stream after reading it.
        FileUtil.copy(new FileInputStream(new File(dir, fileName)), bytes);
        return bytes.toByteArray();
    }
}
