/*
 * Shows the signed-in account's main profile and the list of its sub-accounts, and opens screens
 * to edit the main account or add a sub-account. The stored id and token are read once in
 * onCreate. getMyUserInfo posts them to the all-users endpoint, parses the reply into
 * identityInfoBean, and messages the handler, which fills the header and rebuilds the list. The
 * request runs again in every onResume, so the screen reloads after the user returns from the edit
 * or add screens.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.IdentityInfoAdapter;
import com.jalmevio.tt.link.Bean.IdentityInfoBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class IdentityInfoActivity extends BaseActivity {
    private RelativeLayout back_identity_info;
    private RecyclerView recyclerView;
    private IdentityInfoBean identityInfoBean;
    private IdentityInfoAdapter adapter;
    private ImageView head_identity_info;
    private TextView name_identity_info;
    private ImageView update_identity_info;
    private ImageView add_identity_info;
    /**
     * id and token come from SharedUtil in onCreate before any request, and getMyUserInfo reads
     * them on every call, so they must be set before the first one.
     */
    private String id;
    private String token;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_info);
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        initView();
        Linstener();
        // This runs after initView so the handler finds its views bound. Because onResume also
        // calls getMyUserInfo, the first launch sends two requests.
        getMyUserInfo();
    }

    private void initView() {
        back_identity_info = findViewById(R.id.back_identity_info);
        recyclerView = findViewById(R.id.recycleview_identity_info);
        head_identity_info = findViewById(R.id.head_identity_info);
        name_identity_info = findViewById(R.id.name_identity_info);
        update_identity_info = findViewById(R.id.update_identity_info);
        add_identity_info = findViewById(R.id.add_identity_info);
    }

    private void Linstener() {
        back_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //修改主账号
        update_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first reply has filled identityInfoBean with a user, taps do nothing.
                // Numeric id and sex are sent as strings through "" + concatenation, and the
                // relative head path is joined to the host with a slash.
                if (identityInfoBean == null || identityInfoBean.getUser() == null) return;
                Intent intent=new Intent(IdentityInfoActivity.this,UpdateIdentityInfoActivity.class);
                intent.putExtra("currentid",""+identityInfoBean.getUser().getId());
                intent.putExtra("NickName",identityInfoBean.getUser().getNickName());
                intent.putExtra("HeadUrl",LinkAppUrl.LinkHostUrl+"/"+identityInfoBean.getUser().getHeadUrl());
                intent.putExtra("link",identityInfoBean.getUser().getAccount());
                intent.putExtra("sex",""+identityInfoBean.getUser().getSex());
                startActivity(intent);
            }
        });

        //添加副账号
        add_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identityInfoBean == null || identityInfoBean.getUser() == null) return;
                Intent intent=new Intent(IdentityInfoActivity.this,AddIdentityInfoActivity.class);
                // Only the main account id is passed, as a string.
                intent.putExtra("mianid",""+identityInfoBean.getUser().getId());
                startActivity(intent);
            }
        });
    }

    //获取主副账号
    private void getMyUserInfo() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", id);
        // The sign is PhoneFormatCheckUtils.MD5 over the app key, secret and stored token joined
        // in that order with no separator.
        param.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.getAllUserUrl, param, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取主副账号",result);
                Gson gson=new Gson();
                identityInfoBean = gson.fromJson(result, IdentityInfoBean.class);
                // The parsed reply stays in the field, so the handler and both click listeners
                // read the latest one. A positive code posts message 1 after 5 ms. A code of
                // exactly 0 posts nothing and leaves the views unchanged.
                if (identityInfoBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,5);
                }else  if (identityInfoBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });
    }
    /**
     * The handler is built during field initialisation on the main thread, so its view updates run
     * on the main looper rather than inside the network callback.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case  1:
                    if (identityInfoBean.getUser()!=null){
                        // isDestroyed guards the Glide call, because a reply can arrive after
                        // finish and Glide rejects a destroyed activity as its context.
                        if (!isDestroyed()) Glide.with(IdentityInfoActivity.this).load(LinkAppUrl.LinkHostUrl+"/"+identityInfoBean.getUser().getHeadUrl()).into(head_identity_info);
                        name_identity_info.setText(identityInfoBean.getUser().getNickName());
                    }
                    if (identityInfoBean.getUsers() != null){
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(IdentityInfoActivity.this);
                        recyclerView.setLayoutManager(layoutmanager);
                        // A new layout manager and adapter are created on every reply instead of
                        // updating the old adapter, so each reload replaces the whole list.
                        adapter = new IdentityInfoAdapter(IdentityInfoActivity.this, R.layout.item_identity_info, identityInfoBean.getUsers());
                        recyclerView.setAdapter(adapter);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        getMyUserInfo();
        super.onResume();
    }
}
