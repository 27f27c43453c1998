/*
 * A lazily created singleton owns one cached thread pool. post and mypost each queue a task that
 * runs request on a worker and hands the outcome to deliver, which posts it to the main looper.
 * request builds the body with encode, writes it with a fixed length and reads the answer with
 * read. Any non-2xx status becomes an IOException carrying the error body. Callbacks therefore
 * always run on the main thread, after the current message, even when the caller is the main
 * thread.
 */
package com.jalmevio.tt.link.Utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP client of the app: form-urlencoded POSTs in UTF-8 run on a background thread, and the
 * answer body is handed to the callback on the main thread. post delivers only answers (a failure
 * is logged); mypost also delivers failures to onErrorponse.
 */
public class Xutils {

    private static final String TAG = "Xutils";
    /**
     * Used for both connect and read, so a stalled request fails after 15 s per phase instead of
     * holding a worker forever.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final String CHARSET = "UTF-8";

    private static volatile Xutils instance;

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private final Executor executor;

    private Xutils() {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Numbered names tell workers apart in logs, and daemon threads do not keep the
                // process from exiting.
                Thread t = new Thread(r, "Xutils-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static Xutils getInstance() {
        if (instance == null) {
            synchronized (Xutils.class) {
                if (instance == null) {
                    instance = new Xutils();
                }
            }
        }
        return instance;
    }

    /**
     * 请求回调：只在成功时回调
     */
    public interface XCallBack {
        void onResponse(String result);
    }

    /**
     * 请求回调：成功 onResponse，失败 onErrorponse（失败原因）
     */
    public interface MXCallBack {
        void onResponse(String result);

        void onErrorponse(String result);
    }

    /**
     * POST 请求；失败只写日志，不回调
     */
    public void post(final String url, final Map<String, String> params, final XCallBack callback) {
        // Only IOException and RuntimeException are caught. An exception thrown by onResponse
        // happens later on the main thread, outside this try.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(url, params);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(result);
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "post " + url + " failed: " + e);
                }
            }
        });
    }

    /**
     * POST 请求；失败时回调 onErrorponse
     */
    public void mypost(final String url, final Map<String, String> params, final MXCallBack callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The outcome is settled inside the try and delivered after it, so exactly one
                // callback method runs per request.
                String answer;
                boolean ok;
                try {
                    answer = request(url, params);
                    ok = true;
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "mypost " + url + " failed: " + e);
                    // A message-less exception falls back to toString, so onErrorponse never
                    // receives null. An HTTP failure arrives as text like "HTTP 500: " followed by
                    // the error body.
                    answer = e.getMessage() == null ? e.toString() : e.getMessage();
                    ok = false;
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals, and answer and ok are assigned in two branches.
                final String result = answer;
                final boolean success = ok;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onResponse(result);
                        } else {
                            callback.onErrorponse(result);
                        }
                    }
                });
            }
        });
    }

    private static void deliver(Runnable runnable) {
        // Posted even when already on the main thread, so the callback never runs inside the
        // caller's own call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sends the form and returns the answer body; any status outside 2xx is a failure.
     */
    private static String request(String url, Map<String, String> params) throws IOException {
        // The body is encoded before the connection opens, so an encoding failure sends nothing.
        byte[] body = encode(params).getBytes(CHARSET);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setRequestProperty("Accept-Charset", CHARSET);
            // Fixed-length mode sends Content-Length and streams the body without buffering it
            // again. The bytes written must equal body.length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Blocks for the status line; a read timeout surfaces here as an IOException.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                // getErrorStream can be null. read turns that into "", and the message is then
                // just "HTTP 404".
                String error = read(conn.getErrorStream());
                throw new IOException("HTTP " + status + (error.isEmpty() ? "" : ": " + error));
            }
            return read(conn.getInputStream());
        } finally {
            // Disconnecting in finally releases the connection on success, on an HTTP error and on
            // an I/O failure alike.
            conn.disconnect();
        }
    }

    /**
     * key=value&... in UTF-8; a null value is sent as "". The map is read untyped because some
     * callers pass a raw Map.
     */
    private static String encode(Map<?, ?> params) throws UnsupportedEncodingException {
        // Entries with a null key are skipped, and a null or empty map gives an empty body.
        // Example: a=1, b=null, c="x y" becomes a=1&b=&c=x+y, in the map's own order, since
        // URLEncoder writes a space as +.
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            // The separator goes before every pair but the first, so there is no trailing &.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET));
            sb.append('=');
            sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A null stream reads as "", so request can build its error message without a special
        // case.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return new String(buffer.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
