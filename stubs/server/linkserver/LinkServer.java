// Part of the replacement backend stand-in (stubs/server): the core — HTTP server, routing, sign check, state, SMS gateway, static files, test API.
package linkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmevio.tt.link.LinkAppUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import linkserver.Model.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The replacement backend. Areas (AccountApi, HomeApi, ...) register their routes through {@link #route} and
 * {@link #page}; a new area is one more entry in {@link #AREAS}. Paths are normalized (doubled slashes collapse);
 * "/c/..." calls must carry sign = md5(Appkey+Secret), "/s/..." calls userId and sign = md5(Appkey+Secret+token).
 * All handlers run under this object's lock, so areas need no locking of their own.
 */
public final class LinkServer {
    /** A JSON endpoint: answers a {@link Json} (or any Gson-serializable object); may throw {@link Req.Refuse}. */
    public interface Api { Object handle(Req r) throws Exception; }
    /** A web page (GET): answers the HTML of its body; the page gets the path as its title. */
    public interface Page { String body(Req r) throws Exception; }
    public interface Area { void register(LinkServer s); }

    /** The areas served. Add a new area class here. */
    static final List<Area> AREAS = List.of(
            AccountApi::register, HomeApi::register, SocialApi::register,
            ContentApi::register, PayApi::register, WebPages::register);

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    static final String APK_PATH = "/public/apk/link.apk";

    private static LinkServer instance;

    public final int port;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final String seedJson;
    private State st;

    private LinkServer(int port) throws IOException {
        this.port = port;
        try (InputStream in = LinkServer.class.getResourceAsStream("/linkserver/seed.json")) {
            if (in == null) throw new IllegalStateException("/linkserver/seed.json is not on the class path");
            seedJson = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        byte[] apk = new byte[48 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + (i >> 8));
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        file(APK_PATH, apk);
        file("/public/images/ad.png", PNG);
        for (Area a : AREAS) a.register(this);
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "linkserver"); t.setDaemon(true); return t; }));
        http.createContext("/", this::serve);
        http.start();
        System.out.println("[linkserver] listening on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- registration (for the areas)

    public void route(String path, Api api) { routes.put(normalize(path), api); }
    public void page(String path, Page page) { pages.put(normalize(path), page); }
    public void file(String path, byte[] bytes) { files.put(normalize(path), bytes); }

    // ---------------------------------------------------------------- public test-facing API

    /** Starts the server once, on the port of the system property link.host (default 18088); answers the running one. */
    public static synchronized LinkServer start() {
        if (instance == null) {
            try { instance = new LinkServer(configuredPort()); } catch (IOException e) { throw new IllegalStateException(e); }
        }
        return instance;
    }

    public static LinkServer get() { return instance; }

    static int configuredPort() {
        try {
            int p = URI.create(System.getProperty("link.host", "http://127.0.0.1:18088/")).getPort();
            return p > 0 ? p : 18088;
        } catch (IllegalArgumentException e) { return 18088; }
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** Back to the seeded state: no users, orders, posts, uploads or SMS codes. */
    public synchronized void reset() {
        st = new State(seedJson, gson);
        byte[] apk = files.get(normalize(st.version.url));
        if (apk != null) st.version.size = apk.length;
        if (st.version.createTime == null) st.version.createTime = Json.time(System.currentTimeMillis());
    }

    /** The whole kept state (read it inside tests; it is replaced by {@link #reset()}). */
    public synchronized State state() { return st; }

    /** The last SMS code sent to this mobile and not yet used, or null. */
    public synchronized String smsCode(String mobile) {
        Sms s = st.sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** Stands for the payment provider's notification: marks the order paid and applies its effect. */
    public synchronized void markPaid(String orderNo) { PayApi.markPaid(st, orderNo); }

    /** Changes the server's version record (the app's versionName is "1.0"). */
    public synchronized void setVersion(String number, int updateFlag) {
        st.version.versionNumber = number;
        st.version.updateFlag = updateFlag;
        st.version.remark = "版本 " + number + " 更新说明";
        st.version.createTime = Json.time(System.currentTimeMillis());
    }

    /** Stands for the merchant back office: the user becomes the owner of the seeded shop. */
    public synchronized void assignShop(long shopId, long userId) {
        Shop s = st.shop(shopId);
        if (s == null) throw new IllegalArgumentException("no shop " + shopId);
        s.ownerId = userId;
    }

    /** Stands for an account that registered earlier: a finished user with this password and a fresh API token. */
    public synchronized User addUser(String mobile, String password) {
        User u = st.newUser(mobile);
        u.password = AccountApi.hash(password);
        st.issueToken(u);
        return u;
    }

    public synchronized User user(long id) { return st.user(id); }
    public synchronized User userByMobile(String mobile) { return st.byMobile(mobile); }
    public synchronized List<User> users() { return new ArrayList<>(st.users.values()); }
    public synchronized Set<Long> friendsOf(long userId) { return Set.copyOf(st.friendsOf(userId)); }
    public synchronized List<FriendRequest> friendRequests() { return new ArrayList<>(st.requests); }
    public synchronized List<Group> groups() { return new ArrayList<>(st.groups.values()); }
    public synchronized Group group(long id) { return st.groups.get(id); }
    public synchronized List<Order> orders() { return new ArrayList<>(st.orders.values()); }
    public synchronized Order order(String orderNo) { return st.orders.get(orderNo); }
    public synchronized List<Order> ordersOf(long userId) {
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders.values()) if (o.userId == userId) out.add(o);
        return out;
    }
    public synchronized BigDecimal balance(long userId) { User u = st.user(userId); return u == null ? null : u.balance; }
    public synchronized List<LogEntry> logs() { return new ArrayList<>(st.logs); }
    public synchronized List<PayHistory> payHistories() { return new ArrayList<>(st.histories); }
    public synchronized List<Rebate> rebates() { return new ArrayList<>(st.rebates); }
    public synchronized List<Community> communities() { return new ArrayList<>(st.communities); }
    public synchronized List<UserNews> userNews() { return new ArrayList<>(st.userNews); }
    public synchronized List<Shop> shops() { return new ArrayList<>(st.shops); }
    public synchronized byte[] uploaded(String path) { return st.uploads.get(normalize(path)); }

    /** Runs the server by hand: java -cp ... linkserver.LinkServer (port from -Dlink.host). */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- serving

    static String normalize(String path) {
        String p = (path == null || path.isEmpty() ? "/" : path).replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) p = "/" + p;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** The path as sent: "//c/login/login" would otherwise be read as authority "c" + path "/login/login". */
    static String requestPath(URI uri) {
        String s = uri.toString();
        if (uri.getScheme() != null) s = uri.getRawPath() == null ? "/" : uri.getRawPath();
        int cut = s.indexOf('?');
        if (cut >= 0) s = s.substring(0, cut);
        cut = s.indexOf('#');
        if (cut >= 0) s = s.substring(0, cut);
        return decode(s.replace("+", "%2B"));
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    public static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void serve(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = normalize(requestPath(ex.getRequestURI()));
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (method.equals("POST")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (type == null || !type.toLowerCase().contains("json")) parseForm(body, p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port;

            Api api = routes.get(path);
            if (api != null) {
                Object out;
                synchronized (this) {
                    Req r = new Req(this, st, method, path, host, p);
                    try { checkSign(r); out = api.handle(r); } catch (Req.Refuse f) { out = Json.code(f.code, f.getMessage()); }
                }
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") || method.equals("HEAD")) {
                byte[] f = staticFile(path);
                if (f != null) { send(ex, 200, contentType(path), f); return; }
                Page page = pages.get(path);
                if (page != null || path.startsWith("/s/") || path.startsWith("/v/")) { servePage(ex, path, host, p, page); return; }
            }
            send(ex, 404, "application/json;charset=UTF-8", gson.toJson(Json.fail("接口不存在")).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "application/json;charset=UTF-8", gson.toJson(Json.fail("服务器错误")).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void servePage(HttpExchange ex, String path, String host, Map<String, String> p, Page page) throws Exception {
        String body;
        int status = 200;
        synchronized (this) {
            Req r = new Req(this, st, ex.getRequestMethod(), path, host, p);
            try {
                if (path.startsWith("/s/")) r.user = signedUser(r);
                else if (r.has("userId")) try { r.user = signedUser(r); } catch (Req.Refuse ignored) { }
                body = page == null ? "" : page.body(r);
            } catch (Req.Refuse f) {
                status = 403;
                body = "<p class=\"error\">" + esc(f.getMessage()) + "</p>";
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(path) + "</title></head><body><h1>" + esc(path) + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] staticFile(String path) {
        byte[] f = files.get(path);
        if (f == null) synchronized (this) { f = st.uploads.get(path); }
        if (f == null && (path.startsWith("/public/images/") || path.startsWith("/public/qr/")) && path.endsWith(".png")) f = PNG;
        return f;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- sign check

    private static String appSign() { return md5(LinkAppUrl.Appkey + LinkAppUrl.Secret); }

    private void checkSign(Req r) {
        if (r.path.startsWith("/c/")) {
            if (!r.s("sign").equalsIgnoreCase(appSign())) throw Req.refuse("签名错误");
        } else if (r.path.startsWith("/s/")) {
            r.user = signedUser(r);
        }
    }

    /** The user of userId if sign = md5(Appkey+Secret+token) with the token last issued to them. */
    private User signedUser(Req r) {
        User u;
        try { u = st.user(Long.parseLong(r.s("userId"))); } catch (NumberFormatException e) { u = null; }
        if (u == null || u.pending) throw Req.refuse("登录已失效");
        String sign = r.s("sign"), base = LinkAppUrl.Appkey + LinkAppUrl.Secret;
        if (u.apiToken != null && sign.equalsIgnoreCase(md5(base + u.apiToken))) return u;
        for (String old : u.revokedTokens) if (sign.equalsIgnoreCase(md5(base + old))) throw Req.refuse("登录已失效");
        throw Req.refuse("签名错误");
    }
}
