// Stand-in for the chat service SDK's SubConversationListFragment: the ConversationListFragment
// stand-in narrowed to the one conversation type named by its URI's "type" query parameter
// (rong://<package>/subconversationlist?type=group); all types when none is named.
package io.rong.imkit.fragment;

import io.rong.imlib.model.Conversation.ConversationType;

public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected ConversationType[] shownTypes() {
        String name = getUri() == null || !getUri().isHierarchical() ? null : getUri().getQueryParameter("type");
        for (ConversationType type : ConversationType.values()) {
            if (type.getName().equals(name)) {
                return new ConversationType[]{type};
            }
        }
        return new ConversationType[0];
    }
}
