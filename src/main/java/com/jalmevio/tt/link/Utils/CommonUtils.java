/*
 * Static conversions read from the current resources' display metrics on each call, so the values
 * follow configuration changes.
 */
package com.jalmevio.tt.link.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px and the screen size in px.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, which casts to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * {宽, 高}，单位 px
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
