/*
 * Lets the user set a login password. The confirm button checks the two entries, and SurePwd posts
 * them with the user id and signature. The callback stores the parsed reply in defaultBean before
 * posting message 1 or 2 to the handler. On success the handler shows the server's text, marks the
 * password as set on UpdateIdentityInfoActivity's screen, and closes. On failure it only shows the
 * server's text.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MineSettingPwdActivity extends BaseActivity {
     private String id;
    private String token;
    private LinearLayout activity_mine_setting_pwd;
    private RelativeLayout back_mine_setting_pwd;
    private EditText setting_pwd_mine;
    private EditText suew_pwd_mine;
    private TextView sure_setting_pwd;
    /**
     * Assigned by the network callback before any message is posted, so the handler reads the
     * reply that triggered it.
     */
    private DefaultBean defaultBean;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //成功
                    if (defaultBean!=null){
                        ToastUtil.showShort(MineSettingPwdActivity.this, defaultBean.getResult());
                        // Updates the password label on the identity info screen through its
                        // static instance, so that screen shows the new state when this one
                        // closes.
                        UpdateIdentityInfoActivity.instance.passward_txt_update_info.setText("已设置");
                        finish();
                    }


                    break;
                case 2:
                    //失败提示
                    ToastUtil.showShort(MineSettingPwdActivity.this, defaultBean.getResult());

                    break;


            }
            return false;
        }
    });

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_pwd);
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        initView();
        Listener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        activity_mine_setting_pwd = findViewById(R.id.activity_mine_setting_pwd);
        // Both bar views must be found before the HelperUtils calls that adjust them.
        bar_height_setting_pwd = findViewById(R.id.bar_height_setting_pwd);
        HelperUtils.getStatusHeight(this, activity_mine_setting_pwd);
        HelperUtils.setsetLayoutParams(this, bar_height_setting_pwd);
        back_mine_setting_pwd = findViewById(R.id.back_mine_setting_pwd);
        setting_pwd_mine = findViewById(R.id.setting_pwd_mine);
        suew_pwd_mine = findViewById(R.id.suew_pwd_mine);
        sure_setting_pwd = findViewById(R.id.sure_setting_pwd);
    }


    private void Listener() {
        back_mine_setting_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_setting_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries are trimmed, so leading or trailing spaces do not count toward the
                // length or the match.
                String pwdStr = setting_pwd_mine.getText().toString().trim();
                String surePwdStr = suew_pwd_mine.getText().toString().trim();
                // Checks run in order: empty, then length, then match, and only the first failure
                // is shown. For example, "abc" and "abcdef" report the length rule, not the
                // mismatch.
                if (!TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(surePwdStr)) {
                    // Six characters is the minimum, and both entries must reach it.
                    if (pwdStr.length() >= 6 && surePwdStr.length() >= 6) {
                        if(pwdStr.equals(surePwdStr)){
                            SurePwd(pwdStr,surePwdStr);
                        }else {
                            ToastUtil.showShort(MineSettingPwdActivity.this,R.string.pwd_no_comfirm);
                        }

                    } else {
                        ToastUtil.showShort(MineSettingPwdActivity.this,R.string.pwd_length);

                    }
                } else {
                    ToastUtil.showShort(MineSettingPwdActivity.this,R.string.input_no_empty);
                }
            }
        });

    }

    private void SurePwd(String pwdStr ,String surePwdStr) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",id);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        // Both fields are sent even though the listener has already made them equal.
        map.put("password", pwdStr);
        map.put("repassword", surePwdStr);
        Xutils.getInstance().post(LinkAppUrl.SetPasswordsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("设置登录密码",result);
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // A zero code posts nothing, so the screen stays open with no message.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);

                }
            }
        });
    }


    private LinearLayout bar_height_setting_pwd;
}
