/*
 * Backend stand-in (test code, not the app's): the app's own server, which cannot be had, as a small
 * in-memory server on this machine's loopback address. HTTP (JDK HttpServer) at the root_url setting serves
 * each HttpAction by its url (routes in Routes); the WebSocket (Java-WebSocket) at
 * websocket_url + "/cnt/socket/<token>/<phone>/" carries the WSAction messages. The config WelcomeActivity
 * loads and the values a new user starts with come from backend.json next to this file, placeholders of the
 * images it names from static/ beside it. Orders are created and never paid. Start in-process with
 * BackendStub.start(), or alone with its main.
 */
package com.brilanex.heartbeat.stub;

import com.brilanex.heartbeat.app.net.NetErrorCode;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    static final String DIR = "stubs/server/com/brilanex/heartbeat/stub/";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static BackendStub instance;

    /** Everything the server keeps; users by userId, each a map of the User fields plus password. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map> circles = new ArrayList<>(), chats = new ArrayList<>(),
            appoints = new ArrayList<>(), gifts = new ArrayList<>(), calls = new ArrayList<>(),
            visits = new ArrayList<>(), reports = new ArrayList<>(), feedback = new ArrayList<>(),
            withdrawals = new ArrayList<>(), bills = new ArrayList<>(), orders = new ArrayList<>();
    public final Map<String, Set<String>> friends = new HashMap<>(), applies = new HashMap<>(), blacks = new HashMap<>();
    public final Map<String, Map<String, Object>> accounts = new HashMap<>(), rooms = new HashMap<>();
    /** userId -> task action -> day (yyyyMMdd) it was last done. */
    public final Map<String, Map<String, String>> tasksDone = new HashMap<>();
    /** backend.json as loaded; tests change it in place (e.g. raise version.verCode) and put it back. */
    public final Map<String, Object> cfg;
    final Map<String, Object[]> http = new HashMap<>();
    final Map<String, Routes.W> ws = new HashMap<>();
    final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    final Map<String, Long> lastChatSync = new HashMap<>();
    final String rootUrl;
    final Random rnd = new Random();
    int seq = 10000;
    private HttpServer httpServer;
    private Sock sock;


    BackendStub() throws IOException {
        cfg = GSON.fromJson(Files.readString(Path.of(DIR + "backend.json")), Map.class);
        rootUrl = setting("root_url");
            }

    /** Starts the one in-process server (idempotent) on the ports of the app's root_url/websocket_url. */
    public static synchronized BackendStub start() {
        if (instance == null) {
            try {
                BackendStub b = new Routes();
                URI h = URI.create(b.rootUrl), w = URI.create(setting("websocket_url"));
                b.httpServer = HttpServer.create(new InetSocketAddress(h.getHost(), h.getPort()), 50);
                b.httpServer.createContext("/", b::serve);
                b.httpServer.start();
                b.sock = b.new Sock(new InetSocketAddress(w.getHost(), w.getPort()));
                b.sock.start();
                instance = b;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance == null) return;
        for (String id : instance.sockets.keySet()) instance.push(id, "SYSTEM", "SERVER_CLOSE", null, Map.of());
        instance.httpServer.stop(0);
        try {
            instance.sock.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        instance = null;
    }

    public static BackendStub get() {
        return instance;
    }

    /** The last code TakePhoneCode made for this phone number. */
    public static String lastCode(String phone) {
        synchronized (instance) {
            return instance.codes.get(phone);
        }
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone.equals(u.get("phoneNumber"))) return u;
        return null;
    }

    /** A new user as Regedit makes one (tests use it to have users without the register screens). */
    public synchronized Map<String, Object> addUser(String phone, String password, String nickName, String sex) {
        Map<String, Object> u = new LinkedHashMap<>((Map<String, Object>) cfg.get("newUser"));
        String id = newId();
        u.putAll(m("userId", id, "shortId", String.valueOf(100000 + users.size() + 1), "phoneNumber", phone,
                "password", password, "nickName", nickName == null ? "用户" + id : nickName, "sex", sex,
                "regeditTime", now(), "photos", new ArrayList<>(), "tokenId", UUID.randomUUID().toString()));
        users.put(id, u);
        return u;
    }

    /** What the operators do by hand on the real server: pass or refuse a user's identity check. */
    public synchronized void identify(String userId, boolean passed) {
        users.get(userId).put("idenState", passed ? "2" : "3");
        push(userId, "USER", "IDENT_RESULT", null, Map.of("identityState", passed ? "2" : "3"));
    }

    /** The customer service ("1", 在线客服) and the system notices ("3", 系统消息) in chat; no users of the app's lists. */
    final Map<String, Map<String, Object>> systemUsers = Map.of("1", m("userId", "1", "nickName", "在线客服", "sex", "M"),
            "3", m("userId", "3", "nickName", "系统消息", "sex", "M"));

    /** What the customer service staff do by hand: answer a user in chat. */
    public synchronized void serviceReply(String userId, String text) {
        ((Routes) this).chat(systemUsers.get("1"), users.get(userId), "TEXT", text);
    }

    /** What the operators do by hand: a system notice (NOTIFY) to a user; jumpUrl "page:..." or "". */
    public synchronized void systemNotice(String userId, String title, String content, String jumpUrl) {
        ((Routes) this).chat(systemUsers.get("3"), users.get(userId), "NOTIFY",
                GSON.toJson(m("title", title, "content", content, "imgPath", "", "jumpUrl", jumpUrl)));
    }

    /** What the operators do by hand: pass (1) or refuse (2) a user's album photo under review (0). */
    public synchronized void reviewPhoto(String userId, String path, int status) {
        List<Map> photos = (List<Map>) users.get(userId).get("photos");
        for (Map p : photos) if (path.equals(p.get("path"))) p.put("status", status);
        push(userId, "USER", "PHOTO", null, m("photoNewList", photos));
    }

    /** Sends a system message to every connected user. */
    public synchronized void serverMsg(String message) {
        for (String id : sockets.keySet()) push(id, "SYSTEM", "SERVER_MSG", null, Map.of("message", message));
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend stand-in at " + instance.rootUrl + " and " + setting("websocket_url"));
    }

    static String setting(String name) {
        try {
            Matcher m = Pattern.compile("name=\"" + name + "\">([^<]*)<")
                    .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
            if (!m.find()) throw new IllegalStateException("no " + name + " setting");
            return m.group(1).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** One request: form fields, uploaded file parts by field name, and the user its token names. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<byte[]>> f = new HashMap<>();
        Map<String, Object> me;

        String s(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new Fail("PARAM_ERROR", "缺少参数：" + k);
            return v;
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(p.get(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        String id() {
            return (String) me.get("userId");
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String key = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            Object[] route = http.get(key);
            if (route == null) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                    if (file == null && path.endsWith("_mini.jpg")) file = files.get(path.substring(0, path.length() - 9));
                }
                Path shipped = Path.of(DIR + path); // the placeholder images beside backend.json (static/)
                if (file != null) reply(ex, 200, "image/jpeg", file);
                else if (path.startsWith("/static/") && !path.contains("..") && Files.isRegularFile(shipped))
                    reply(ex, 200, URLConnection.guessContentTypeFromName(path), Files.readAllBytes(shipped));
                else if (path.startsWith("/pay/")) reply(ex, 200, "text/html; charset=utf-8",
                        ("<html><body>订单 " + path.substring(5) + " 待支付</body></html>").getBytes(StandardCharsets.UTF_8));
                else if (path.equals("/qianpay/apply")) reply(ex, 200, "text/html; charset=utf-8", webPay(ex.getRequestURI().getRawQuery()));
                else reply(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            Req q = new Req();
            form(ex.getRequestURI().getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), q);
            else form(new String(body, StandardCharsets.UTF_8), q);
            HttpAction a = (HttpAction) route[0];
            Map<String, Object> out = m("requestType", a.getType());
            synchronized (this) {
                q.me = byToken(q.s("tokenId"), q.s("phoneNumber"));
                try {
                    if (a.isNeedCheck() && q.me == null) throw new Fail(NetErrorCode.LoginTimeOut, "登录已过期，请重新登录");
                    Object res = ((Routes.H) route[1]).on(q);
                    out.put("result", true);
                    out.put("param", res == null ? m() : res);
                } catch (Fail e) {
                    out.put("result", false);
                    out.put("errorCode", e.code);
                    out.put("errorMsg", e.getMessage());
                }
            }
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 支付宝网页 (PayPage): the unpaid order of goodsId for the user the token names, as a plain page like /pay/<id>. */
    private synchronized byte[] webPay(String query) {
        Req q = new Req();
        form(query, q);
        q.me = byToken(q.s("tokenId"), q.s("phoneNumber"));
        String text;
        try {
            if (q.me == null) throw new Fail(NetErrorCode.LoginTimeOut, "登录已过期，请重新登录");
            text = "订单 " + ((Routes) this).order(q.me, ((Routes) this).goods(q.need("goodsId")), "/qianpay/apply") + " 待支付";
        } catch (Fail e) {
            text = e.getMessage();
        }
        return ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void form(String s, Req q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req q) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !name.find() || name.start() > h) continue;
            String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            if (part.substring(0, h).contains("filename=")) {
                q.f.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                q.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    Map<String, Object> byToken(String token, String phone) {
        if (token == null) return null;
        for (Map<String, Object> u : users.values())
            if (token.equals(u.get("tokenId")) && (phone == null || phone.equals(u.get("phoneNumber")))) return u;
        return null;
    }

    // ---- WebSocket ----

    class Sock extends WebSocketServer {
        Sock(InetSocketAddress a) {
            super(a);
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake h) {
            String[] s = h.getResourceDescriptor().split("/");
            synchronized (BackendStub.this) {
                Map<String, Object> u = s.length > 4 ? byToken(s[3], s[4]) : null;
                if (u == null) {
                    c.send(GSON.toJson(m("type", "SYSTEM", "opera", "DOWN_LINE", "result", true, "param", m())));
                    c.close();
                    return;
                }
                push((String) u.get("userId"), "SYSTEM", "DOWN_LINE", null, m()); // a socket it replaces is told
                c.setAttachment(u.get("userId"));
                sockets.put((String) u.get("userId"), c);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(WebSocket c, String text) {
            Map<String, Object> p = GSON.fromJson(text, Map.class);
            String type = String.valueOf(p.get("type")), opera = String.valueOf(p.get("opera"));
            Routes.W h = ws.get(type + "/" + opera);
            synchronized (BackendStub.this) {
                Map<String, Object> me = users.get(c.<String>getAttachment());
                if (h == null || me == null) return;
                try {
                    h.on(me, p);
                } catch (Fail e) {
                    c.send(GSON.toJson(m("type", type, "opera", opera, "result", false, "resultCode", e.code,
                            "resultMsg", e.getMessage(), "param", m())));
                }
            }
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            String id = c.getAttachment();
            if (id != null) sockets.remove(id, c);
        }

        @Override
        public void onError(WebSocket c, Exception e) {
        }

        @Override
        public void onStart() {
        }
    }

    /** Sends one server message to a user's socket, if connected (tests use it for what the server sends by itself). */
    public void push(String userId, String type, String opera, String resultCode, Object param) {
        WebSocket c = sockets.get(userId);
        if (c != null && c.isOpen()) c.send(GSON.toJson(m("type", type, "opera", opera, "result", true,
                "resultCode", resultCode == null ? "" : resultCode, "resultMsg", "", "param", param)));
    }

    // ---- shared helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String ts(long t) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(t));
    }

    static String now() {
        return ts(System.currentTimeMillis());
    }

    static long time(Object ts) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse((String) ts).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A day "yyyy-MM-dd" as sent by the app, stored as the timestamp the app's beans read. */
    static String day(String s) {
        try {
            return ts(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
        } catch (Exception e) {
            return s;
        }
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : (int) Double.parseDouble(o.toString());
    }

    String newId() {
        return String.valueOf(++seq);
    }

    Map<String, Object> user(String id) {
        Map<String, Object> u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(NetErrorCode.LoginUserNotExists, "用户不存在");
        return u;
    }

    /** Adds delta to a user's coin/credit field and returns the new value. */
    int add(Map<String, Object> u, String key, int delta) {
        int v = num(u.get(key)) + delta;
        u.put(key, v);
        return v;
    }

    void bill(String userId, int profit, String type) {
        bills.add(0, m("id", newId(), "userId", userId, "profit", profit, "type", type, "createTime", now()));
    }

    void coinUpdate(Map<String, Object> u) {
        push((String) u.get("userId"), "USER", "COIN_UPDATE", null, m("credit", num(u.get("credit")),
                "buyCoin", num(u.get("buyCoin")), "profitCoin", num(u.get("profitCoin")),
                "privateLetterNum", num(u.get("privateLetterNum"))));
    }

    String store(byte[] b) {
        String path = "/upload/" + newId() + ".jpg";
        files.put(path, b);
        return path;
    }

    Set<String> set(Map<String, Set<String>> m, String id) {
        return m.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    static final List<String> BASE = List.of("userId", "vipId", "nickName", "headIconPath", "sex", "birthday",
            "city", "gambit", "height", "weight", "cup", "nature", "hometown");

    /** A user as UserBaseInfo, seen by viewer. */
    Map<String, Object> base(Map<String, Object> u, String viewer) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : BASE) if (u.get(k) != null) r.put(k, u.get(k));
        if (!u.get("userId").equals(viewer) && hides(u, "hideCity")) r.remove("city");
        boolean friend = viewer != null && set(friends, viewer).contains(u.get("userId"));
        r.put("isFriend", friend ? "Y" : "N");
        r.put("isNewFriend", viewer != null && set(applies, viewer).contains(u.get("userId")) ? "Y" : "N");
        return r;
    }

    /** Whether u has turned this VIP hide setting on (VipSetOff keeps them, hideRankList as hideRank). */
    static boolean hides(Map u, String setting) {
        return Boolean.TRUE.equals(((Map<?, ?>) u.getOrDefault("hideSetting", Map.of())).get(setting));
    }

    /** The logged-in user's own full record (User), password left out. */
    Map<String, Object> full(Map<String, Object> u) {
        Map<String, Object> r = new LinkedHashMap<>(u);
        r.remove("password");
        List<String> paths = new ArrayList<>();
        for (Object p : (List<?>) u.get("photos")) paths.add((String) ((Map<?, ?>) p).get("path"));
        r.put("photoPaths", paths);
        r.put("unreadVisitor", unreadVisitors((String) u.get("userId")));
        return r;
    }

    /** The visitors (not visits) of a user not yet seen. */
    int unreadVisitors(String id) {
        Set<Object> who = new HashSet<>();
        for (Map<String, Object> v : visits) if (id.equals(v.get("targetId")) && !(Boolean) v.get("read")) who.add(v.get("userId"));
        return who.size();
    }

    /** Page pageNum (1-based) of pageSize items. */
    static <T> List<T> page(List<T> l, Req q, int size) {
        int n = Math.max(1, q.i("pageSize", size)), from = (Math.max(1, q.i("pageNum", 1)) - 1) * n;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }


    <T> T cfg(String key) {
        return (T) cfg.get(key);
    }
}
