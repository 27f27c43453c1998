/*
 * Shows the group named by the launching intent's targetId extra, then lets the user open that
 * group's chat if already a member, or join it otherwise. onCreate reads the group id from the
 * intent and the user id and token from SharedUtil, binds the views, and calls getGroup. The
 * response is parsed into getGroupBean, and a message to handler moves the work onto the UI
 * thread. Message 1 fills the views and rebinds the confirm button by membership status. The join
 * path calls addGroup, whose reply leads to message 3, which opens the conversation and closes, or
 * message 4, which toasts the server's result text.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.Bean.GetGroupBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ScannJoinGroupActivity extends BaseActivity{
    /**
     * id and token come from SharedUtil in onCreate and go with every request; targetId is the
     * group id taken from the launching intent.
     */
    private String id, token, targetId;
    private RelativeLayout back_join_group;
    private LinearLayout activity_scann_join_group;
    private ImageView icon_join_group;
    private TextView name_join_group,count_join_group,sure_join_group,text_join_group;
    /**
     * Holds the latest join reply, which handler case 4 reads; addGroup assigns it before it sends
     * any message.
     */
    private DefaultBean defaultBean;
    /**
     * Holds the latest group lookup; handler cases 1, 2 and 3, the button listener and addGroup
     * all read it, so it must be filled by getGroup first.
     */
    private GetGroupBean getGroupBean;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread constructing
     * the activity (the UI thread); network replies hand over results as message codes 1–4 so that
     * view changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Status above zero is treated as already a member and below zero as not a
                    // member; exactly zero matches neither branch, so the texts stay unchanged and
                    // a button click does nothing.
                    if (getGroupBean.getStatus() > 0) {
                        text_join_group.setText("您已加入该群");
                        sure_join_group.setText("发送消息");
                    }
                    if (getGroupBean.getStatus() < 0) {
                        text_join_group.setText("确认加入群聊");
                        sure_join_group.setText("加入该群聊");
                    }
                    if (getGroupBean.getGroup() != null) {
                        // The image URL joins LinkHostUrl and the relative path with "/", e.g.
                        // host + "/" + "img/a.png"; the isDestroyed check skips Glide when the
                        // activity has already gone by the time the reply arrives.
                        if (!isDestroyed()) Glide.with(ScannJoinGroupActivity.this).load(LinkAppUrl.LinkHostUrl + "/" + getGroupBean.getGroup().getImageUrl()).into(icon_join_group);
                        name_join_group.setText(getGroupBean.getGroup().getName());
                        count_join_group.setText("(共" + getGroupBean.getCount() + "人)");
                    }
                    // Replaces the empty listener set in Listener, so the button only acts once
                    // group data has loaded; status is read again at click time, not captured
                    // here.
                    sure_join_group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getGroupBean.getStatus() > 0) {
                                //发送消息
                                RongIM.getInstance().startConversation(ScannJoinGroupActivity.this, Conversation.ConversationType.GROUP, "" + getGroupBean.getGroup().getId(), getGroupBean.getGroup().getName());
                                // Closing after handing off to the conversation keeps Back from
                                // returning to this join page.
                                finish();
                            }
                            if (getGroupBean.getStatus() < 0) {
                                addGroup();
                            }
                        }
                    });
                    break;
                case 2:
                    // The lookup returned a negative code; the server's result text is shown
                    // as-is.
                    ToastUtil.showShort(ScannJoinGroupActivity.this, getGroupBean.getResult());
                    break;
                case 3:
                    // The join succeeded; the conversation opens with the group id (turned into a
                    // String with ""+) and name from getGroupBean, not from the join reply.
                    RongIM.getInstance().startConversation(ScannJoinGroupActivity.this, Conversation.ConversationType.GROUP, "" + getGroupBean.getGroup().getId(), getGroupBean.getGroup().getName());
                    finish();
                    break;
                case 4:
                    ToastUtil.showShort(ScannJoinGroupActivity.this, defaultBean.getResult());
                    break;
                default:
                    break;
            }
            // Returning false also lets Handler run its own handleMessage, which adds nothing
            // here.
            return false;
        }
    });
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scann_join_group);
        activity_scann_join_group = findViewById(R.id.activity_scann_join_group);
        HelperUtils.getStatusHeight(this, activity_scann_join_group);
        targetId = getIntent().getStringExtra("targetId");
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        // Views are bound before Listener and before getGroup, so they are ready when the reply's
        // handler message arrives.
        iniiView();
        Listener();
        getGroup(targetId);
    }

    private void iniiView() {
        back_join_group= findViewById(R.id.back_join_group);
        icon_join_group= findViewById(R.id.icon_join_group);
        name_join_group= findViewById(R.id.name_join_group);
        count_join_group= findViewById(R.id.count_join_group);
        sure_join_group= findViewById(R.id.sure_join_group);
        text_join_group= findViewById(R.id.text_join_group);
    }
    private void Listener() {
        back_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * groupid goes into the map unchanged, so a missing targetId extra is sent as null.
     */
    private void getGroup(String groupid) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupid);
        params.put("userId", id);
        // The sign is PhoneFormatCheckUtils.MD5 over the app key, secret and stored token joined
        // in that order; addGroup builds it the same way.
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetGroupUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("单个", result);
                getGroupBean = gson.fromJson(result, GetGroupBean.class);
                // A positive code posts message 1 and a negative code posts message 2; a code of 0
                // posts nothing, so the screen stays unfilled. The 5 ms delay only queues the work
                // on handler.
                if (getGroupBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (getGroupBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * Reads the id and name from the loaded group, so it relies on getGroupBean holding a group;
     * it is only reached from the button listener bound in handler case 1.
     */
    private void addGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", id);
        params.put("groupId", ""+getGroupBean.getGroup().getId());
        params.put("groupName", getGroupBean.getGroup().getName());
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.QrAddGroupUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("单个", result);
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // The same code mapping as getGroup: positive leads to message 3 (open chat),
                // negative to message 4 (toast), and 0 to nothing.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }
}
