/*
 * Shows the conversation list layout and, separately, asks RongIM's conversation list fragment for
 * all group conversations, logging how many there are and each group's target id.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalmevio.tt.link.R;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class ConversationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        // The fragment is created only to run this query and is never added to the activity; on
        // error only a log line is written.
        conversationListFragment.getConversationList(new Conversation.ConversationType[]{Conversation.ConversationType.GROUP},new IHistoryDataResultCallback<List<Conversation>>() {
            @Override
            public void onResult(List<Conversation> conversations) {
                Log.e("AAA","成功");
                Log.e("AAA","数量" + conversations.size());
                for (int i = 0;i < conversations.size();i++){
                    Log.e("AAA","群id是： " + conversations.get(i).getTargetId());
                }
            }

            @Override
            public void onError() {
                Log.e("AAA","失败");

            }
        });

    }
}
