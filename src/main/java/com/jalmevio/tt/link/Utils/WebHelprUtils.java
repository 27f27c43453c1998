/*
 * Builds map deep-link URIs from the strings a web page passes and opens them in one named app
 * through start. start pins the intent to that package and turns a missing app into a log line
 * instead of a crash. isInstallByread asks the package manager through the application instance,
 * and the WeChat check is delegated to PayActivity. Callers may test installation first, but start
 * does not need it.
 */
package com.jalmevio.tt.link.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.jalmevio.tt.link.Activity.PayActivity;
import com.jalmevio.tt.link.Myapp;

/**
 * Helpers of the web screens: is another app installed, route planning in the Baidu or Amap map
 * app to a place the page names, and the WeChat check of the payment screen.
 */
public class WebHelprUtils {

    private static final String TAG = "WebHelprUtils";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    private WebHelprUtils() {
    }

    /**
     * 判断是否安装了某个应用
     */
    public static boolean isInstallByread(String packageName) {
        // Without the application instance there is no package manager to ask, so the answer is
        // false.
        if (packageName == null || Myapp.instance == null) {
            return false;
        }
        try {
            // An absent package is reported only through NameNotFoundException, which the catch
            // turns into false.
            Myapp.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调起百度地图，规划到目的地的驾车路线（坐标按 gcj02）
     */
    public static void invokingBD(String lat, String lng, String address, String city, Context context) {
        // Coordinates go in unencoded and the text fields are encoded, with lat first, then lng. A
        // null argument becomes an empty value rather than the text "null".
        String uri = "baidumap://map/direction?destination=latlng:" + text(lat) + "," + text(lng)
                + "|name:" + Uri.encode(text(address))
                + "&region=" + Uri.encode(text(city))
                + "&coord_type=gcj02&mode=driving&src=" + Uri.encode(context.getPackageName());
        start(context, uri, BAIDU_MAP_PACKAGE);
    }

    /**
     * 调起高德地图，规划到目的地的驾车路线
     */
    public static void invokingGD(String lat, String lng, String address, Context context) {
        // Null handling matches invokingBD: text() blanks nulls, and the name and package are
        // encoded.
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + text(lat) + "&dlon=" + text(lng)
                + "&dname=" + Uri.encode(text(address))
                + "&dev=0&t=0";
        start(context, uri, AMAP_PACKAGE);
    }

    /**
     * 是否安装了微信（同 PayActivity 的判断）
     */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        return PayActivity.isWXAppInstalledAndSupported(context);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the intent to the named app, so no chooser or other app opens. If that
        // app is absent, startActivity throws, and the catch logs it.
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs NEW_TASK, or the platform
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity of " + packageName + " for " + uri);
        }
    }
}
