/*
 * Shows and edits the settings of one group chat, identified by the targetId extra: the
 * do-not-disturb and pin-to-top switches, the translation language, whether a chat password is
 * stored, the member grid, leaving the group, and links to rename it, add members or show its QR
 * code. Switch states, the language and the password are read from SharedUtil keys built from the
 * user id, the type extra and targetId, and toggling a switch both calls RongIM and writes the key
 * back. Loading members and leaving the group are posted through Xutils; each callback parses the
 * JSON with Gson into a field and sends a message to the handler, which does the screen work.
 * onResume refreshes the language and password labels from storage each time the screen comes back
 * to the front.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.GroupUsersAdapter;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.Bean.GroupUsersBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组聊天设置
 *
 */

public class GroupInfoActivity extends BaseActivity {

    /**
     * Both switches mirror the "on"/"off" strings stored for this conversation; their change
     * listeners are attached only after the stored state has been applied.
     */
    private CheckBox disturb_group_info,top_group_info;
    private LinearLayout back;

    public TextView name_group_info,language_group_info,encryption_group_info,out_group_info;

    private RelativeLayout add_user,translation_group_info,name_rel_group_info,setting_pwd_group_info,setting_qr_group_info;
    public static GroupInfoActivity instance = null;

    private String title;
    private String type;
    private String targetId;
    /**
     * Translation language label stored under the user id plus "Languages"; null shows the default
     * label instead.
     */
    private  String mylanguages;
    /**
     * Stored chat password for this conversation; a non-null, non-empty value means one is set,
     * which decides both the label text and which screen the password row opens.
     */
    private String friendEncryption;
    /**
     * Kept after loading so that grid clicks can map a position back to a member id.
     */
    private GroupUsersBean groupUsersBean;
    /**
     * Kept from the leave response so the handler can show its result text when the code is -99.
     */
    private DefaultBean defaultBean;
    private String id;
    private String nickname;
    private String token;
    private GridView gridview_group_info;
    private GroupUsersAdapter adapter;
    private LinearLayout activity_group_info;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_info);
        activity_group_info = findViewById(R.id.activity_group_info);
        HelperUtils.getStatusHeight(this,activity_group_info);
        targetId = getIntent().getStringExtra("targetId");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        // The static field points at the most recently created instance, until it is destroyed, so
        // other screens can reach it.
        instance = this;

        // initView must run before Gudge and the setText calls below, which use the views it looks
        // up.
        initView();

        id = SharedUtil.getString("id");

        nickname = SharedUtil.getString("nickname");

        token = SharedUtil.getString("myToken");
        name_group_info.setText(title);

        // Keys are plain concatenations: for id "7", type "1" and targetId "55", the language key
        // is "7Languages", the password key "Pwd7155", the disturb key "155" and the pin key
        // "toTop155".
        mylanguages = SharedUtil.getString(id+"Languages");

        friendEncryption = SharedUtil.getString("Pwd"+id+type+targetId);

        String state = SharedUtil.getString(type+targetId);

        String topState = SharedUtil.getString("toTop"+type+targetId);

        // Gudge runs before Listener attaches the change listeners, so setting the stored states
        // here does not fire RongIM calls or rewrite storage.
        Gudge(state,topState);

        // The member list arrives asynchronously, and the grid stays empty until the handler
        // receives message 3.
        getGroupUsers();
        Log.e("AAA", "id是： "  + targetId);
        Listener();
    }

    /**
     * 初始化布局文件
     */
    private void initView(){
        back = findViewById(R.id.back_group_info);
        disturb_group_info = findViewById(R.id.disturb_group_info);
        top_group_info = findViewById(R.id.top_group_info);
        out_group_info = findViewById(R.id.out_group_info);
        name_group_info = findViewById(R.id.name_group_info);
        name_rel_group_info = findViewById(R.id.name_rel_group_info);
        gridview_group_info = findViewById(R.id.gridview_group_info);
        add_user = findViewById(R.id.add_user_group_info);
        translation_group_info = findViewById(R.id.translation_group_info);
        language_group_info = findViewById(R.id.language_group_info);
        encryption_group_info = findViewById(R.id.encryption_group_info);
        setting_pwd_group_info = findViewById(R.id.setting_pwd_group_info);
        setting_qr_group_info = findViewById(R.id.setting_qr_group_info);
    }

    /**
     * 判断点击状态
     * @param state
     * @param topState
     */
    private void Gudge(String state,String topState){
        // A missing (null) value unchecks the box, while a stored value other than "on" or "off"
        // leaves it at its layout default.
        if(state != null){
            if(state.equals("on")){
                disturb_group_info.setChecked(true);
            }else if(state.equals("off")){
                disturb_group_info.setChecked(false);
            }
        }else {
            disturb_group_info.setChecked(false);
        }
        if (topState!=null){
            if (topState.equals("on")){
                top_group_info.setChecked(true);
            }else if (topState.equals("off")){
                top_group_info.setChecked(false);
            }
        }else {
            top_group_info.setChecked(false);
        }
        // Reads the fields loaded in onCreate, so mylanguages and friendEncryption must be
        // assigned before this method is called.
        if(mylanguages != null){
            language_group_info.setText(mylanguages);
        }else {
            language_group_info.setText("不翻译");
        }

        // Null and the empty string both count as no password, so "" shows the not-set label just
        // like a missing key.
        if (friendEncryption != null) {
            if (!friendEncryption.equals("")) {
                encryption_group_info.setText("已设置");
            } else {
                encryption_group_info.setText("未设置");
            }
        }else {
            encryption_group_info.setText("未设置");
        }

    }

    /**
     * 监听事件
     */
    private void Listener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the title held here back to the conversation screen's header before
                // closing, so that header shows this screen's title.
                ConversationActivity.instance.name_conversation.setText(title);
                finish();
            }
        });
        disturb_group_info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written right after the request starts, without waiting for
                // the RongIM callback, which only logs; a failed call still leaves the stored
                // state changed.
                if(isChecked){
                    No_Disturb_True();
                    SharedUtil.putString(type+targetId,"on");
                }else {
                    No_Disturb_False();
                    // 将状态存到本地
                    SharedUtil.putString(type+targetId,"off");
                }
            }
        });
        //设置置顶
        top_group_info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the same pattern as the disturb switch, but under the "toTop" key.
                if (isChecked){
                    setToTop();
                    SharedUtil.putString("toTop"+type+targetId,"on");
                }else {
                    setNoTop();
                    SharedUtil.putString("toTop"+type+targetId,"off");
                }
            }
        });
        //退出群聊
        out_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Out();
            }
        });
        // 添加群成员
        add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the group creation screen in mode "2", passing this group's id and title
                // so it adds members instead.
                Intent intent = new Intent(GroupInfoActivity.this,CreateGroupActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("targetId",targetId);
                intent.putExtra("title",title);
                intent.putExtra("nametxt","添加好友");
                startActivity(intent);
            }
        });
        //修改群名
        name_rel_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this,UpdateGroupNameActivity.class);
                intent.putExtra("targetId",targetId);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
        //翻译语言
        translation_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this,SelectLanguagesActivity.class);
                intent.putExtra("targetId",targetId);
                startActivity(intent);
            }
        });

        setting_pwd_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes by the password value as last refreshed in onResume: a non-empty stored
                // password opens PwdFinishActivity, while null or empty opens EncryPtionActivity
                // with difference "setting".
                if(friendEncryption !=null ){
                    if(!friendEncryption.equals("")){
                        Intent intent = new Intent(GroupInfoActivity.this,PwdFinishActivity.class);
                        intent.putExtra("targetId",targetId);
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(GroupInfoActivity.this,EncryPtionActivity.class);
                        intent.putExtra("targetId",targetId);
                        intent.putExtra("type",type);
                        intent.putExtra("difference","setting");
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(GroupInfoActivity.this,EncryPtionActivity.class);
                    intent.putExtra("targetId",targetId);
                    intent.putExtra("type",type);
                    intent.putExtra("difference","setting");
                    startActivity(intent);
                }

            }
        });

        setting_qr_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR screen gets the group id as currentid and the fixed type "G", regardless
                // of this screen's own type extra.
                Intent intent = new Intent(GroupInfoActivity.this,QrCodeActivity.class);
                intent.putExtra("currentid",targetId);
                intent.putExtra("type","G");
                intent.putExtra("groupname",title);
                startActivity(intent);
            }
        });


    }

    /**
     *  设置免打扰功能开启
     */
    private void No_Disturb_True(){
        // Sets the group conversation to DO_NOT_DISTURB on the RongIM side; both outcomes are only
        // logged, so neither the switch nor the stored state reverts on error.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.e("AAAA", "RongIM设置onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAAA", "RongIM设置onError");
            }
        });
    }

    /**
     * 设置免打扰功能关闭
     */
    private void No_Disturb_False(){
        // Restores NOTIFY, with the same log-only callbacks as No_Disturb_True.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP,targetId, Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.e("AAAA", "RongIM设置onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAAA", "RongIM设置onError");
            }
        });
    }

    /**
     * 退群
     */
    private void Out(){
        // userId and groupId identify who leaves which group, and nickName carries the nickname
        // loaded from SharedUtil.
        Map<String,String> map = new HashMap<>();
        map.put("userId",id);
        map.put("groupId",targetId);
        map.put("nickName", nickname);//群内昵称
        // The sign is the MD5 of Appkey, Secret and the stored token concatenated in that order;
        // getGroupUsers builds the same value.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.OutGroupUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("退出",result);
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result,DefaultBean.class);
                // Code 1 means success and -99 carries a message to show; any other code is
                // dropped without feedback.
                if(defaultBean.getCode() == 1){
                    handler.sendEmptyMessage(1);
                }else if (defaultBean.getCode() == -99){
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Created when the activity object is constructed, so it is bound to that thread's looper;
     * network callbacks post here so view and RongIM work happen on it. Message 1 completes a
     * leave, 2 shows the server's message and 3 fills the member grid.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // After the server confirms, the local RongIM conversation is removed; the
                    // conversation screen and this one are closed only when that removal succeeds,
                    // so a failed removal leaves both open.
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Log.e("AAAA", "删除成功");
                            ConversationActivity.instance.finish();
                            finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.e("AAAA", "删除失败");
                        }
                    });
                    break;
                case 2:
                    ToastUtil.showShort(GroupInfoActivity.this,defaultBean.getResult());
                    break;
                case 3:

                    // 创建并实例化 adapter
                    adapter = new GroupUsersAdapter(GroupInfoActivity.this,groupUsersBean.getUsers());
                    gridview_group_info.setAdapter(adapter);
                    // 添加 item 点击监听
                    gridview_group_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // 点击最后一项时添加好友，否则查看成员详情
                            if(position == parent.getCount() - 1){
                                Intent intent = new Intent(GroupInfoActivity.this,CreateGroupActivity.class);
                                intent.putExtra("type","2");
                                intent.putExtra("targetId",targetId);
                                intent.putExtra("nametxt","添加好友");
                                intent.putExtra("title",title);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(GroupInfoActivity.this,UsersDetailActivity.class);
                                // The position indexes the users list directly, with the last cell
                                // reserved for adding: with 5 cells, position 4 opens the add
                                // screen and positions 0 to 3 open users 0 to 3.
                                intent.putExtra("targetId",groupUsersBean.getUsers().get(position).getId()+"");
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

    /**
     * Asks the server for this group's members; a positive code sends message 3 to build the grid,
     * a negative code sends 4, and zero sends nothing.
     */
    private void getGroupUsers(){
        Map<String,String> map = new HashMap<>();
        map.put("groupId",targetId);
        map.put("userId",id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetGroupUsersUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("群成员",result);
                Gson gson = new Gson();
                groupUsersBean = gson.fromJson(result,GroupUsersBean.class);
                if(groupUsersBean.getCode()>0){
                    handler.sendEmptyMessage(3);
                }else if (groupUsersBean.getCode()<0){
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * 设置会话到顶部
     */
    private void setToTop(){
        // Pins the group conversation in RongIM's list; the returned flag or error code is only
        // logged.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, targetId, true, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.e("AAA","置顶成功"+aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAA","置顶失败"+errorCode);
            }
        });
    }

    /**
     * 设置取消会话到顶部
     */
    private void setNoTop(){
        // Unpins the conversation, with the same log-only handling as setToTop.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, targetId, false, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.e("AAA","取消置顶成功"+aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("AAA","取消置顶失败"+errorCode);
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-read on every resume so that language and password values written to storage while
        // another screen was in front show up here, and so the password row routes by the fresh
        // value.
        mylanguages = SharedUtil.getString(id+"Languages");

        if(mylanguages != null){
            language_group_info.setText(mylanguages);
        }else {
            language_group_info.setText("不翻译");
        }

        friendEncryption = SharedUtil.getString("Pwd"+id+type+targetId);

        if(friendEncryption !=null ){
            if(!friendEncryption.equals("")){
                encryption_group_info.setText("已设置");
            }else {
                encryption_group_info.setText("未设置");
            }
        }else {
            encryption_group_info.setText("未设置");
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points to this object, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (instance == this) instance = null;
    }
}
