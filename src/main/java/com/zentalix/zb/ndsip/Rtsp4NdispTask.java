/*
 * Runs one request-reply exchange with a device over a socket that is already connected. run
 * writes the request text, readReply reads the status line, the headers up to the blank line, then
 * exactly Content-Length body bytes, and the callback receives the result. readLine reads byte by
 * byte so no body bytes are consumed early. Any failure, a non-200 status or a body cut short
 * gives the callback null.
 */
package com.zentalix.zb.ndsip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Sends one NDISP request on a connected socket, reads one reply (status line, headers and a
 * Content-Length body) and hands it to the request's callback: the reply when the status is 200,
 * null otherwise. The socket is closed afterwards.
 */
public class Rtsp4NdispTask implements Runnable {
    /**
     * Used both to encode the request and to decode the reply lines and body.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Supplies the request text and the callback that receives the reply.
     */
    private final RtspReq4Ndisp req;
    /**
     * Connected by the caller; this task closes it.
     */
    private final Socket socket;

    public Rtsp4NdispTask(RtspReq4Ndisp req, Socket socket) {
        this.req = req;
        this.socket = socket;
    }

    @Override
    public void run() {
        RtspRespI resp = null;
        try {
            // Read timeout of 10 s; a device that stops answering raises an exception and the
            // callback gets null.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(req.getReqString().getBytes(UTF8));
            out.flush();
            resp = readReply(socket.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        // The callback runs on the worker thread and also receives null on failure.
        if (req.getCallback() != null) {
            req.getCallback().callback4Rtsp(resp);
        }
    }

    private static RtspRespI readReply(InputStream in) throws IOException {
        String status = readLine(in);
        // The status line must start with RTSP/ and contain a space followed by 200, so RTSP/1.0
        // 200 OK is read on, and RTSP/1.0 404 Not Found or a closed stream gives null.
        if (status == null || !status.startsWith("RTSP/") || !status.contains(" 200")) {
            return null;
        }
        // The reply text is rebuilt with CRLF line ends, whatever ends the device used.
        StringBuilder text = new StringBuilder(status).append("\r\n");
        int length = 0;
        String line;
        // Headers end at the first empty line, or at the end of the stream.
        while ((line = readLine(in)) != null && line.length() > 0) {
            text.append(line).append("\r\n");
            if (line.toLowerCase().startsWith("content-length:")) {
                // The header name is matched without regard to case, and 15 is the length of
                // content-length:, so Content-Length: 42 gives 42; a non-numeric value throws and
                // run hands null to the callback.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Keeps the blank line, so the text has the same layout as a reply on the wire.
        text.append("\r\n");
        // With no Content-Length header, length stays 0 and no body is read.
        byte[] body = new byte[length];
        // A read may return fewer bytes than asked, so this loops until length bytes have arrived.
        for (int n = 0, r; n < length; n += r) {
            // A stream that ends before the whole body has arrived gives null, not a partial
            // reply.
            if ((r = in.read(body, n, length - n)) < 0) {
                return null;
            }
        }
        // The body is read as bytes first because Content-Length counts bytes, and only then
        // decoded.
        final String whole = text.append(new String(body, UTF8)).toString();
        // The reply is just its text; toString returns the rebuilt status line, headers and body.
        return new RtspRespI() {
            @Override
            public String toString() {
                return whole;
            }
        };
    }

    /**
     * Reads one byte at a time, so nothing past the line is taken from the stream, and the body
     * can be read right after the headers.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            // At end of stream, a partial line is returned, and null only when no byte was read.
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            // Every carriage return is dropped, so both CRLF and a bare LF end a line.
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }
}
