/*
 * Serves as the process-wide application object. onCreate publishes it in the static instance,
 * records the start time and reads the system status bar height. It also registers lifecycle
 * callbacks that keep a list of live activities and a count of started ones; the callbacks set
 * isRunInBg when the count drops to zero, and finishAllActivity closes every listed activity. Two
 * RongIM listeners react to being kicked offline by another client and to clicks on system
 * conversations.
 */
package com.jalmevio.tt.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmevio.tt.link.Activity.FriendRequestActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class Myapp extends Application {

    /**
     * Null until onCreate runs, so finishAllActivity and any other use of instance require the
     * application to have been created.
     */
    public static Myapp instance = null;
    public int statusBarHeight;
    public long startTime;
    /**
     * 1 once the app came back from the background; ShareMemberFragment resets it after reloading.
     */
    public int isRunInBg;
    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startTime = System.currentTimeMillis();
        // getIdentifier returns 0 when the resource is missing, so statusBarHeight then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starts and stops pair up, and Android starts the next activity before stopping
                // the previous one, so moving between screens keeps the count above 0. For
                // example: A started (1), B started (2), A stopped (1), then B stopped (0) sets
                // the flag.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0) {
                    isRunInBg = 1;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        // Signed in on another device: the login screen shows the notice, and its Back closes every screen.
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    SharedUtil.putString("Login", "out");
                    SharedUtil.putString("exit", "1");
                    // FLAG_ACTIVITY_NEW_TASK is required because an Application context, not an
                    // activity, starts the screen.
                    startActivity(new Intent(Myapp.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        // A system conversation is a friend request: it opens the request of its sender.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View view, Conversation conversation) {
                if (conversation.getConversationType() != Conversation.ConversationType.SYSTEM) {
                    // Returning false leaves the click to the conversation list's own handling;
                    // true marks it handled.
                    return false;
                }
                context.startActivity(new Intent(context, FriendRequestActivity.class).putExtra("targetId", conversation.getTargetId()));
                return true;
            }
        });
    }

    public static void finishAllActivity() {
        // Iterates over a copy so that removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            activity.finish();
        }
    }
}
