package com.zentalix.zb.util;

import com.zentalix.zb.defaulted.vo.RockApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureUtil {
    /** Downloads a picture, keeps a copy in FileUtil.getFilePath(ctx)/picture/fileName, returns its bytes. */
    public static byte[] getNetImage(String url, String fileName) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtil.copy(conn.getInputStream(), bytes);
            byte[] data = bytes.toByteArray();
            File dir = new File(FileUtil.getFilePath(RockApplication.getContext()) + "/picture");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return data;
        } finally {
            conn.disconnect();
        }
    }
}
