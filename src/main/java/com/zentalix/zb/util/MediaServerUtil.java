package com.zentalix.zb.util;

public class MediaServerUtil {
    /**
     * Puts ip:port in place of the host:port of an rtsp:// url; port 0 keeps the url's port.
     * rtsp://a:1/DEV/1?x=y with 10.0.0.1, 2 gives rtsp://10.0.0.1:2/DEV/1?x=y.
     */
    public static String replaceIpPortForRtsp(String rtspUrl, String ip, int port) {
        int start = rtspUrl.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = rtspUrl.indexOf('/', start);
        if (end < 0) {
            end = rtspUrl.length();
        }
        String hostPort = rtspUrl.substring(start, end);
        int colon = hostPort.lastIndexOf(':');
        String keptPort = colon < 0 ? null : hostPort.substring(colon + 1);
        String newHostPort = ip + (port != 0 ? ":" + port : keptPort != null ? ":" + keptPort : "");
        return rtspUrl.substring(0, start) + newHostPort + rtspUrl.substring(end);
    }
}
