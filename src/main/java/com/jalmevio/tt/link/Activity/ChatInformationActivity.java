/*
 * Shows the settings page for one private chat: the peer's avatar and nickname fetched from the
 * server, a do-not-disturb switch, a pin-to-top switch, the translation language, the chat
 * password status and a delete-friend action. onCreate reads the current user id and token from
 * SharedUtil and the target id and conversation type from the intent. It restores the switches
 * from preference keys built from type and target id, then attaches listeners and starts the user
 * request. Network replies are parsed in the callback and handed to the Handler as message codes,
 * and only the Handler touches the views; deleting the friend ends both this screen and the open
 * ConversationActivity.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.Bean.GetUserBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ChatInformationActivity extends BaseActivity  {
    /**
     * Last parsed getUser reply; it is written in the network callback and read later in
     * handleMessage case 1, so it must be set before message 1 is posted.
     */
    private GetUserBean getUserBean;
    /**
     * Last parsed deleteFriend reply, kept only so the callback can branch on its code.
     */
    private DefaultBean defaultBean;
    private RelativeLayout encryption_chatinfor;
    private TextView encryption_name;
    private TextView backgroud_chatinfor;
    private CheckBox no_disturb_chatinfor;
    private RelativeLayout translation_chatinfor;
    private CheckBox top_chat_info;
    private LinearLayout back_chatinfor;
    private ImageView icon_chat_info;
    private TextView name_chat_info;
    /**
     * Current user's id from SharedUtil; it is part of every preference key and is the userId
     * request parameter.
     */
    private String id;
    private String nickname;
    private String token;
    private String type;
    private String targetId;
    /**
     * Chat password stored under "Pwd" + id + type + targetId; null and empty both mean that no
     * password is set.
     */
    private String friendEncryption;
    private TextView language_chat_info;
    /**
     * Translation language saved for the current user under id + "Languages", so it is shared by
     * all chats rather than kept per target.
     */
    private String mylanguages;
    private TextView out_group_info;
    private LinearLayout activity_chat_information;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_information);
        activity_chat_information = findViewById(R.id.activity_chat_information);
        HelperUtils.getStatusHeight(this,activity_chat_information);
        initView();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        mylanguages = SharedUtil.getString(id + "Languages");

        // For id "12", type "PRIVATE" and targetId "34" this key is "Pwd12PRIVATE34";
        // CloseEncryPwdActivity and ConversationActivity build the same string, so the three
        // screens see one value.
        friendEncryption = SharedUtil.getString("Pwd" + id + type + targetId);
        String state = SharedUtil.getString(type + targetId);
        String topState = SharedUtil.getString("toTop" + type + targetId);
       // Runs before Listener attaches the checkbox listeners, so restoring the checked states
       // here does not fire them and does not resend settings to RongIM or rewrite the
       // preferences.
       Gudge(state,topState);
        Listener();
        getUser(targetId);
    }

    /**
     * Copies the stored states onto the views: "on" checks a box, while "off" or a missing value
     * clears it, and any other string leaves the layout default. The language label falls back to
     * the no-translation text when nothing is stored, and the password label reads unset for both
     * null and empty.
     */
    private void Gudge(String state,String topState) {
        if(state != null){
            if(state.equals("on")){
                no_disturb_chatinfor.setChecked(true);
            }else if(state.equals("off")){
                no_disturb_chatinfor.setChecked(false);
            }
        }else {
            no_disturb_chatinfor.setChecked(false);
        }
        if(topState != null){
            if(topState.equals("on")){
                top_chat_info.setChecked(true);
            }else if(topState.equals("off")){
                top_chat_info.setChecked(false);
            }
        }else {
            top_chat_info.setChecked(false);
        }
        if(mylanguages != null){
            language_chat_info.setText("" + mylanguages);
        }else {
            language_chat_info.setText("不翻译");
        }
        if(friendEncryption != null){
            if(!friendEncryption.equals("")){
                encryption_name.setText("已设置");
            }else {
                encryption_name.setText("未设置");
            }
        }else {
            encryption_name.setText("未设置");
        }
    }

    /**
     * Wires every control. The two checkbox listeners both call RongIM and persist "on" or "off"
     * under the same keys Gudge reads, so the choice survives reopening this screen.
     */
    private void Listener() {
        encryption_chatinfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty password opens PwdFinishActivity to manage it; null or empty opens
                // EncryPtionActivity with difference "setting" to create one.
                if(friendEncryption != null){
                    if(!friendEncryption.equals("")){
                        Intent intent = new Intent(ChatInformationActivity.this,PwdFinishActivity.class);
                        intent.putExtra("targetId",targetId);
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(ChatInformationActivity.this,EncryPtionActivity.class);
                        intent.putExtra("targetId",targetId);
                        intent.putExtra("type",type);
                        intent.putExtra("difference","setting");
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(ChatInformationActivity.this,EncryPtionActivity.class);
                    intent.putExtra("targetId",targetId);
                    intent.putExtra("type",type);
                    intent.putExtra("difference","setting");
                    startActivity(intent);
                }


            }
        });
        back_chatinfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        no_disturb_chatinfor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written right after the RongIM call is started, not in its
                // callback, so it is stored whatever RongIM later reports.
                if(isChecked){
                    No_Disturb_True();
                    SharedUtil.putString(type + targetId,"on");
                }else {
                    No_Disturb_False();
                    SharedUtil.putString(type + targetId,"off");
                }

            }
        });

        top_chat_info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setToTop();
                    SharedUtil.putString("toTop" + type + targetId,"on");
                }else {
                    setNoTop();
                    SharedUtil.putString("toTop" + type + targetId,"off");
                }
            }
        });
        translation_chatinfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only targetId is passed; the chosen language is read back in onResume from the
                // per-user key.
                Intent intent = new Intent(ChatInformationActivity.this,SelectLanguagesActivity.class);
                intent.putExtra("targetId",targetId);
                startActivity(intent);
            }
        });
        out_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes on the server first; the local conversation is removed only after a
                // positive reply reaches handler case 3.
                deleteFriend(targetId);

            }
        });
    }

    /**
     * Must run right after setContentView and before Gudge, Listener or any handler message, since
     * all of them use these view fields.
     */
    private void initView() {
        encryption_chatinfor = findViewById(R.id.setting_encryption_chat_info);
        encryption_name = findViewById(R.id.encryption_chat_info);
        backgroud_chatinfor = findViewById(R.id.backgroud_chatinfor);
        no_disturb_chatinfor = findViewById(R.id.no_disturb_chatinfor);
        translation_chatinfor = findViewById(R.id.translation_chat_info);
        top_chat_info = findViewById(R.id.top_chat_info);
        back_chatinfor = findViewById(R.id.back_chatinfor);
        icon_chat_info = findViewById(R.id.icon_chat_info);
        name_chat_info = findViewById(R.id.name_chat_info);
        language_chat_info = findViewById(R.id.language_chat_info);
        out_group_info = findViewById(R.id.out_group_info);

    }
    //XXX聊天免打扰
    private void No_Disturb_True() {
        // Always targets the PRIVATE conversation type, whatever type came in the intent; the
        // result is only logged.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.e("AAAA","RongIM设置onSuccess");

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAAA","RongIM设置onError");

            }
        });
    }
    private void No_Disturb_False() {
        // Counterpart of No_Disturb_True that restores normal notifications for the same private
        // conversation.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.e("AAAA","RongIM设置onSuccess");

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAAA","RongIM设置onError");

            }
        });
    }

    /**
     * 获取好友信息
     * userId   查询者id
     * selectId    查询的Id
     */
    private void getUser(final String selectId){
        // Posts userId, selectId and a sign. A positive reply code posts message 1, a negative
        // code posts message 2, and a zero code posts nothing; the 5 ms delayed message moves the
        // work from the network callback to the handler's thread.
        Map params = new HashMap<>();
        params.put("userId", id);
        params.put("selectId", selectId);
        // The sign is the MD5 hash of the app key, the app secret and the session token joined
        // together; deleteFriend builds it the same way.
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetUserUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("单个",result);
                getUserBean = gson.fromJson(result, GetUserBean.class);
                if(getUserBean.getCode() > 0){
                    handler.sendEmptyMessageDelayed(1,5);
                }
                if (getUserBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }

            }
        });

    }
    //XXX置顶
    private void setToTop() {
        // Pins the private conversation in RongIM's list; like the notification calls, it only
        // logs the outcome.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, targetId, true, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                    Log.e("AAA","置顶成功" + aBoolean);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAA","置顶失败" + errorCode);

            }
        });
    }
    //XXX取消置顶
    private void setNoTop() {
        // Unpins the same private conversation; it is paired with setToTop by the top_chat_info
        // listener.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, targetId, false, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
              Log.e("AAA","取消置顶成功" + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAA","取消置顶失败" + errorCode);

            }
        });
    }
    /**
     * Same request pattern as getUser, but against DeleteFriendUrl with friendId; a positive code
     * posts message 3 and a negative one posts message 4.
     */
    private void deleteFriend(final String selectId){
        Map params = new HashMap<>();
        params.put("userId", id);
        params.put("friendId", selectId);
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.DeleteFriendUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("产出好友",result);
                defaultBean = gson.fromJson(result, DefaultBean.class);
                if(defaultBean.getCode() > 0){
                    handler.sendEmptyMessageDelayed(3,5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }
    /**
     * Built in a field initializer without a Looper argument, so it binds to the thread that
     * constructs the activity, the main thread, and every view update from the network replies
     * happens there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(getUserBean.getUser() != null){
                        // Glide rejects a destroyed activity, so the avatar load is skipped if the
                        // reply arrives after the screen has closed; the image path is appended to
                        // LinkHostUrl after a slash.
                        if (!isDestroyed()) Glide.with(ChatInformationActivity.this).load(LinkAppUrl.LinkHostUrl + "/" + getUserBean.getUser().getHeadUrl())
                                .into(icon_chat_info);
                        name_chat_info.setText(getUserBean.getUser().getNickName());
                    }
                    break;
                case 3:
                    // Removes the private chat from RongIM's local list; only on success are the
                    // open ConversationActivity, found through its static instance, and this
                    // screen finished.
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Log.e("AAAA","删除成功");
                            ConversationActivity.instance.finish();
                            finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.e("AAAA","删除失败");
                        }
                    });
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onResume() {
        // Re-reads the language and password before super.onResume, so a value changed while
        // another screen was on top shows when this one returns to the front.
        mylanguages = SharedUtil.getString(id + "Languages");
        if(mylanguages != null){
            language_chat_info.setText("" + mylanguages);
        }else {
            language_chat_info.setText("不翻译");
        }
        friendEncryption = SharedUtil.getString("Pwd" + id + type + targetId);
        if(friendEncryption != null){
            if(!friendEncryption.equals("")){
                encryption_name.setText("已设置");
            }else {
                encryption_name.setText("未设置");
            }
        }else {
            encryption_name.setText("未设置");
        }
        super.onResume();

    }
}
