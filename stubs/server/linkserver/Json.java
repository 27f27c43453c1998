// Part of the replacement backend stand-in (stubs/server): JSON answer builder and small shared helpers.
package linkserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** One JSON object of an answer: "code" (>0 ok, <0 refused) and "result" (the message shown), then fields. */
public final class Json extends LinkedHashMap<String, Object> {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    public static Json of() { return new Json(); }
    public static Json code(int code, String result) { return new Json().with("code", code).with("result", result); }
    public static Json ok(String result) { return code(1, result); }
    public static Json fail(String result) { return code(-1, result); }

    public Json with(String key, Object value) { put(key, value); return this; }

    public static String time(long ms) { return TIME.format(Instant.ofEpochMilli(ms)); }
    public static String money(BigDecimal m) { return (m == null ? BigDecimal.ZERO : m).setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    public static BigDecimal cents(BigDecimal m) { return m.setScale(2, RoundingMode.HALF_UP); }

    /** Page pageNo (1-based) of size rows. */
    public static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
