/*
 * Turns off a chat's password after the user retypes it. The stored password is read once in
 * onCreate under "Pwd" + id + type + targetId. A matching entry overwrites that key with an empty
 * string, which the other screens read as no password. On success it finishes itself and the
 * PwdFinishActivity that opened it.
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

public class CloseEncryPwdActivity extends BaseActivity {
    private RelativeLayout back_close_pwd;
    private EditText pwd_close_pwd;
    private TextView sure_close_pwd;
    private String id;
    private String targetId;
    private String type;
    private String friendEncryption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_encry_pwd);
        id = SharedUtil.getString("id");
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        friendEncryption = SharedUtil.getString("Pwd" + id + type + targetId);
        initView();
        Listener();

    }

    private void initView() {
        back_close_pwd = findViewById(R.id.back_close_pwd);
        pwd_close_pwd = findViewById(R.id.pwd_close_pwd) ;
        sure_close_pwd = findViewById(R.id.sure_close_pwd);
    }

    private void Listener() {
        back_close_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_close_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = pwd_close_pwd.getText().toString().trim();
                // Input is trimmed first, so whitespace-only input counts as empty and gets the
                // empty-input toast instead of a comparison.
                if(!TextUtils.isEmpty(pwd)){
                   if(pwd.equals(friendEncryption)){
                       String pwdKey = "Pwd" + id + type + targetId;
                       // Writes an empty string rather than removing the key, which matches the
                       // null-or-empty check the other screens use for "no password".
                       SharedUtil.putString(pwdKey,"");
                       finish();
                       PwdFinishActivity.instance.finish();
                   }else {
                       ToastUtil.showShort(CloseEncryPwdActivity.this,"输入密码不正确");
                   }
                }else {
                    ToastUtil.showShort(CloseEncryPwdActivity.this,R.string.input_no_empty);
                }
            }
        });
    }
}
