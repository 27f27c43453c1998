/*
 * Replaces a locally stored password for one chat target after checking the old one. onCreate
 * reads the current value from SharedUtil under a key built from the user id, the type extra and
 * the targetId extra. Confirming compares the first field with that value and writes the second
 * field under the same key. Nothing is sent to a server.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;

public class ChangeEncryPwdActivity extends BaseActivity {
    private RelativeLayout back_change_pwd;
    private EditText pwd_change_pwd, repwd_change_pwd;
    private TextView sure_change_pwd;
    private String id, targetId, type, friendEncryption;

    private LinearLayout activity_change_encry_pwd;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_encry_pwd);

        id = SharedUtil.getString("id");
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        // The key joins "Pwd", id, type and targetId with no separator: id "7", type "1" and
        // target "42" give "Pwd7142".
        friendEncryption = SharedUtil.getString("Pwd" + id + type + targetId);

        activity_change_encry_pwd = findViewById(R.id.activity_change_encry_pwd);
        HelperUtils.getStatusHeight(this, activity_change_encry_pwd);

        initView();
        Listener();

    }

    private void initView() {
        back_change_pwd = findViewById(R.id.back_change_pwd);
        pwd_change_pwd = findViewById(R.id.pwd_change_pwd);
        repwd_change_pwd = findViewById(R.id.repwd_change_pwd);
        sure_change_pwd = findViewById(R.id.sure_change_pwd);
    }

    private void Listener() {
        back_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwdStr = pwd_change_pwd.getText().toString().trim();
                String repwdStr = repwd_change_pwd.getText().toString().trim();
                // Both fields must be non-empty after trimming; the first is the old password and
                // the second becomes the new one, so the two are not required to match.
                if (!TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(repwdStr)) {
                    if (pwdStr.equals(friendEncryption)){
                        SharedUtil.putString("Pwd" + id + type + targetId, repwdStr);
                        // Besides closing itself, a successful change finishes the screen held in
                        // PwdFinishActivity.instance.
                        finish();
                        PwdFinishActivity.instance.finish();
                    }else {
                        ToastUtil.showShort(ChangeEncryPwdActivity.this, "输入原密码不正确");
                    }
                } else {
                    ToastUtil.showShort(ChangeEncryPwdActivity.this, R.string.input_no_empty);
                }
            }
        });
    }
}
