/*
 * Sets the login password during registration. The heading shows the phone number from the
 * previous screen with its middle digits masked, and the number is used only there. Next trims the
 * input, requires it to be non-empty and at least 6 characters, then opens RegisterSurePwdActivity
 * with pwd, userId, type and referralFlag, plus the WeChat profile extras when type is "wechat".
 * The eye control switches the field between hidden and visible text, and pwdVisible tracks which
 * mode is shown.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;

public class RegisterSettingPwdActivity extends BaseActivity {
    private RelativeLayout back_setting_pwd,look_setting_pwd;
    private TextView phone_setting_pwd,next_setting_pwd;
    private EditText txt_setting_pwd;
    private String mobile_Str1;
    private String type;
    private String openid;
    private String profile_image_url;
    private String name;
    private ImageView lookimage_setting_pwd;
    /**
     * Starts false to match the field's initial hidden state; the eye listener flips it on each
     * tap.
     */
    private boolean pwdVisible = false;
    private int referralFlag;
    private LinearLayout activity_register_setting_pwd;
    private LinearLayout lin_setting_pwd;
    /**
     * Holds the most recently created screen; each onCreate replaces it.
     */
    public static RegisterSettingPwdActivity instance = null;
    private String userId;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_setting_pwd);
        instance = this;
        activity_register_setting_pwd = findViewById(R.id.activity_register_setting_pwd);
        lin_setting_pwd = findViewById(R.id.lin_setting_pwd);
        HelperUtils.getStatusHeight(this,activity_register_setting_pwd);
        HelperUtils.setsetLayoutParams(this,lin_setting_pwd);
        /*获取手机号码*/
        mobile_Str1 = getIntent().getStringExtra("mobile");
        userId = getIntent().getStringExtra("userId");
        /*获取类型*/
        type = getIntent().getStringExtra("type");
        // Defaults to 0 when the caller passes no referralFlag; the value is only passed on to the
        // next screen.
        referralFlag = getIntent().getIntExtra("referralFlag",0);
        if (type.equals("wechat")){
            openid = getIntent().getStringExtra("openid");
            profile_image_url = getIntent().getStringExtra("profile_image_url");
            name = getIntent().getStringExtra("name");
        }
        Log.e("AAAA","你的邀请码是"+referralFlag);
        initView();
        Listener();
        // Runs after initView, because phone_setting_pwd is null until initView looks it up.
        phone_setting_pwd.setText("为账号" + dealPhoneNumber(mobile_Str1) + "设置登录密码");
    }

    private void initView() {
        back_setting_pwd = findViewById(R.id.back_setting_pwd);
        phone_setting_pwd = findViewById(R.id.phone_setting_pwd);
        look_setting_pwd = findViewById(R.id.look_setting_pwd);
        lookimage_setting_pwd = findViewById(R.id.lookimage_setting_pwd);
        txt_setting_pwd = findViewById(R.id.txt_setting_pwd);
        next_setting_pwd = findViewById(R.id.next_setting_pwd);
    }

    private void Listener() {
        back_setting_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_setting_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The input is read and trimmed before the fast-click check, so leading
                        // and trailing spaces are dropped and an entry made only of spaces counts
                        // as empty.
                        String pwd_Str = txt_setting_pwd.getText().toString().trim();
                    if (HelperUtils.isFastClick()){
                        if (!TextUtils.isEmpty(pwd_Str)){
                            // The 6-character minimum applies to the trimmed text, so " 12345 " (5
                            // characters after trimming) is rejected with pwd_length.
                            if (pwd_Str.length() >= 6) {
                                Intent intent = new Intent(RegisterSettingPwdActivity.this, RegisterSurePwdActivity.class);
                                intent.putExtra("pwd", pwd_Str);
                                intent.putExtra("userId", userId);
                                intent.putExtra("type", type);
                                intent.putExtra("referralFlag", referralFlag);
                                if (type.equals("wechat")) {
                                    intent.putExtra("openid", openid);
                                    intent.putExtra("profile_image_url", profile_image_url);
                                    intent.putExtra("name", name);
                                }
                                startActivity(intent);
                            } else {
                                ToastUtil.showShort(RegisterSettingPwdActivity.this, R.string.pwd_length);
                            }
                        }else{
                            ToastUtil.showShort(RegisterSettingPwdActivity.this,R.string.input_no_empty);
                        }
                    }
            }
        });
        look_setting_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAA","我走了这儿"+pwdVisible);
                // Each tap switches between the two modes. The icon's selected state always
                // changes together with the input type, so the icon matches what the field shows.
                if (pwdVisible == false){
                    Log.e("AAA","我走了这儿");
                    // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters as typed while
                    // keeping password-style keyboard behaviour.
                    txt_setting_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    lookimage_setting_pwd.setSelected(true);
                    pwdVisible = true;
                }else{
                    Log.e("AAA","我走了下面");
                    txt_setting_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    lookimage_setting_pwd.setSelected(false);
                    pwdVisible = false;
                }
            }
        });
    }

    /**
     *   拼接手机号，中间四位以星号遮挡
     */
    private String dealPhoneNumber(String phoneNumber) {
        // Masks indexes 3 to 6 and adds a space after index 2 and index 6 unless that index is the
        // last one. For "13812345678" the result is "138 **** 5678". For "138" the result stays
        // "138", because index 2 is the last index and gets no trailing space. An input shorter
        // than 7 characters is masked only as far as it reaches.
        int len = phoneNumber.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 2 && i < 7) {
                builder.append("*");
            } else {
                builder.append(phoneNumber.charAt(i));
            }
            if ((i == 2 || i == 6) && i != len - 1) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }
}
