// Stands in for the cameras and the alarm box: the cameras' NDISP/RTSP port, a camera access point's web API, the box's ESP-Touch replies.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain Java, JDK only. Services (a port below 0 in start() leaves that service off):
 * <ul>
 * <li>NDISP/RTSP, TCP 127.0.0.1:18554. "NDISP ..." requests with "Command: getparam | setparam?.. |
 * getalarm | setalarm?.." answer with JSON kept per DeviceID. A "PLAY ..." (or DESCRIBE/SETUP/OPTIONS)
 * request makes the connection a player connection; "URL: /ndisp&lt;cmd&gt;" requests on it are PTZ
 * commands, recorded in {@link #ptzCommands()} when their Auth is the PLAY's (else 401). A PLAY whose Auth
 * has no user name is refused (401).
 * Replies: "RTSP/1.0 200 OK", CSeq, Content-Length, body.</li>
 * <li>Camera access point, HTTP on port 80 of the bind address: GET /cgi/wlan?action=list,
 * POST /cgi-bin/setparam.cgi (WLAN_SSID, WLAN_WPAPSKKey kept), POST /onvif/services (SystemReboot counted).</li>
 * <li>Alarm box provisioning, UDP 127.0.0.1:18266: takes "ssid=..&amp;bssid=..&amp;password=..&amp;hidden=.."
 * (URL-encoded), keeps it and, when the ssid is not empty, answers the sender "bssid=18fe34a1b2c3&amp;ip=127.0.0.1".</li>
 * </ul>
 * Run alone: {@code java -cp target/classes standin.DeviceStandIn [apBindAddress]}.
 */
public class DeviceStandIn {
    public static final int NDISP_PORT = 18554;
    public static final int AP_PORT = 80;
    public static final int ESPTOUCH_PORT = 18266;
    public static final String BOX_BSSID = "18fe34a1b2c3";
    static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    static final String WIFI_LIST = "[{\"ssid\":\"HomeNet\",\"channel\":6,\"signal\":-48,\"auth\":\"WPA2PSK\"},"
            + "{\"ssid\":\"Office-2G\",\"channel\":1,\"signal\":-67,\"auth\":\"WPA2PSK\"},"
            + "{\"ssid\":\"Guest\",\"channel\":11,\"signal\":-80,\"auth\":\"OPEN\"}]";
    static final String REBOOT_REPLY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\">"
            + "<soap:Body><tds:SystemRebootResponse><tds:Message>Rebooting</tds:Message>"
            + "</tds:SystemRebootResponse></soap:Body></soap:Envelope>";

    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> transports = new CopyOnWriteArrayList<String>();
    private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
    private final List<Thread> acceptors = new CopyOnWriteArrayList<Thread>();
    private volatile boolean running;
    private volatile String apSsid, apPassword, espSsid, espPassword;
    private volatile int apReboots;

    /** Starts all three services on their usual ports, the access point on 127.0.0.1. */
    public void start() throws IOException {
        start("127.0.0.1", NDISP_PORT, AP_PORT, ESPTOUCH_PORT);
    }

    public synchronized void start(String apBindAddress, int ndispPort, int apPort, int esptouchPort) throws IOException {
        running = true;
        try {
            if (ndispPort >= 0) {
                listen(new InetSocketAddress("127.0.0.1", ndispPort), "ndisp", this::ndisp);
            }
            if (apPort >= 0) {
                listen(new InetSocketAddress(apBindAddress, apPort), "ap", this::ap);
            }
            if (esptouchPort >= 0) {
                udp(new DatagramSocket(esptouchPort, InetAddress.getByName("127.0.0.1")));
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        running = false;
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
        open.clear();
        // a socket closed while accept() or receive() blocks is released only when that thread ends
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
            }
        }
        acceptors.clear();
    }

    /** PTZ commands received on player connections, oldest first (a copy). */
    public List<String> ptzCommands() {
        synchronized (ptz) {
            return new ArrayList<String>(ptz);
        }
    }

    /** Transport headers of the player requests (PLAY...), oldest first. */
    public List<String> playTransports() {
        return new ArrayList<String>(transports);
    }

    /** What getalarm would answer for this device now. */
    public synchronized String alarmJson(String deviceId) {
        return device(deviceId).alarmJson();
    }

    /** The network the access point was told to join (WLAN_SSID) and its password, or null. */
    public String apSsid() { return apSsid; }
    public String apPassword() { return apPassword; }
    /** SystemReboot requests received. */
    public int apReboots() { return apReboots; }
    /** The last provisioning datagram's SSID and password, or null. */
    public String espSsid() { return espSsid; }
    public String espPassword() { return espPassword; }

    public static void main(String[] args) throws Exception {
        String bind = args.length > 0 ? args[0] : "127.0.0.1";
        new DeviceStandIn().start(bind, NDISP_PORT, AP_PORT, ESPTOUCH_PORT);
        System.out.println("DeviceStandIn: NDISP/RTSP tcp 127.0.0.1:" + NDISP_PORT + ", access point http://" + bind + ":"
                + AP_PORT + "/, ESP-Touch udp 127.0.0.1:" + ESPTOUCH_PORT);
        Thread.currentThread().join();
    }

    // ---- NDISP / RTSP

    private void ndisp(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        boolean player = false;
        String playAuth = null;
        Map<String, String> h;
        while ((h = readHead(in)) != null) {
            readBody(in, h);
            String line = h.get("");
            String method = line.split(" ")[0];
            String cseq = h.containsKey("cseq") ? h.get("cseq") : "0";
            if (method.equals("PLAY") && noUser(h.get("auth"))) {
                rtspReply(out, cseq, 401, ""); // a camera lets no one play without a user name
            } else if (method.equals("PLAY") || method.equals("DESCRIBE") || method.equals("SETUP") || method.equals("OPTIONS")) {
                player = true;
                playAuth = h.get("auth");
                System.out.println("RTSP " + line);
                transports.add(String.valueOf(h.get("transport")));
                rtspReply(out, cseq, 200, "");
            } else if (method.equals("TEARDOWN")) {
                rtspReply(out, cseq, 200, "");
                return;
            } else if (method.equals("NDISP") && h.containsKey("url")) {
                String url = h.get("url");
                String cmd = url.startsWith("/ndisp&") ? url.substring(7) : url;
                boolean authorized = player && String.valueOf(playAuth).equals(h.get("auth"));
                if (authorized) {
                    ptz.add(cmd);
                    System.out.println("PTZ " + h.get("deviceid") + " " + cmd + " -> " + ptzCommands());
                }
                rtspReply(out, cseq, !player ? 455 : authorized ? 200 : 401, "");
            } else if (method.equals("NDISP") && h.containsKey("command")) {
                String body;
                try {
                    body = command(h.get("deviceid"), h.get("command"));
                } catch (RuntimeException e) {
                    body = null;
                }
                System.out.println("NDISP " + h.get("deviceid") + " " + h.get("command") + (body == null ? " -> 400" : ""));
                rtspReply(out, cseq, body == null ? 400 : 200, body == null ? "" : body);
            } else {
                rtspReply(out, cseq, 501, "");
            }
        }
    }

    private static boolean noUser(String auth) {
        String user = new String(Base64.getDecoder().decode(String.valueOf(auth).trim()), StandardCharsets.UTF_8).split(":", -1)[0];
        return user.isEmpty() || user.equals("null");
    }

    private synchronized String command(String deviceId, String command) throws IOException {
        Device d = device(deviceId);
        int q = command.indexOf('?');
        String name = q < 0 ? command : command.substring(0, q);
        Map<String, String> p = query(q < 0 ? "" : command.substring(q + 1));
        if (name.equals("getparam")) {
            return d.paramJson();
        } else if (name.equals("setparam")) {
            d.set(p);
            return d.paramJson();
        } else if (name.equals("getalarm")) {
            return d.alarmJson();
        } else if (name.equals("setalarm")) {
            for (int i = 0; i < DAYS.length; i++) {
                String v = p.get(DAYS[i]);
                if (v != null && v.matches("[01]{24}")) {
                    d.week[i] = v;
                }
            }
            return d.alarmJson();
        }
        return null;
    }

    private Device device(String deviceId) {
        String key = deviceId == null ? "" : deviceId;
        Device d = devices.get(key);
        if (d == null) {
            devices.put(key, d = new Device());
        }
        return d;
    }

    private static void rtspReply(OutputStream out, String cseq, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 455 ? "Method Not Valid in This State"
                : code == 401 ? "Unauthorized" : "Not Implemented";
        out.write(("RTSP/1.0 " + code + " " + reason + "\r\nCSeq: " + cseq + "\r\nContent-Length: " + b.length + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(b);
        out.flush();
    }

    /** One camera's alarm settings; switches and actions are "on" or "off". */
    static class Device {
        final Map<String, String> md = map("switch", "on");
        final Map<String, String> mdAction = actions("on", "off", "off", "on", "off", "off");
        final Map<String, String> io = map("flag", "1", "interval", "10", "switch", "off");
        final Map<String, String> ioAction = actions("off", "off", "off", "off", "off", "off");
        final Map<String, String> sensorIo = map("switch", "off");
        final Map<String, String> sensorIoAction = actions("off", "off", "off", "off", "off", "off");
        final String[] week = new String[7];

        Device() {
            for (int i = 0; i < 7; i++) {
                week[i] = i == 0 || i == 6 ? "000000000000000000000000" : "000000001111111111000000";
            }
        }

        void set(Map<String, String> p) {
            if (p.containsKey("mdswitch")) {
                md.put("switch", onOff(p.get("mdswitch")));
                String s = p.get("sensitivity");
                if (s != null && !s.equals("null")) {
                    md.put("sensitivity", s);
                }
                setActions(mdAction, p.get("mdaction"));
            }
            if (p.containsKey("io_switch")) {
                io.put("switch", onOff(p.get("io_switch")));
                io.put("flag", "1".equals(p.get("io_flag")) ? "1" : "0");
                String interval = p.get("io_interval");
                if (interval != null && interval.trim().matches("\\d{1,6}")) {
                    io.put("interval", interval.trim());
                }
                setActions(ioAction, p.get("io_action"));
            }
            if (p.containsKey("sensor_io_switch")) {
                sensorIo.put("switch", onOff(p.get("sensor_io_switch")));
                setActions(sensorIoAction, p.get("sensor_io_action"));
            }
        }

        String paramJson() {
            return "{\"MD\":" + json(md, mdAction) + ",\"IO\":" + json(io, ioAction) + ",\"SensorIO\":"
                    + json(sensorIo, sensorIoAction) + "}";
        }

        String alarmJson() {
            StringBuilder sb = new StringBuilder("{\"Schedule\":{\"WeekTime\":[");
            for (int i = 0; i < 7; i++) {
                sb.append(i == 0 ? "" : ",").append("{\"Day\":\"").append(DAYS[i]).append("\",\"Value\":\"")
                        .append(week[i]).append("\"}");
            }
            return sb.append("]}}").toString();
        }

        private static void setActions(Map<String, String> action, String encoded) {
            if (encoded == null) {
                return;
            }
            try {
                for (Map.Entry<String, String> e : query(encoded).entrySet()) {
                    if (action.containsKey(e.getKey())) {
                        action.put(e.getKey(), onOff(e.getValue()));
                    }
                }
            } catch (IOException e) {
            }
        }

        private static String onOff(String v) {
            return "on".equals(v) ? "on" : "off";
        }

        private static Map<String, String> actions(String... v) {
            return map("emailsnap", v[0], "ftpsnap", v[1], "ftprec", v[2], "sdrec", v[3], "relay", v[4], "ptz", v[5]);
        }

        private static Map<String, String> map(String... kv) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            for (int i = 0; i < kv.length; i += 2) {
                m.put(kv[i], kv[i + 1]);
            }
            return m;
        }

        private static String json(Map<String, String> fields, Map<String, String> action) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                sb.append(value(e.getKey(), e.getValue())).append(',');
            }
            sb.append("\"action\":{");
            String sep = "";
            for (Map.Entry<String, String> e : action.entrySet()) {
                sb.append(sep).append(value(e.getKey(), e.getValue()));
                sep = ",";
            }
            return sb.append("}}").toString();
        }

        private static String value(String key, String v) {
            String text = v.matches("-?\\d{1,9}") ? v : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            return "\"" + key + "\":" + text;
        }
    }

    // ---- camera access point (HTTP)

    private void ap(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        Map<String, String> h = readHead(in);
        if (h == null) {
            return;
        }
        String body = new String(readBody(in, h), StandardCharsets.UTF_8);
        String[] line = h.get("").split(" ");
        String method = line[0], path = line.length > 1 ? line[1] : "";
        System.out.println("AP " + method + " " + path);
        int code = 200;
        String type = "application/json", text;
        if (method.equals("GET") && path.startsWith("/cgi/wlan") && path.contains("action=list")) {
            text = WIFI_LIST;
        } else if (method.equals("POST") && path.equals("/cgi-bin/setparam.cgi")) {
            Map<String, String> form = query(body.trim());
            apSsid = form.get("WLAN_SSID");
            apPassword = form.get("WLAN_WPAPSKKey");
            System.out.println("AP joins " + apSsid);
            text = "{\"result\":\"ok\"}";
        } else if (method.equals("POST") && path.equals("/onvif/services") && body.contains("SystemReboot")) {
            apReboots++;
            type = "application/soap+xml; charset=utf-8";
            text = REBOOT_REPLY;
        } else {
            code = 404;
            type = "text/plain";
            text = "not found";
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(b);
        out.flush();
        s.shutdownOutput();
        try {
            while (in.read() >= 0) {
                // drain what the client still sends (the app ends its bodies with an extra blank line)
            }
        } catch (IOException e) {
        }
    }

    // ---- alarm box provisioning (UDP)

    private void udp(final DatagramSocket socket) {
        open.add(socket);
        acceptors.add(thread("esptouch", () -> {
            byte[] buf = new byte[1024];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                    Map<String, String> m = query(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim());
                    if (m.get("ssid") == null || m.get("ssid").isEmpty()) {
                        System.out.println("ESP-Touch: no ssid from " + p.getSocketAddress());
                        continue;
                    }
                    if (!m.get("ssid").equals(espSsid) || !String.valueOf(m.get("password")).equals(espPassword)) {
                        System.out.println("ESP-Touch ssid " + m.get("ssid") + " from " + p.getSocketAddress());
                    }
                    espPassword = m.get("password");
                    espSsid = m.get("ssid");
                    // The reply is the text "bssid=..&ip=..", which matches what EsptouchTask
                    // parses, whereas a real ESP-Touch device answers with a short binary packet
                    // that holds its MAC and IP address as raw bytes.
                    byte[] reply = ("bssid=" + BOX_BSSID + "&ip=127.0.0.1").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                } catch (IOException | RuntimeException e) {
                    if (!running || socket.isClosed()) {
                        return;
                    }
                    System.out.println("ESP-Touch: " + e);
                }
            }
        }));
    }

    // ---- plumbing

    interface Conn {
        void handle(Socket s) throws IOException;
    }

    private void listen(InetSocketAddress address, String name, final Conn conn) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        open.add(server);
        server.bind(address);
        acceptors.add(thread(name, () -> {
            while (running) {
                final Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                open.add(s);
                thread(name + "-conn", () -> {
                    try {
                        conn.handle(s);
                    } catch (IOException e) {
                        // peer went away
                    } finally {
                        open.remove(s);
                        try {
                            s.close();
                        } catch (IOException e) {
                        }
                    }
                });
            }
        }));
    }

    private static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, "standin-" + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Request line under "", then headers with lower-case names; null at end of stream. */
    static Map<String, String> readHead(InputStream in) throws IOException {
        String line;
        do {
            if ((line = readLine(in)) == null) {
                return null;
            }
        } while (line.isEmpty());
        Map<String, String> h = new HashMap<String, String>();
        h.put("", line);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                h.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return h;
    }

    static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        int n = h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0;
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return b;
    }

    /** A line without its "\r\n" or "\n"; null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** a=1&amp;b=x%20y into an ordered map, values URL-decoded. */
    static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String p : q.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                m.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }
}
