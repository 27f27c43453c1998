/*
 * Every call fetches the preferences through Myapp.instance, so the store works only after the
 * application object has set that field. Before that, reads return "" and writes are dropped with
 * an error logged. Writes use apply, which updates memory at once and disk later.
 */
package com.jalmevio.tt.link.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalmevio.tt.link.Myapp;

/**
 * Key/value store of the app, one preferences file ("link") of the application context. A key
 * that was never written (or was written with null) reads as "", never null, so callers can call
 * equals on the result directly.
 */
public class SharedUtil {

    private static final String TAG = "SharedUtil";
    private static final String FILE_NAME = "link";

    private SharedUtil() {
    }

    private static SharedPreferences preferences() {
        Myapp app = Myapp.instance;
        if (app == null) {
            Log.e(TAG, "Myapp.instance is not set yet");
            return null;
        }
        return app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取保存的字符串，没有时返回 ""
     */
    public static String getString(String key) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return "";
        }
        String value = sp.getString(key, "");
        // The "" default covers a missing key; the null test keeps the non-null promise whatever
        // getString returns.
        return value == null ? "" : value;
    }

    /**
     * 保存字符串；null 会删除该键，之后读出 ""
     */
    public static void putString(String key, String value) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        // apply returns before the disk write; a getString right after already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
