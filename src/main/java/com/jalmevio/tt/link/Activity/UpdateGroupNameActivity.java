/*
 * Renames a group. The field is prefilled from the "title" extra, and Confirm posts the group id,
 * the user id, the trimmed new name and an MD5 sign through Xutils. The response is parsed into
 * defaultBean, and the outcome goes to a main-thread Handler as message 1 (code > 0) or 2 (code <
 * 0). On success the handler finishes the open GroupInfoActivity, starts a new one showing the new
 * name, and finishes this screen. The user id and token are read from SharedUtil in onCreate,
 * before any click can happen.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class UpdateGroupNameActivity extends BaseActivity {

    private TextView sure_btn;
    private EditText groupname_update;
    private LinearLayout activity_update_group_name;
    private String token;
    private String title;
    private String id;
    /**
     * Shared by the network callback and the handler. The handler reads whatever bean the latest
     * response stored.
     */
    private DefaultBean defaultBean;
    /**
     * The group id. It is used both in the request and when reopening GroupInfoActivity.
     */
    private String targetId;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group_name);
        activity_update_group_name = findViewById(R.id.activity_update_group_name);
        HelperUtils.getStatusHeight(this, activity_update_group_name);
        targetId = getIntent().getStringExtra("targetId");
        title = getIntent().getStringExtra("title");
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        initView();
        // initView must run first, or groupname_update would still be null here.
        groupname_update.setText(title);
        Listener();
    }

    private void initView() {
        sure_btn = findViewById(R.id.sure_update_name);
        groupname_update = findViewById(R.id.groupname_update_name);
    }

    private void Listener() {
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local check is made, so an empty trimmed name is still sent.
                String groupName = UpdateGroupNameActivity.this.groupname_update.getText().toString().trim();
                UpdateName(targetId, groupName);


            }
        });

    }

    private void UpdateName(String groupId, String groupName) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("userId", id);
        map.put("groupName", groupName);
        // request signature: MD5 of app key, secret and user token
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        // Only onResponse is handled. If no response arrives, no message is sent and the screen
        // stays as it is.
        Xutils.getInstance().post(LinkAppUrl.UpdateGroupNameUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // A code of 0 sends neither message, so nothing is shown and the screen stays
                // open.
                if (defaultBean.getCode() > 0) {
                    // The Handler was created with the activity on the main thread, so its toast
                    // and navigation run there rather than on the callback's thread.
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }


            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    ToastUtil.showShort(UpdateGroupNameActivity.this, defaultBean.getResult());
                    // Assumes this screen was opened from GroupInfoActivity, so its static
                    // instance is set. Closing it and starting a new one makes the info screen
                    // show the new title.
                    GroupInfoActivity.instance.finish();
                    Intent intent = new Intent(UpdateGroupNameActivity.this,GroupInfoActivity.class);
                    intent.putExtra("targetId",targetId);
                    intent.putExtra("type","GROUP");
                    // The title is read again from the field at handling time, not taken from the
                    // value that was sent.
                    intent.putExtra("title",UpdateGroupNameActivity.this.groupname_update.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    ToastUtil.showShort(UpdateGroupNameActivity.this, defaultBean.getResult());
                    break;
                default:
                    break;
            }

            return false;
        }
    });
}
