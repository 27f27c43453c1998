// Part of the replacement backend stand-in (stubs/server): one request as the area handlers see it.
package linkserver;

import java.math.BigDecimal;
import java.util.Map;

/** A parsed request: normalized path, query + form fields, the signed-in user of an "S" call. */
public final class Req {
    /** Thrown by a handler to refuse: answered as {"code": code, "result": message}. */
    public static final class Refuse extends RuntimeException {
        public final int code;
        public Refuse(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    public final LinkServer server;
    public final State st;
    public final String method, path, host;
    public final Map<String, String> params;
    /** The user whose userId + sign passed the check ("S" calls and signed pages); null otherwise. */
    public Model.User user;

    Req(LinkServer server, State st, String method, String path, String host, Map<String, String> params) {
        this.server = server; this.st = st; this.method = method; this.path = path; this.host = host; this.params = params;
    }

    public static Refuse refuse(String message) { return new Refuse(-1, message); }

    /** The trimmed field, "" when absent. */
    public String s(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
    public boolean has(String key) { return !s(key).isEmpty(); }

    public String need(String key, String message) {
        String v = s(key);
        if (v.isEmpty()) throw refuse(message);
        return v;
    }

    public long num(String key, String message) {
        try { return Long.parseLong(need(key, message)); } catch (NumberFormatException e) { throw refuse(message); }
    }

    /** A positive amount of money (yuan, two decimals). */
    public BigDecimal amount(String key, String message) {
        try {
            BigDecimal v = Json.cents(new BigDecimal(need(key, message)));
            if (v.signum() <= 0) throw refuse(message);
            return v;
        } catch (NumberFormatException e) { throw refuse(message); }
    }

    public int pageNo() {
        try { return Math.max(1, Integer.parseInt(s("pageNo"))); } catch (NumberFormatException e) { return 1; }
    }

    /** An absolute URL on this server for a host-relative path. */
    public String abs(String path) { return "http://" + host + path; }
}
