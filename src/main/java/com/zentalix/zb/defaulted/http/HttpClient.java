/*
 * Sends one XML document per call as a UTF-8 POST and reads the whole reply into a string. post
 * opens the connection, writes the body, and picks the error or the normal stream by status. It
 * decodes the reply with the charset that charset() finds in Content-Type, and disconnects once a
 * connection was opened. Network failures are logged and returned as status -1 instead of thrown.
 */
package com.zentalix.zb.defaulted.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Posts request XML to the platform and returns the HTTP status and the reply text.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /** HTTP status (-1 when no reply arrived) and the body text (null when there is none). */
    public static class Result {
        public final int status;
        public final String body;

        Result(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public Result post(String url, String xml) {
        HttpURLConnection conn = null;
        try {
            byte[] data = xml.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Waits up to 10 s to connect and 15 s between reads; a timeout is an IOException and
            // ends as status -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", "android");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // Sends the exact byte count as Content-Length, so the body is streamed rather than
            // buffered; it must match the data.length bytes written below.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            // Statuses from 400 up have their body on the error stream, which can be null and then
            // gives a null body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : read(in, charset(conn.getContentType()));
            return new Result(status, body);
        } catch (IOException e) {
            Log.w("HttpClient", "post " + url + " failed: " + e);
            return new Result(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        // For the header text/xml; charset="GBK" the eight characters charset= are
                        // cut and the quotes dropped, leaving GBK.
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // An unknown or illegal charset name stops the search and falls back to
                        // UTF-8.
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String read(InputStream in, Charset cs) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), cs);
    }
}
