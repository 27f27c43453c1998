// Stand-in for the sign-in and share service's UMShareAPI (one instance). getPlatformInfo answers,
// posted to the main thread, onStart then onComplete with the WeChat identity that a test set
// through setPlatformInfo (keys "openid", "name", "profile_image_url"), or onCancel when none is
// set; release() drops answers still pending.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action code passed to UMAuthListener for a profile request. */
    private static final int ACTION_GET_PROFILE = 2;
    private static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;
    private static Map<String, String> platformInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    /**
     * The context is ignored here, while the library's get uses it to set itself up.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Sets the WeChat identity the next getPlatformInfo calls answer with; null clears it. */
    public static synchronized void setPlatformInfo(Map<String, String> identity) {
        platformInfo = identity == null ? null : new HashMap<>(identity);
    }

    private static synchronized Map<String, String> currentPlatformInfo() {
        return platformInfo == null ? null : new HashMap<>(platformInfo);
    }

    /** Answers are delivered directly, so there is no pending platform result to pick up here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Empty here; the library saves the state of an authorization in progress so it can go on
     * after the activity is recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Drops the answers that have not been delivered yet. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Nothing is stored, so nothing is cleared; a given listener gets onComplete with an empty map. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        // Any platform but WEIXIN is answered with onCancel here, while the library asks that
        // platform for the profile.
        final Map<String, String> identity = platform == SHARE_MEDIA.WEIXIN ? currentPlatformInfo() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (identity == null) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, identity);
                }
            }
        });
    }
}
