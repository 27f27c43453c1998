/*
 * Shows another user's profile fetched from the server and lets the local user either open a
 * private chat with them or send a friend request. onCreate reads the local id, nickname and token
 * from SharedUtil, then getUser posts a signed request for the user passed in the "targetId"
 * extra. Each network callback parses the reply into a field and posts a message number to
 * handler, which updates the views on the main thread. The status in the profile reply decides the
 * single button: positive opens a RongIM private conversation, negative calls Add, and zero hides
 * the button.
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
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UsersDetailActivity
 * @Description: 类的描述 好友详情
 */
public class UsersDetailActivity extends BaseActivity {
    /**
     * Root layout, passed to HelperUtils.getStatusHeight for the immersive status bar.
     */
    private LinearLayout activity_uses_detail;
    private RelativeLayout back;
    private TextView add_btn,name_user,number_users_telail,sex_users_telail;
    private ImageView icon_user;
    /**
     * id, nickname and token are the local user's values from SharedUtil; token is the stored
     * "myToken" and goes into every request signature.
     */
    private String token,id,nickname,targetId;
    /**
     * Last friend-request reply, read by handler case 2 to show the server's result text.
     */
    private DefaultBean defaultBean;
    /**
     * Profile reply; it stays null until getUser's callback has run, and it is read by the button
     * listener and by handler cases 3 and 4.
     */
    private GetUserBean getUserBean;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uses_detail);
        activity_uses_detail=findViewById(R.id.activity_uses_detail);
        //设置沉浸式状态栏
        HelperUtils.getStatusHeight(this, activity_uses_detail);
        initView();
        //本地id
        id= SharedUtil.getString("id");
        //本地昵称
        nickname=SharedUtil.getString("nickname");
        //本地Token
        token=SharedUtil.getString("myToken");
        targetId=getIntent().getStringExtra("targetId");
        // Must run after id and token are loaded, because getUser reads both fields when building
        // its request.
        getUser(targetId);
        Listener();
    }
    private void initView() {
        add_btn=findViewById(R.id.add_btn_users_detail);
        back=findViewById(R.id.back_users_detail);
        icon_user=findViewById(R.id.icon_user_detail);

        name_user=findViewById(R.id.name_user_detail);
        number_users_telail=findViewById(R.id.number_users_telail);
        sex_users_telail=findViewById(R.id.sex_users_telail);
    }


    private void Listener() {
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersDetailActivity.this.finish();
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same status rule as handler case 3, so the label set there matches the
                // action taken here; a status of 0 does nothing, and in that case the button is
                // hidden anyway.
                if (getUserBean.getStatus()>0){
                    RongIM.getInstance().startConversation(UsersDetailActivity.this, Conversation.ConversationType.PRIVATE, ""+getUserBean.getUser().getId(), getUserBean.getUser().getNickName());
                }else if (getUserBean.getStatus()<0){
                    //添加好友
                    Add(""+getUserBean.getUser().getId());
                }
            }
        });
    }

    private void Add(String friendId) {
        Map<String,String>map=new HashMap<>();
        map.put("friendId",friendId);
        map.put("userId",id);
        map.put("nickName",nickname);
        // The request message is the local nickname followed by fixed text.
        map.put("message",nickname+"请求添加你为好友");
        // The sign is the MD5 of Appkey, Secret and the local token joined together, so it is the
        // same for every request made with the same token.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.AddFriendUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson=new Gson();
                defaultBean=gson.fromJson(result,DefaultBean.class);
                // A positive code shows the success toast and closes the screen after 500 ms, a
                // negative code shows the server text, and a code of 0 posts nothing.
                if (defaultBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,500);
                }
                if (defaultBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,500);
                }
            }
        });
    }

    private void getUser(String userId) {
        Map<String,String>map=new HashMap<>();
        map.put("userId",id);
        map.put("selectId",userId);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetUserUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson=new Gson();
                Log.e("好友的资料",result);
                getUserBean=gson.fromJson(result,GetUserBean.class);
                // A code of 0 posts no message, so the views stay empty.
                if (getUserBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(3,5);
                }
                if (getUserBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(4,5);
                }
            }
        });
    }
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    ToastUtil.showShort(UsersDetailActivity.this,"好友请求已经发送");
                    UsersDetailActivity.this.finish();
                    break;
                case 2:
                    ToastUtil.showShort(UsersDetailActivity.this,defaultBean.getResult());
                    break;
                case 3:
                    if (getUserBean.getUser()!=null) {
                        // The avatar URL is the host, a slash and the relative head path; the load
                        // is skipped if the reply arrives after the activity is destroyed.
                        if (!isDestroyed()) Glide.with(UsersDetailActivity.this).load(LinkAppUrl.LinkHostUrl + "/" + getUserBean.getUser().getHeadUrl()).into(icon_user);
                        name_user.setText(getUserBean.getUser().getNickName());
                        number_users_telail.setText(getUserBean.getUser().getMobile());
                        // A sex of 0 shows "女", and every other value shows "男".
                        if (getUserBean.getUser().getSex()==0)
                            sex_users_telail.setText("女");
                        else
                            sex_users_telail.setText("男");
                        if (getUserBean.getStatus()>0){
                            add_btn.setVisibility(View.VISIBLE);
                            add_btn.setText("发消息");
                        }
                        if (getUserBean.getStatus()<0){
                            add_btn.setVisibility(View.VISIBLE);
                            add_btn.setText("加为好友");
                        }
                        if (getUserBean.getStatus()==0){
                            add_btn.setVisibility(View.GONE);
                        }
                        // Only users with a non-zero status are cached in the local database, as a
                        // PersonBean holding id, nickname and head path.
                        if (getUserBean.getStatus()!=0) {
                            DBManager dbManager = new DBManager(UsersDetailActivity.this);
                            dbManager.addUser(new PersonBean(getUserBean.getUser().getId(), getUserBean.getUser().getNickName(), getUserBean.getUser().getHeadUrl()));
                        }
                    }
                    break;
                case 4:
                    ToastUtil.showShort(UsersDetailActivity.this,getUserBean.getResult());
                    break;
            }
            return false;
        }
    });

}
