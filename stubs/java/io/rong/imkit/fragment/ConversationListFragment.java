// Stand-in for the chat service SDK's ConversationListFragment: a support Fragment whose view,
// built in code, lists RongIM's kept conversations (of the types named in its URI's query, or all
// types) as TextViews showing their titles; a tap goes to RongIM's ConversationListBehaviorListener
// and, unless that handled it, opens the conversation. A type whose query value is "true" is
// aggregated: one row for all its conversations, whose tap opens
// rong://<package>/subconversationlist?type=<type>. Placed in a layout, it takes the URI its
// activity was opened with, unless setUri gave one.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private LinearLayout listView;

    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    /** Answers with the kept conversations of the given types (all types if null or empty). */
    public void getConversationList(ConversationType[] types, IHistoryDataResultCallback<List<Conversation>> callback) {
        List<ConversationType> wanted = types == null ? new ArrayList<ConversationType>() : Arrays.asList(types);
        List<Conversation> result = new ArrayList<>();
        // Reads RongIM's list synchronously and answers at once on the calling thread, so onError
        // is never called; the SDK's fragment loads the list asynchronously through RongIMClient.
        for (Conversation c : RongIM.getInstance().getConversationList()) {
            if (wanted.isEmpty() || wanted.contains(c.getConversationType())) {
                result.add(c);
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        ScrollView scroll = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    /** The URI given by setUri or taken from the activity; may be null. */
    protected Uri getUri() {
        return uri;
    }

    /** The types named as query parameters of the URI; empty (meaning all) when none. */
    protected ConversationType[] shownTypes() {
        List<ConversationType> types = new ArrayList<>();
        if (uri != null && uri.isHierarchical()) {
            for (ConversationType type : ConversationType.values()) {
                if (uri.getQueryParameter(type.getName()) != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ConversationType[0]);
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        final LinearLayout rows = listView;
        getConversationList(shownTypes(), new IHistoryDataResultCallback<List<Conversation>>() {
            @Override
            public void onResult(List<Conversation> conversations) {
                rows.removeAllViews();
                Context context = rows.getContext();
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                List<ConversationType> aggregatedShown = new ArrayList<>();
                for (final Conversation c : conversations) {
                    final ConversationType type = c.getConversationType();
                    final boolean aggregated = uri != null && uri.isHierarchical()
                            && "true".equals(uri.getQueryParameter(type.getName()));
                    if (aggregated && aggregatedShown.contains(type)) {
                        continue;
                    }
                    // Each row is a plain TextView holding only the title, the target id or, for
                    // an aggregated row, the type name; the SDK's rows also show the portrait,
                    // latest message, time and unread count.
                    TextView row = new TextView(context);
                    if (aggregated) {
                        aggregatedShown.add(type);
                        row.setText(type.getName());
                    } else {
                        row.setText(c.getTitle() != null ? c.getTitle() : c.getTargetId());
                    }
                    row.setPadding(padding, padding, padding, padding);
                    // Only taps are wired here, so the behavior listener's onConversationLongClick
                    // and portrait callbacks are never called, unlike in the SDK.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context from = getActivity() != null ? getActivity() : v.getContext();
                            if (aggregated) {
                                Uri sub = Uri.parse("rong://" + from.getPackageName()).buildUpon()
                                        .appendPath("subconversationlist")
                                        .appendQueryParameter("type", type.getName()).build();
                                from.startActivity(new Intent(Intent.ACTION_VIEW, sub).setPackage(from.getPackageName()));
                                return;
                            }
                            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                            if (listener == null || !listener.onConversationClick(from, v, c)) {
                                RongIM.getInstance().startConversation(from, type, c.getTargetId(), c.getTitle());
                            }
                        }
                    });
                    rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
