/*
 * Shows the user who sent a friend request, whose id comes in the "targetId" extra. The current
 * user can accept the request or, if the status is already positive, open a private chat. onCreate
 * loads the sender's profile. Its response fills the avatar, name and button label and caches the
 * user in the local DB. Accepting posts an examine request. On success the system conversation
 * holding the request is removed, and this screen and SubConversationListActivtiy both close.
 * Network callbacks store their parsed beans in fields and post numbered messages to the handler,
 * which reads those fields.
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
import com.jalmevio.tt.link.Bean.GetUserBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.db.DBManager;
import com.jalmevio.tt.link.db.PersonBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe:收到别人发的请求
 */
public class FriendRequestActivity extends BaseActivity{
    private LinearLayout activity_friend_request;
    private TextView agree_txt,name_friend_request;
    private ImageView icon_friend_request;
    private RelativeLayout back_friend_request;
    private  GetUserBean getUserBean;
    /**
     * id and token come from the "id" and "myToken" preferences written at login or password
     * reset. TargetId is the sender's id from the intent.
     */
    private String id,token,TargetId;
    private DefaultBean defaultBean;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        activity_friend_request = findViewById(R.id.activity_friend_request);
        HelperUtils.getStatusHeight(this,activity_friend_request);
        initView();
        // id and token must be read before getUser, because its request and sign use them.
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        TargetId = getIntent().getStringExtra("targetId");
        getUser(TargetId);
        OnClickListener();
    }

    private void initView() {
        agree_txt = findViewById(R.id.agree_friend_request);
        icon_friend_request = findViewById(R.id.icon_friend_request);
        name_friend_request = findViewById(R.id.name_friend_request);
        back_friend_request = findViewById(R.id.back_friend_request);
    }

    private void OnClickListener() {
        agree_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until the profile response has been stored.
                if (getUserBean == null) return;
                // The sign of status picks the action. A status of 0 does nothing here and sets no
                // label in case 3.
                if(getUserBean.getStatus()>0){     // 发消息
                    RongIM.getInstance().startConversation(FriendRequestActivity.this,
                            Conversation.ConversationType.PRIVATE,
                            ""+getUserBean.getUser().getId(),getUserBean.getUser().getNickName());

                }
                if(getUserBean.getStatus()<0){ // 接受好友验证
                    Agree();
                }
            }
        });
        back_friend_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also closes SubConversationListActivtiy through its static instance, so that
                // instance must be set when this screen is open.
                SubConversationListActivtiy.instance.finish();
                FriendRequestActivity.this.finish();
            }
        });
    }

    /**
     * 通过验证
     */
    private void Agree(){
        Map<String, String> map = new HashMap<>();
        Log.e("AAA","好友 id"+TargetId);
        map.put("userId", id);
        map.put("friendId", TargetId);
        // Status "1" is sent as the accept value for this friend request.
        map.put("status", "1");
        // Unlike the SMS and reset requests, this sign adds the user's token after Appkey and
        // Secret before hashing.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret  + token));
        Xutils.getInstance().post(LinkAppUrl.ExamineUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // A positive code posts message 1 and a negative code posts message 2, each after
                // 500 ms. A code of 0 posts nothing.
                if (defaultBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,500);
                }
                if (defaultBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,500);
                }
            }
        });
    }
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(FriendRequestActivity.this,defaultBean.getResult());
                    // 删除系统会话中的好友请求
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, TargetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Log.e("AAAA","删除成功");
                            // The screen and the list close only after removal succeeds. On error
                            // the failure is logged and both stay open.
                            FriendRequestActivity.this.finish();
                            SubConversationListActivtiy.instance.finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.e("AAAA","删除失败");
                        }
                    });

                    break;
                case 2:
                    ToastUtil.showShort(FriendRequestActivity.this,defaultBean.getResult());
                    break;
                case 3:
                    // Views are updated only when the response includes a user object.
                    if (getUserBean.getUser() != null) {
                        // Glide throws if a load starts for a destroyed activity, and the response
                        // can arrive after this screen has closed. The avatar URL is the host,
                        // then "/", then headUrl.
                        if (!isDestroyed()) Glide.with(FriendRequestActivity.this).load(LinkAppUrl.LinkHostUrl + "/" + getUserBean.getUser().getHeadUrl()).into(icon_friend_request);
                        name_friend_request.setText(getUserBean.getUser().getNickName());
                        if (getUserBean.getStatus()>0){
                            agree_txt.setText("发送消息");
                        }
                        if (getUserBean.getStatus()<0){
                            agree_txt.setText("通过验证");
                        }
                        // Caches the sender's id, nickname and avatar path in the local database.
                        DBManager dbManager = new DBManager(FriendRequestActivity.this);
                        dbManager.addUser(new PersonBean(getUserBean.getUser().getId(),
                                getUserBean.getUser().getNickName(), getUserBean.getUser().getHeadUrl()));
                    }
                    break;
                case 4:
                    // Shows the server's own result text for the failed lookup.
                    ToastUtil.showShort(FriendRequestActivity.this,getUserBean.getResult());
                    break;
            }
            return false;
        }
    });
    /**
     * 获取用户
     * @param userId
     */
    private void getUser(String userId){
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("selectId", userId);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret  + token));
        Xutils.getInstance().post(LinkAppUrl.GetUserUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("单个",result);
                getUserBean = gson.fromJson(result, GetUserBean.class);
                // A positive code posts message 3 and a negative code posts message 4. The profile
                // is stored in getUserBean before either is posted, so the handler and the click
                // listener read the parsed response.
                if (getUserBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(3,5);
                }
                if (getUserBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(4,5);
                }
            }
        });
    }
}
