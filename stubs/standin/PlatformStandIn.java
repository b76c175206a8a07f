// Stand-in for the video-surveillance platform: an HTTP server answering the app's XML commands from a seed file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PlatformStandIn {
    /** A record: wire fields (String or List of Rec) plus seed attributes that never go on the wire. */
    static class Rec {
        final String kind;
        final Map<String, Object> f = new LinkedHashMap<>();
        final Map<String, String> a = new HashMap<>();
        Rec(String kind) { this.kind = kind; }
        String s(String k) {
            Object v = f.get(k);
            return v instanceof String ? (String) v : a.containsKey(k) ? a.get(k) : "";
        }
        @SuppressWarnings("unchecked")
        List<Rec> list(String k) { return (List<Rec>) f.computeIfAbsent(k, x -> new ArrayList<Rec>()); }
        Rec put(String k, Object v) { f.put(k, v); return this; }
        Rec copy() { Rec r = new Rec(kind); r.f.putAll(f); r.a.putAll(a); return r; }
    }

    static class Out {
        int status = 200;
        String msg = "成功";
        final List<Rec> recs = new ArrayList<>();
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, Map<String, List<Rec>>> stores = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private PlatformStandIn(int port, String seedPath) throws Exception {
        base = "http://127.0.0.1:" + port;
        loadSeed(seedPath);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[platform] listening on " + base + " seed " + seedPath);
    }

    public static PlatformStandIn start(int port, String seedPath) {
        try {
            return new PlatformStandIn(port, seedPath);
        } catch (Exception e) {
            throw new IllegalStateException("platform stand-in failed to start", e);
        }
    }

    public void stop() { server.stop(0); }

    /** The last code sent to an account, phone number or e-mail address (null if none). */
    public String lastCode(String account) { return codes.get(account); }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? args[1] : "stubs/standin/platform-seed.xml");
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(String path) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
        Map<String, String> shares = new HashMap<>();
        for (Element e : children(root)) {
            String name = e.getTagName().equals("shared") ? "" : e.getAttribute("name");
            Map<String, List<Rec>> st = new HashMap<>();
            stores.put(name, st);
            if (e.hasAttribute("password")) passwords.put(name, e.getAttribute("password"));
            if (e.hasAttribute("shares")) shares.put(name, e.getAttribute("shares"));
            for (Element r : children(e)) st.computeIfAbsent(r.getTagName(), k -> new ArrayList<>()).add(toRec(r));
        }
        for (Map.Entry<String, String> s : shares.entrySet()) stores.put(s.getKey(), stores.get(s.getValue()));
    }

    private Rec toRec(Element e) {
        Rec r = new Rec(e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node at = e.getAttributes().item(i);
            r.a.put(at.getNodeName(), at.getNodeValue());
        }
        for (Element c : children(e)) {
            List<Element> items = children(c);
            if (items.isEmpty()) r.put(c.getTagName(), c.getTextContent().trim().replace("${base}", base));
            else for (Element item : items) r.list(c.getTagName()).add(toRec(item));
        }
        return r;
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.startsWith("/files/")) serveFile(ex, path.substring(7));
                else if (path.startsWith("/pay")) send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\">"
                        + "<title>订单状态</title></head><body><h3>订单未支付</h3><p>unpaid</p></body></html>").getBytes(StandardCharsets.UTF_8));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String func = "", token = "";
            Map<String, String> q = new LinkedHashMap<>();
            Out out;
            try {
                Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(body))).getDocumentElement();
                func = req.getAttribute("func");
                token = req.getAttribute("token");
                for (Element c : children(req)) q.put(c.getTagName(), c.getTextContent().trim());
                System.out.println("[platform] " + func + " token=" + token + " " + q);
                synchronized (this) {
                    out = dispatch(func, token, q);
                }
            } catch (org.xml.sax.SAXException e) {
                out = err(400, "请求格式错误");
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = err(500, "服务器内部错误");
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response func=\"")
                    .append(esc(func)).append("\" status=\"").append(out.status).append("\" message=\"").append(esc(out.msg)).append("\">\n");
            for (Rec r : out.recs) write(sb.append("  "), r).append('\n');
            sb.append("</response>\n");
            send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static StringBuilder write(StringBuilder sb, Rec r) {
        sb.append('<').append(r.kind).append('>');
        for (Map.Entry<String, Object> e : r.f.entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            if (e.getValue() instanceof String) sb.append(esc((String) e.getValue()));
            else for (Rec c : r.list(e.getKey())) write(sb, c);
            sb.append("</").append(e.getKey()).append('>');
        }
        return sb.append("</").append(r.kind).append('>');
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Files under /files/: a generated picture for .jpg/.png, a tiny mp4 byte file for .mp4, an empty file for a name starting "empty" (a failed upload). */
    private static void serveFile(HttpExchange ex, String name) throws Exception {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (name.startsWith("empty")) {
            send(ex, 200, "image/jpeg", new byte[0]);
        } else if (ext.equals("mp4")) {
            byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    0, 0, 0, 8, 'f', 'r', 'e', 'e', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
            send(ex, 200, "video/mp4", mp4);
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillRect(40, 30, 80, 60);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("png") ? "png" : "jpg", bo);
            send(ex, 200, ext.equals("png") ? "image/png" : "image/jpeg", bo.toByteArray());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- commands

    private static Out ok(String msg, List<Rec> recs) {
        Out o = new Out();
        o.msg = msg;
        o.recs.addAll(recs);
        return o;
    }

    private static Out ok(Rec... recs) {
        Out o = new Out();
        for (Rec r : recs) o.recs.add(r);
        return o;
    }

    private static Out err(int status, String msg) {
        Out o = new Out();
        o.status = status;
        o.msg = msg;
        return o;
    }

    private static Rec rec(String kind, String... kv) {
        Rec r = new Rec(kind);
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    private List<Rec> all(String account, String kind) {
        return stores.get(account).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** First record whose fields/attributes equal the given key/value pairs (null if none). */
    private static Rec find(List<Rec> l, String... kv) {
        List<Rec> m = where(l, kv);
        return m.isEmpty() ? null : m.get(0);
    }

    private static List<Rec> where(List<Rec> l, String... kv) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : l) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) m &= r.s(kv[i]).equals(kv[i + 1]);
            if (m) out.add(r);
        }
        return out;
    }

    /** A value within [from, to]; a date-only bound covers its whole day; empty bounds are open. */
    private static boolean inRange(String v, String from, String to) {
        return (empty(from) || v.compareTo(from) >= 0)
                && (empty(to) || v.substring(0, Math.min(v.length(), to.length())).compareTo(to) <= 0);
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    private static List<Rec> page(List<Rec> l, String pageNo, String pageSize) {
        int size = num(pageSize, 10), from = (Math.max(1, num(pageNo, 1)) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private Out newCode(String key, Rec reply) {
        if (empty(key)) return err(500, "号码不能为空");
        String code = codes.computeIfAbsent(key, k -> String.format("%06d", random.nextInt(1000000)));
        System.out.println("[platform] code for " + key + ": " + code);
        return reply == null ? ok() : ok(reply);
    }

    private boolean codeOk(String key, String code) { return key != null && code != null && code.equals(codes.get(key)); }

    private String tokenFor(String account) {
        for (Map.Entry<String, String> t : tokens.entrySet()) if (t.getValue().equals(account)) return t.getKey();
        String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        tokens.put(t, account);
        return t;
    }

    private static Rec withAccount(Rec r, String account) { return r.copy().put("account", account); }

    private Out dispatch(String func, String token, Map<String, String> q) {
        String acct = tokens.get(token);
        switch (func) {
            case "login": {
                String u = q.get("username");
                if (u == null || !passwords.containsKey(u) || !passwords.get(u).equals(q.get("password"))) return err(500, "用户名或密码错误");
                return ok(rec("LoginResp", "token", tokenFor(u)));
            }
            case "validcode": return newCode(q.get("account"), null);
            case "nonBusinessUsersReqCheckcode": return newCode(q.get("userNumber"), null);
            case "validcodelogin": {
                String u = q.get("account");
                if (!passwords.containsKey(u)) return err(500, "用户不存在");
                if (!codeOk(u, q.get("validcode"))) return err(403, "验证码错误");
                return ok(rec("ValidcodeloginResp", "password", passwords.get(u), "token", tokenFor(u)));
            }
            case "syreguser": {
                String u = q.get("username");
                if (empty(u) || empty(q.get("regPwd"))) return err(500, "用户名和密码不能为空");
                if (!codeOk(u, q.get("validcode"))) return err(403, "验证码错误");
                if (passwords.containsKey(u)) return passwords.get(u).equals(q.get("regPwd")) ? ok() : err(500, "该用户已注册");
                passwords.put(u, q.get("regPwd"));
                stores.put(u, new HashMap<>());
                all(u, "UserInfoResp").add(rec("UserInfoResp", "cash_balance", "0.00", "grant_balance", "0.00", "isautopayment", "0",
                        "istopaccount", "1", "deviceAlertControl", "1", "isptz", "1"));
                all(u, "AccountUserResp").add(rec("AccountUserResp", "value", "0.00"));
                Out o = ok();
                o.msg = "注册成功";
                return o;
            }
            case "findpwdv2": {
                String u = q.get("account");
                if (!passwords.containsKey(u)) return err(500, "用户不存在");
                if (!codeOk(u, q.get("validcode"))) return err(403, "验证码错误");
                if (empty(q.get("newpassword"))) return err(500, "新密码不能为空");
                passwords.put(u, q.get("newpassword"));
                return ok();
            }
            case "addSafeEvent": {
                String u = empty(q.get("account")) ? acct : q.get("account");
                if (u == null || !stores.containsKey(u)) return err(500, "用户不存在");
                List<Rec> l = all(u, "GetSafeEventResp");
                if (find(l, "account", u, "operaDesc", q.get("operaDesc"), "operaTime", q.get("operaTime")) == null)
                    l.add(rec("GetSafeEventResp", "account", u, "operaDesc", q.get("operaDesc"),
                            "safeLevel", q.get("safeLevel"), "operaTime", q.get("operaTime")));
                return ok();
            }
            case "getbaseinfo": {
                Rec r = find(all("", "GetbaseinfoResp"), "appid", q.get("appid"));
                return r == null ? err(404, "应用不存在或已停用") : ok(r);
            }
            case "reportactiveuser": {
                Rec r = new Rec("Reportactiveuser");
                r.f.putAll(q);
                all("", "Reportactiveuser").add(r);
                return ok();
            }
        }
        if (acct == null) return err(401, "登录已失效，请重新登录");
        return userCommand(func, acct, q);
    }

    private Out userCommand(String func, String acct, Map<String, String> q) {
        switch (func) {
            case "editpwd": {
                String u = empty(q.get("account")) ? acct : q.get("account");
                if (!u.equals(acct)) return err(500, "无权修改该账号");
                String pw = new String(Base64.getDecoder().decode(q.get("newpassword").trim()), StandardCharsets.UTF_8);
                if (pw.isEmpty()) return err(500, "新密码不能为空");
                passwords.put(u, pw);
                return ok();
            }
            case "userinfo": return ok(userInfo(acct));
            case "accountuser": {
                List<Rec> l = all(acct, "AccountUserResp");
                return ok(l.isEmpty() ? rec("AccountUserResp", "value", userInfo(acct).s("cash_balance")) : l.get(0));
            }
            case "setautopayment":
                userInfo(acct).put("isautopayment", "1".equals(q.get("isautopayment")) ? "1" : "0");
                return ok();
            case "accountlist": return ok("成功", all(acct, "AccountListResp"));
            case "wzfproductlist": return ok("成功", all("", "WzfProductlistResp"));
            case "mediaserverList": return ok("成功", all("", "MediaServerlistResp"));
            case "grouplist":
            case "devicelist": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : all(acct, func.equals("grouplist") ? "GrouplistResp" : "DevicelistResp")) l.add(withAccount(r, acct));
                if (func.equals("devicelist")) l.sort((x, y) -> num(x.s("orderno"), 0) - num(y.s("orderno"), 0));
                return ok("成功", l);
            }
            case "updatedevice": {
                Rec d = find(all(acct, "DevicelistResp"), "deviceid", q.get("deviceid"));
                if (d == null) return err(404, "设备不存在");
                if (!empty(q.get("devicename"))) d.put("name", q.get("devicename"));
                if (!empty(q.get("orderno"))) d.put("orderno", String.valueOf(num(q.get("orderno"), 0)));
                return ok(rec("Resp", "info", "修改成功"));
            }
            case "addDevice": {
                String id = q.get("deviceid");
                if (empty(id)) return err(500, "设备编号不能为空");
                for (Map.Entry<String, Map<String, List<Rec>>> s : stores.entrySet())
                    if (s.getValue() != stores.get(acct) && find(s.getValue().getOrDefault("DevicelistResp", new ArrayList<>()), "deviceid", id) != null)
                        return err(500, "设备已被其他账号绑定");
                List<Rec> l = all(acct, "DevicelistResp");
                if (find(l, "deviceid", id) == null) {
                    String ch = empty(q.get("ch")) ? "1" : q.get("ch");
                    l.add(rec("DevicelistResp", "deviceid", id, "name", empty(q.get("devicename")) ? id : q.get("devicename"),
                            "groupid", q.get("groupid"), "status", "1", "isonline", "1", "orderno", String.valueOf(l.size() + 1),
                            "ch", ch, "seqid", id, "url", "rtsp://127.0.0.1:18554/" + id + "/" + ch + "?ip=127.0.0.1&port=18554",
                            "tutk_uid", "", "type", "", "conntype", "0", "device_username", "admin", "device_password", "admin",
                            "ipcammac", String.format("%012x", id.hashCode() & 0xffffffffL), "authocode", ""));
                }
                return ok(rec("Resp", "info", "添加成功"));
            }
            case "getHistoryAlert": {
                List<Rec> l = new ArrayList<>();
                int count = num(q.get("count"), 0);
                for (Rec r : all(acct, "HistoryAlertResp"))
                    if ((empty(q.get("deviceid")) || r.s("deviceid").equals(q.get("deviceid"))) && inRange(r.s("stime"), q.get("sdate"), q.get("edate"))
                            && (count <= 0 || l.size() < count)) l.add(r);
                return ok("成功", l);
            }
            case "getFtpFile": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : where(all(acct, "GetFtpFileResp"), "alertmodel", String.valueOf(num(q.get("alertmodel"), 0))))
                    if ((empty(q.get("deviceid")) || r.s("deviceid").equals(q.get("deviceid"))) && inRange(r.s("starttime"), q.get("starttime"), q.get("endtime")))
                        l.add(r);
                return ok("成功", page(l, q.get("pageno"), q.get("pagesize")));
            }
            case "deviceAlertinfo": {
                Rec r = find(all(acct, "DeviceAlertinfoResp"), "deviceid", q.get("deviceid"), "alerttype", q.get("alerttype"));
                return ok(r != null ? r : rec("DeviceAlertinfoResp", "push", "0", "wechat", "0", "mobile", "", "email", ""));
            }
            case "setDeviceAlertinfo": {
                if (find(all(acct, "DevicelistResp"), "deviceid", q.get("deviceid")) == null) return err(404, "设备不存在");
                List<Rec> l = all(acct, "DeviceAlertinfoResp");
                Rec r = find(l, "deviceid", q.get("deviceid"), "alerttype", q.get("alerttype"));
                if (r == null) {
                    l.add(r = new Rec("DeviceAlertinfoResp"));
                    r.a.put("deviceid", q.get("deviceid"));
                    r.a.put("alerttype", q.get("alerttype"));
                }
                for (String k : new String[]{"push", "wechat", "mobile", "email"}) r.put(k, q.getOrDefault(k, ""));
                return ok();
            }
            case "getBlindMobile": return ok("成功", all(acct, "GetBlindMobileResp"));
            case "getBlindEmail": return ok("成功", all(acct, "GetBlindEmailResp"));
            case "noblindValidcode": return newCode(q.get("phonenumber"), rec("Resp", "info", "验证码已发送"));
            case "getEmailValidcode": return newCode(q.get("email"), rec("Resp", "info", "验证码已发送到邮箱"));
            case "addBlindMobile":
            case "addBlindEmail": {
                String k = func.equals("addBlindMobile") ? "mobile" : "email", v = q.get(k);
                String kind = k.equals("mobile") ? "GetBlindMobileResp" : "GetBlindEmailResp";
                if (!codeOk(v, q.get("validcode"))) return err(403, "验证码错误");
                if (find(all(acct, kind), k, v) == null) all(acct, kind).add(rec(kind, k, v));
                return ok();
            }
            case "delBlindMobile":
            case "delBlindEmail": {
                String k = func.equals("delBlindMobile") ? "mobile" : "email";
                all(acct, k.equals("mobile") ? "GetBlindMobileResp" : "GetBlindEmailResp").removeIf(r -> r.s(k).equals(q.get(k)));
                return ok(rec("Resp", "info", "删除成功"));
            }
            case "get_safe_event_setting": return ok("成功", all(acct, "GetSafeEventSettingResp"));
            case "safe_event_setting": {
                List<Rec> l = all(acct, "GetSafeEventSettingResp");
                l.clear();
                l.add(rec("GetSafeEventSettingResp", "safeLevel", String.valueOf(num(q.get("safelevel"), 0)),
                        "email_notify", String.valueOf(num(q.get("emailnotify"), 0)), "sms_notify", String.valueOf(num(q.get("smsnotify"), 0)),
                        "push_notify", String.valueOf(num(q.get("pushnotify"), 0)), "wechat_notify", String.valueOf(num(q.get("wechatnotify"), 0))));
                return ok();
            }
            case "getSafeEvent": return safeEvents(acct, q);
        }
        if (func.startsWith("alterbox")) return alarmBox(func, acct, q);
        return err(404, "未知命令 " + func);
    }

    private Rec userInfo(String acct) {
        List<Rec> l = all(acct, "UserInfoResp");
        if (l.isEmpty()) l.add(rec("UserInfoResp", "cash_balance", "0.00", "grant_balance", "0.00", "isautopayment", "0",
                "istopaccount", "0", "deviceAlertControl", "1", "isptz", "0"));
        return l.get(0);
    }

    /** Safe events of the caller (or of the sub-account named in account), newest first, filtered by the request. */
    private Out safeEvents(String acct, Map<String, String> q) {
        String who = !empty(q.get("account")) ? q.get("account") : acct;
        if (!who.equals(acct) && find(all(acct, "AccountListResp"), "account", who, "selfaccount", acct) == null) return err(403, "无权查询该账号");
        if (!stores.containsKey(who)) return ok("成功", new ArrayList<>());
        String level = q.get("type"), client = q.get("clientType");
        List<Rec> l = new ArrayList<>();
        for (Rec r : all(who, "GetSafeEventResp"))
            if (r.s("account").equals(who) && inRange(r.s("operaTime"), q.get("startdate"), q.get("enddate"))
                    && (empty(level) || r.s("safeLevel").equals(level)) && (empty(client) || r.s("operaDesc").contains(client))) l.add(r);
        l.sort((x, y) -> y.s("operaTime").compareTo(x.s("operaTime")));
        return ok("成功", l);
    }

    private Out alarmBox(String func, String acct, Map<String, String> q) {
        List<Rec> boxes = all(acct, "box");
        if (func.equals("alterboxList")) return ok(new Rec("AlterboxListResp").put("boxs", boxes));
        if (func.equals("alterboxalarminfo")) {
            List<Rec> l = new ArrayList<>();
            for (Rec r : all(acct, "AlarmInfo"))
                if ((empty(q.get("box_id")) || r.s("box_id").equals(q.get("box_id")))
                        && inRange(r.s("alter_time"), q.get("startDate"), q.get("endDate"))) l.add(r);
            return ok(new Rec("AlterboxAlarminfoResp").put("alarmInfos", page(l, q.get("pageNo"), q.get("pageSize"))));
        }
        String id = q.containsKey("boxId") ? q.get("boxId") : q.get("box_id");
        Rec box = find(boxes, "box_id", id);
        if (box == null) return err(404, "报警盒不存在");
        switch (func) {
            case "alterboxupdate":
                if (!empty(q.get("boxName"))) box.put("box_name", q.get("boxName"));
                if (!empty(q.get("orderNo"))) box.put("order_on", String.valueOf(num(q.get("orderNo"), 0)));
                return ok();
            case "alterboxparamget": return ok(new Rec("AlterboxParamGetResp").put("paramcfgs", where(all(acct, "Paramcfg"), "box", id)));
            case "alterboxparamcfg": {
                List<Rec> l = all(acct, "Paramcfg");
                boolean sensor = "2".equals(q.get("cfg_type")) || !empty(q.get("sensor_id"));
                String sid = sensor ? q.getOrDefault("sensor_id", "") : "";
                Rec p = find(l, "box", id, "cfg_code", q.get("cfg_code"), "sensor_id", sid);
                if (p == null) {
                    l.add(p = rec("Paramcfg", "cfg_code", q.get("cfg_code"), "cfg_value", "0", "sensor_id", sid));
                    p.a.put("box", id);
                }
                p.put("cfg_value", String.valueOf(num(q.get("cfg_value"), 0)));
                return ok();
            }
            case "alterboxresponseget": return ok(new Rec("AlterboxResponseGetResp").put("rspcfgs", where(all(acct, "Rspcfg"), "box", id)));
            case "alterboxresponsecfg": {
                Rec r = find(all(acct, "Rspcfg"), "box", id, "sensor_id", q.get("sensor_id"));
                if (r == null) return err(404, "探头不存在");
                q.putIfAbsent("mobile", "不绑定"); // the app leaves an unbound mobile or email out
                q.putIfAbsent("email", "不绑定");
                for (String k : new String[]{"rsp_type", "time_value", "week_value", "mobile", "email", "status", "isweek", "time_cfg"})
                    if (q.containsKey(k)) r.put(k, q.get(k));
                return ok();
            }
            case "alterboxipcamget": return ok(new Rec("AlterboxIpcamGetResp").put("ipcam", where(all(acct, "Ipcam_sensor"), "box", id)));
            case "alterboxipcamcfg": {
                List<Rec> l = all(acct, "Ipcam_sensor");
                boolean link = !empty(q.get("ipcamid"));
                if (link && find(all(acct, "DevicelistResp"), "deviceid", q.get("ipcamid")) == null) return err(404, "摄像头不存在");
                l.removeIf(r -> r.s("box").equals(id) && r.s("sensor_id").equals(q.get("sensor_id")));
                if (link) {
                    Rec r = rec("Ipcam_sensor", "sensor_id", q.get("sensor_id"), "ipcamid", q.get("ipcamid"));
                    r.a.put("box", id);
                    l.add(r);
                }
                return ok();
            }
        }
        return err(404, "未知命令 " + func);
    }
}
