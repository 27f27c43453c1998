/*
 * Wraps RongIM.connect behind a lazily created singleton: a caller gets the one instance, then
 * passes a token and an optional CallBack, and the SDK later reports one of three outcomes. Only
 * onSuccess reaches the caller. The other two outcomes end in a log line, so a caller waiting on
 * CallBack hears nothing when the connection fails.
 */
package com.jalmevio.tt.link.RongHelper;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Connects the chat service with the user's chat token. Success hands the chat user id to the
 * callback; a refused token or another failure is only logged.
 */
public class RongCloudUtils {

    private static final String TAG = "RongCloudUtils";

    /**
     * volatile, so that the double-checked getInstance hands every thread a fully constructed
     * object.
     */
    private static volatile RongCloudUtils instance;

    private RongCloudUtils() {
    }

    public static RongCloudUtils getInstance() {
        if (instance == null) {
            synchronized (RongCloudUtils.class) {
                if (instance == null) {
                    instance = new RongCloudUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 连接成功时回调融云的用户 id
     */
    public interface CallBack {
        void onResponse(String userid);
    }

    /**
     * 连接融云
     */
    public void ConnectRongCloud(Context context, String token, final CallBack callBack) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Log.d(TAG, "connect success, userId " + userId);
                // callBack may be null; the connection still completes and only the log line
                // records the user id.
                if (callBack != null) {
                    callBack.onResponse(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "connect failed: " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "connect failed: token incorrect");
            }
        });
    }
}
