// Stand-in for the chat service SDK's RongIM: keeps the signed-in user id and the conversations the
// app starts in memory (with their pinned flag and notification setting), opens a conversation
// through the rong://<package>/conversation/<type>?targetId=…&title=… intent, and answers the
// ResultCallbacks synchronously after changing the kept state. No messages are sent or stored.
// The service's own events can't arrive here, so a test plays them: kickedOffline() (the account
// signed in on another device) and receiveSystemMessage(userId) (a system message from that user,
// such as a friend request); nothing fires them by itself.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    /** Started conversations by key, oldest first; values carry type, target id and title. */
    private final LinkedHashMap<String, Conversation> started = new LinkedHashMap<>();
    private final Set<String> pinned = new HashSet<>();
    private final Map<String, ConversationNotificationStatus> notification = new HashMap<>();
    private String currentUserId;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private RongIM() {
    }

    /** Decides what a tap on a conversation in a list does: true when it handled the tap itself. */
    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, Conversation conversation);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    private static void report(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    /** The service's event: the connected account signed in on another device, so this one is signed out. */
    public void kickedOffline() {
        synchronized (this) {
            if (currentUserId == null) {
                return;
            }
            currentUserId = null;
        }
        report(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    /** The service's event: a system message from the user arrived, kept as that user's SYSTEM conversation (most recent last). */
    public synchronized void receiveSystemMessage(String fromUserId) {
        String key = key(ConversationType.SYSTEM, fromUserId);
        started.remove(key);
        started.put(key, new Conversation(ConversationType.SYSTEM, fromUserId, null, false, null));
    }

    /**
     * No init step is needed here; with the SDK, RongIM.init must run before connect can succeed.
     */
    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in with a token issued by the backend as "<userId>:<anything>": onSuccess(userId) for
     * such a token, onTokenIncorrect() for any other.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        // Here a token is judged only by its shape and answered before connect returns; the SDK
        // sends the token to the service and calls back later with the service's result.
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        String userId = token.substring(0, colon);
        synchronized (INSTANCE) {
            INSTANCE.currentUserId = userId;
        }
        report(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
    }

    /** The user id of the last successful connect, or null after logout / before any connect. */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Signs out: forgets the user and the conversations and settings kept for them. */
    public synchronized void logout() {
        currentUserId = null;
        // The SDK keeps a user's conversations in local storage across logout; here they are
        // cleared, so the next connect starts with an empty list.
        started.clear();
        pinned.clear();
        notification.clear();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, ConversationType.PRIVATE, targetId, title);
    }

    /** Keeps the conversation (most recent last) and opens it through the conversation intent. */
    public void startConversation(Context context, ConversationType type, String targetId, String title) {
        if (context == null || type == null || targetId == null) {
            throw new IllegalArgumentException("context, type and targetId are required");
        }
        String key = key(type, targetId);
        synchronized (this) {
            Conversation old = started.remove(key);
            String keptTitle = title != null ? title : (old != null ? old.getTitle() : null);
            started.put(key, new Conversation(type, targetId, keptTitle, false, null));
        }
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
                                                  ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<ConversationNotificationStatus> callback) {
        if (type == null || targetId == null || status == null) {
            fail(callback);
            return;
        }
        synchronized (this) {
            notification.put(key(type, targetId), status);
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean top,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        if (type == null || targetId == null) {
            fail(callback);
            return;
        }
        synchronized (this) {
            if (top) {
                pinned.add(key(type, targetId));
            } else {
                pinned.remove(key(type, targetId));
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Removes the conversation from the kept list (and unpins it); answers whether it was kept. */
    public void removeConversation(ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        if (type == null || targetId == null) {
            fail(callback);
            return;
        }
        boolean removed;
        synchronized (this) {
            removed = started.remove(key(type, targetId)) != null;
            pinned.remove(key(type, targetId));
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    /** The stand-in keeps no messages, so there is nothing to delete; a conversation that is not kept is an error. */
    public void clearMessages(ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        boolean kept;
        synchronized (this) {
            kept = type != null && targetId != null && started.containsKey(key(type, targetId));
        }
        if (!kept) {
            fail(callback);
        } else if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** The kept conversations: pinned ones first, then the most recently started first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> pinnedList = new ArrayList<>();
        List<Conversation> others = new ArrayList<>();
        for (Conversation c : started.values()) {
            Conversation snapshot = new Conversation(c.getConversationType(), c.getTargetId(), c.getTitle(),
                    isTop(c.getConversationType(), c.getTargetId()),
                    getConversationNotificationStatus(c.getConversationType(), c.getTargetId()));
            (snapshot.isTop() ? pinnedList : others).add(snapshot);
        }
        Collections.reverse(pinnedList);
        Collections.reverse(others);
        pinnedList.addAll(others);
        return pinnedList;
    }

    /** The last notification setting made for the conversation; NOTIFY if none was made. */
    public synchronized ConversationNotificationStatus getConversationNotificationStatus(ConversationType type, String targetId) {
        // Answered directly here; the SDK's getConversationNotificationStatus takes a
        // ResultCallback and answers later.
        ConversationNotificationStatus status = notification.get(key(type, targetId));
        return status != null ? status : ConversationNotificationStatus.NOTIFY;
    }

    public synchronized boolean isTop(ConversationType type, String targetId) {
        return pinned.contains(key(type, targetId));
    }

    private static String key(ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static void fail(RongIMClient.ResultCallback<?> callback) {
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
        }
    }
}
