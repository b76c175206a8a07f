/*
 * Turns a camera's stream URL and settings into an NDISP request and sends PTZ commands over an
 * already open socket. The URL parser fills host, port, device id, channel and device address, and
 * the DataSource overload adds the camera's credentials and ids on top. The zoom methods set a
 * command on the request and pass it to ptzCtrl, which hands the text to a single background
 * thread.
 */
package com.zentalix.zb.device.control;

import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds NDISP requests from device URLs (rtsp://rtspIp:rtspPort/deviceid/ch?ip=deviceIp&port=devicePort)
 * and writes PTZ commands on the player's RTSP socket. Each PTZ command is followed by "stop"
 * STOP_DELAY_MS later; writes run in order on one worker thread, never on the caller's.
 */
public class ControlUtil {
    public static boolean usePtzRtsp;
    public static boolean enablePtz;
    /**
     * Also the gap between commands: the worker sleeps this long, so two quick calls go out as
     * cmd, stop, cmd, stop about 500 ms apart.
     */
    static final long STOP_DELAY_MS = 500;
    /**
     * A daemon thread, so a pending command never keeps the process from exiting; having one
     * thread keeps the write order.
     */
    private static final ExecutorService PTZ_WRITER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ptz-writer");
            t.setDaemon(true);
            return t;
        }
    });

    public static RtspReq4Ndisp getRtspReq4Ndisp(String rtspUrl) {
        RtspReq4Ndisp req = new RtspReq4Ndisp();
        int start = rtspUrl.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int q = rtspUrl.indexOf('?', start);
        String[] path = (q < 0 ? rtspUrl.substring(start) : rtspUrl.substring(start, q)).split("/");
        int colon = path[0].lastIndexOf(':');
        req.setRtspIp(colon < 0 ? path[0] : path[0].substring(0, colon));
        // A non-numeric port or channel throws NumberFormatException to the caller.
        req.setRtspPort(colon < 0 ? 554 : Integer.parseInt(path[0].substring(colon + 1)));
        req.setDeviceId(path.length > 1 ? path[1] : null);
        req.setDeviceCh(path.length > 2 ? Integer.parseInt(path[2]) : 0);
        // The device address defaults to the RTSP one and is replaced only by ip= or port= in the
        // query.
        req.setDeviceIp(req.getRtspIp());
        req.setDevicePort(req.getRtspPort());
        if (q >= 0) {
            for (String p : rtspUrl.substring(q + 1).split("&")) {
                if (p.startsWith("ip=")) {
                    req.setDeviceIp(p.substring(3));
                } else if (p.startsWith("port=")) {
                    req.setDevicePort(Integer.parseInt(p.substring(5)));
                }
            }
        }
        return req;
    }

    public static RtspReq4Ndisp getRtspReq4Ndisp(DataSource ds) {
        RtspReq4Ndisp req = getRtspReq4Ndisp(ds.getRtspUrl());
        // The DataSource channel overrides the one parsed from the URL path.
        req.setDeviceCh(ds.getCh());
        req.setTutk_uid(ds.getTutk_uid());
        req.setDeviceCpuType(ds.getCpuType());
        req.setIpcammac(ds.getIpcammac());
        req.setConntype(ds.getConntype());
        req.setAuthocode(ds.getAuthocode());
        req.setDeviceUsername(ds.getUsername());
        req.setDevicePwd(ds.getPassword());
        return req;
    }

    /** Sends req's command, then "stop". No-op for a null socket or when PTZ is not enabled. */
    public static void ptzCtrl(final RtspReq4Ndisp req, final Socket socket) {
        if (socket == null || !enablePtz) {
            return;
        }
        // Both texts are fixed here on the caller's thread, so changing req later, as zoomIn does,
        // leaves queued commands untouched.
        final String cmd = req.getReqString();
        final String stop = req.convertToStopCmd().getReqString();
        PTZ_WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(socket, cmd);
                    Thread.sleep(STOP_DELAY_MS);
                    write(socket, stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void zoomIn(RtspReq4Ndisp req, Socket socket) {
        req.setNdispCmd("zapr");
        ptzCtrl(req, socket);
    }

    public static void zoomOut(RtspReq4Ndisp req, Socket socket) {
        req.setNdispCmd("zspr");
        ptzCtrl(req, socket);
    }

    private static void write(Socket socket, String text) throws Exception {
        // Locks the socket so these bytes are not interleaved with other writes that hold the same
        // lock.
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes(Charset.forName("UTF-8")));
            out.flush();
        }
    }
}
