/*
 * Both overloads end in the string one. It swaps in the application context, so a pending toast
 * does not hold a short-lived activity, and then reaches the main thread through runOnMain.
 */
package com.jalmevio.tt.link.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Shown at once on the main thread; from any other thread (WebView bridge, worker)
 * the toast is posted to the main looper.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void showShort(Context context, final String message) {
        if (context == null) {
            return;
        }
        // The application context outlives the caller, so a toast posted from a background thread
        // can still show after the calling screen is gone.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(Context context, int resId) {
        if (context == null) {
            return;
        }
        showShort(context, context.getString(resId));
    }

    private static void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether this is the main thread. A new Handler per call avoids
        // any shared state between calls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
