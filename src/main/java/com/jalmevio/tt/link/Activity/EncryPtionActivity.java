/*
 * Sets or resets a password for one chat conversation, chosen by the "targetId" and "type" extras.
 * The "difference" extra ("setting" or "reset") picks the screen labels and what happens after
 * saving. The password is stored in SharedUtil under a key made of the current user id, type and
 * targetId. A reset also deletes the conversation's messages through RongIM.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class EncryPtionActivity extends BaseActivity {
    private RelativeLayout back_encry_ption, sure_encry_ption;
    private EditText pwd_encry_ption;
    private TextView text_encry_ption, text1_encry_ption, title_encry_ption;
    private String targetId, type, id, difference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encry_ption);
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        id = SharedUtil.getString("id");
        difference = getIntent().getStringExtra("difference");

        initView();
        // With no "difference" extra, the layout's default texts stay in place.
        if (difference != null) {
            if (difference.equals("setting")) {
                text_encry_ption.setText("请牢记密码,当密码重置之后会删除所有聊天记录");
                text1_encry_ption.setText("设置当前用户密码");
                title_encry_ption.setText("设置密码");
            }
            if (difference.equals("reset")) {
                text_encry_ption.setText("密码重置之后,所有聊天记录将会被删除");
                text1_encry_ption.setText("重置当前用户密码");
                title_encry_ption.setText("重置密码");
            }
        }
        Listener();
    }

    private void initView() {
        back_encry_ption = findViewById(R.id.back_encry_ption);
        sure_encry_ption = findViewById(R.id.sure_encry_ption);
        pwd_encry_ption = findViewById(R.id.pwd_encry_ption);
        text_encry_ption = findViewById(R.id.text_encry_ption);
        text1_encry_ption = findViewById(R.id.text1_encry_ption);
        title_encry_ption = findViewById(R.id.title_encry_ption);
    }

    //    点击事件
    private void Listener() {

        back_encry_ption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sure_encry_ption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwd_encry_ption.getText().toString().trim();
                // A blank or whitespace-only entry is rejected with a toast, and nothing is
                // stored.
                if (!TextUtils.isEmpty(pwd)) {
                    //以id、聊天类型 、targetId一个标准来判断加密，如此可以区分每一个聊天会话的密码，而不是用会话户口即id一个作为识别码。
                    SharedUtil.putString("Pwd" + id + type + targetId, pwd);

                    //设置当前用户密码
                    if (difference.equals("setting")) {
                        // The password is saved before this branch is checked, so if difference is
                        // neither "setting" nor "reset" it is still stored but the screen stays
                        // open.
                        ToastUtil.showShort(EncryPtionActivity.this, "消息内容已加密");
                        finish();
                    }

                    //重置当前用户密码
                    if (difference.equals("reset")) {
                        // clearMessages runs asynchronously, so finish returns at once; its toast
                        // appears from the callback after the screen has closed, and the new
                        // password stays saved even if the clear fails.
                        clearMessages();
                        finish();
                    }

                } else ToastUtil.showShort(EncryPtionActivity.this, "内容不能为空");
            }
        });
    }

    private void clearMessages() {
        // type must be the exact name of a Conversation.ConversationType constant, because
        // Enum.valueOf throws IllegalArgumentException for any other string.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.valueOf(type), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ToastUtil.showShort(EncryPtionActivity.this, "密码重置成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.showShort(EncryPtionActivity.this, "密码重置失败");
            }
        });
    }
}
