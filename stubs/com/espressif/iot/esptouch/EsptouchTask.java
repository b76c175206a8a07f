// Stand-in for the ESP-Touch library: sends "ssid=..&bssid=..&password=..&hidden=0|1" (URL-encoded) by UDP to
// port 18266 of the ESPTOUCH_HOST setting and collects replies "bssid=..&ip=..", one per device.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EsptouchTask {
    static final int PORT = 18266;
    static final long TIMEOUT_MS = 6000;
    private final String message;
    private final String host;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        // The SSID, BSSID and password go out in one plain URL-encoded datagram to a host read
        // from a shared-preference setting, unlike the ESP-Touch library, which encodes them in
        // the lengths of many broadcast and multicast UDP packets.
        message = "ssid=" + enc(apSsid) + "&bssid=" + enc(apBssid) + "&password=" + enc(apPassword)
                + "&hidden=" + (isSsidHidden ? 1 : 0);
        host = context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE)
                .getString("ESPTOUCH_HOST", "255.255.255.255");
    }

    /**
     * Resends every 500 ms until expectCount devices replied (expectCount <= 0: until the timeout).
     * With no reply the list holds one unsuccessful result, cancelled if interrupt() was called.
     */
    public List<IEsptouchResult> executeForResults(int expectCount) {
        Map<String, IEsptouchResult> found = new LinkedHashMap<String, IEsptouchResult>();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            byte[] data = message.getBytes("UTF-8");
            DatagramPacket out = new DatagramPacket(data, data.length, InetAddress.getByName(host), PORT);
            byte[] buf = new byte[512];
            long nextSend = 0;
            while (!cancelled && System.currentTimeMillis() < end && (expectCount <= 0 || found.size() < expectCount)) {
                if (System.currentTimeMillis() >= nextSend) {
                    socket.send(out);
                    nextSend = System.currentTimeMillis() + 500;
                }
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.setSoTimeout(100);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Replies are parsed as "bssid=..&ip=.." text here, whereas devices answering the
                // ESP-Touch library send a short binary packet that holds the station's MAC and IP
                // address as raw bytes.
                Map<String, String> reply = parse(new String(in.getData(), 0, in.getLength(), "UTF-8"));
                String bssid = reply.get("bssid");
                if (bssid != null && !found.containsKey(bssid)) {
                    String ip = reply.get("ip");
                    found.put(bssid, new Result(true, false, bssid,
                            ip == null ? in.getAddress() : InetAddress.getByName(ip)));
                }
            }
        } catch (Exception e) {
            if (!cancelled) {
                e.printStackTrace();
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>(found.values());
        if (results.isEmpty()) {
            results.add(new Result(false, cancelled, null, null));
        }
        return results;
    }

    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String p : text.trim().split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                map.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        public boolean isSuc() {
            return suc;
        }

        public String getBssid() {
            return bssid;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public InetAddress getInetAddress() {
            return address;
        }
    }
}
