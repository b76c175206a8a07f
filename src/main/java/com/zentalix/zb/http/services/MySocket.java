package com.zentalix.zb.http.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One raw HTTP exchange per sendHttpPara(): opens a socket to host:port, writes the text the
 * SocketPara builds for it and returns the whole reply (headers and body), or null on failure.
 * The reply ends at Content-Length, at end of stream or after 10 s of silence.
 */
public class MySocket {
    private final String host;
    private final int port;
    private SocketPara para;

    public MySocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setSendPara(SocketPara para) {
        this.para = para;
    }

    public String sendHttpPara() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(para.setPara(socket).getBytes("UTF-8"));
            socket.getOutputStream().flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int want = -1;
            try {
                for (int n; (want < 0 || reply.size() < want) && (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                    if (want < 0) {
                        want = expectedSize(reply.toString("UTF-8"));
                    }
                }
            } catch (SocketTimeoutException e) {
                if (reply.size() == 0) {
                    return null;
                }
            }
            return reply.size() == 0 ? null : reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Header length plus Content-Length once the headers are complete, else -1. */
    private static int expectedSize(String text) {
        int end = text.indexOf("\r\n\r\n");
        int sep = 4;
        if (end < 0 || (text.indexOf("\n\n") >= 0 && text.indexOf("\n\n") < end)) {
            end = text.indexOf("\n\n");
            sep = 2;
        }
        if (end < 0) {
            return -1;
        }
        for (String line : text.substring(0, end).split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                return end + sep + Integer.parseInt(line.substring(15).trim());
            }
        }
        return Integer.MAX_VALUE;
    }

    public interface SocketPara {
        String setPara(Socket isocket);
    }
}
