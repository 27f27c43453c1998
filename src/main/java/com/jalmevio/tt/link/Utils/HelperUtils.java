/*
 * Stateless helpers, except for the click guard. Its last accepted time is shared by every caller
 * in the process, so a tap on one button also blocks a tap on another within the gap. The two
 * status bar methods both read the system dimen through statusBarHeight: one pads a layout by that
 * height, the other sizes a spacer to it. The state queries return false when the system service
 * is missing instead of throwing.
 */
package com.jalmevio.tt.link.Utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Small screen and device helpers: status bar spacing for the full-screen layouts, a guard
 * against double taps, and network, notification and location state.
 */
public class HelperUtils {

    private static final String TAG = "HelperUtils";

    /**
     * Minimum time between two accepted clicks.
     */
    private static final long MIN_CLICK_GAP_MS = 300;

    /**
     * uptime of the last accepted click; -1 before the first one.
     */
    private static long lastClickTime = -1;

    private HelperUtils() {
    }

    /**
     * Height in px of the system status bar, 0 when the platform does not define it.
     */
    private static int statusBarHeight(Context context) {
        // The dimen is looked up by name in the android package; an id of 0 means it was not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 根布局顶部留出状态栏的高度（布局画在透明状态栏下面）
     */
    public static void getStatusHeight(Activity activity, LinearLayout layout) {
        if (layout == null) {
            Log.w(TAG, "getStatusHeight: no layout in " + activity);
            return;
        }
        // Only the top padding is replaced and the other three are kept, so calling this twice
        // sets the same value and does not add up.
        layout.setPadding(layout.getPaddingLeft(), statusBarHeight(activity),
                layout.getPaddingRight(), layout.getPaddingBottom());
    }

    /**
     * 占位布局的高度设为状态栏的高度
     */
    public static void setsetLayoutParams(Context context, LinearLayout layout) {
        if (layout == null) {
            Log.w(TAG, "setsetLayoutParams: no layout");
            return;
        }
        int height = statusBarHeight(context);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params == null) {
            // A layout not yet attached to a parent has no params, so new ones are made with full
            // width.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        layout.setLayoutParams(params);
    }

    /**
     * 防止连续点击：true 表示这次点击有效（距上次有效点击至少 MIN_CLICK_GAP_MS）
     */
    public static synchronized boolean isFastClick() {
        // uptimeMillis does not jump when the user changes the wall clock, so the gap cannot go
        // negative or skip that way.
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        // Example: a click accepted at 1000 makes taps at 1200 and 1299 return false, while 1300
        // returns true and becomes the new reference. Rejected taps never move the reference.
        if (lastClickTime < 0 || elapsed >= MIN_CLICK_GAP_MS) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and a network that is
        // still connecting does not count.
        return info != null && info.isConnected();
    }

    /**
     * 应用的通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * GPS 或网络定位是否打开
     */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either provider being switched on is enough; this reads the provider settings only.
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
