// Stand-in for the chat service SDK's Conversation model: an immutable snapshot of one kept
// conversation (type, target id, title, pinned flag, notification setting) as RongIM reports it.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        /**
         * Lacks the SDK's CHATROOM, CUSTOMER_SERVICE and PUSH_SERVICE types and their getValue
         * numbers; getName gives the same lower-case names.
         */
        PRIVATE, DISCUSSION, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        /** Lower-case name, used as the last path segment of conversation URIs and as query keys. */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final boolean top;
    private final ConversationNotificationStatus notificationStatus;

    public Conversation(ConversationType conversationType, String targetId, String title,
                        boolean top, ConversationNotificationStatus notificationStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
        this.top = top;
        this.notificationStatus = notificationStatus;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTop() {
        return top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    @Override
    public String toString() {
        return "Conversation{" + conversationType + "/" + targetId + ", title=" + title
                + ", top=" + top + ", " + notificationStatus + "}";
    }
}
