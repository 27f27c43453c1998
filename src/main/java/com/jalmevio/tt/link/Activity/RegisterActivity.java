/*
 * Handles the first step of phone registration. The user enters a mobile number and an SMS code
 * and must tick the privacy checkbox. The get-code button checks the number and posts it to the
 * SMS endpoint. The next button checks the input and the checkbox, then posts the registration
 * with the location stored in SharedUtil. Callbacks parse each reply and post a numbered message
 * to one Handler, which shows a toast or opens RegisterDetailActivity with the new user id.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.RegisterBean;
import com.jalmevio.tt.link.Bean.SendSmsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private EditText register_mobile;
    private EditText register_ver;
    private TextView register_obtain;
    private EditText register_pwd;
    private EditText register_confirm;
    private EditText register_nickName;
    private TextView register_btn;
    private LinearLayout back_register;
    private RegisterBean registerBean;
    private TextView Privacy_register;
    private String latitude;
    private String longitude;
    private String address;
    private CheckBox checkbox_register;
    /**
     * onCreate sets this to the current activity, which lets other classes reach it statically.
     */
    public static RegisterActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Location values are read once, at creation. Changes stored later are not seen by this
        // screen.
        latitude = SharedUtil.getString("latitude");
        longitude = SharedUtil.getString("longitude");
        address = SharedUtil.getString("address");
        instance = this;
        initView();
        OnClickListener();
    }


    private void initView() {
        register_mobile = findViewById(R.id.communication_register_mobile);
        register_ver = findViewById(R.id.communication_register_verification);
        register_obtain = findViewById(R.id.obtain_txt);
        register_btn = findViewById(R.id.next_txt_register);
        back_register = findViewById(R.id.back_register);
        Privacy_register = findViewById(R.id.Privacy_register);
        checkbox_register = findViewById(R.id.checkbox_register);
    }


    private void OnClickListener() {

        checkbox_register.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        back_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        register_obtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile_Str1 = register_mobile.getText().toString().trim();
                boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str1);
                if (TextUtils.isEmpty(mobile_Str1)) {
                    ToastUtil.showShort(RegisterActivity.this, R.string.input_no_empty);
                }
                if (!TextUtils.isEmpty(mobile_Str1) && !isTrue) {
                    ToastUtil.showShort(RegisterActivity.this, R.string.phone_error);
                }

                if (!TextUtils.isEmpty(mobile_Str1) && isTrue) {
                    getVer(mobile_Str1);
                }
            }
        });

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile_Str = register_mobile.getText().toString().trim();
                String ver_Str = register_ver.getText().toString().trim();
                boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str);
                // Checks run in order: both fields non-empty, then a valid phone format, then the
                // checkbox ticked. Register is called only when all three pass.
                if (!TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(ver_Str)) {
                    if (!isTrue) {
                        ToastUtil.showShort(RegisterActivity.this, R.string.phone_error);

                    }
                    // With a valid number but the box unticked, only the privacy toast is shown
                    // and nothing is sent.
                    if (isTrue && !checkbox_register.isChecked()) {
                        ToastUtil.showShort(RegisterActivity.this, R.string.privacy_zhengce);
                    }
                    if (isTrue && checkbox_register.isChecked()) {
                        Register(mobile_Str, ver_Str);
                    }
                } else {
                    ToastUtil.showShort(RegisterActivity.this, R.string.input_no_empty);
                }
            }
        });

        Privacy_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        });

    }


    private void Register(String mobile_str, String ver_str) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile_str);
        map.put("mobileCode", ver_str);
        // Same fixed sign as the SMS request: the MD5 of Appkey followed by Secret, with no
        // request data.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("registerAddress", address);
        map.put("registerSource", "2");
        // Longitude comes first. For example, 116.4 and 39.9 give "116.4,39.9".
        map.put("registerCoordinate", longitude + "," + latitude);
        Xutils.getInstance().post(LinkAppUrl.RegisterUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", "onSuccess");
                Log.e("注册", result);
                Gson gson = new Gson();
                registerBean = gson.fromJson(result, RegisterBean.class);
                // A positive code opens the detail screen through message 3, and a negative code
                // shows the server text through message 4. Zero posts nothing.
                if (registerBean.getCode() > 0) {
                    // Posted at once, unlike the SMS messages, which wait 500 ms.
                    handler.sendEmptyMessage(3);
                } else if (registerBean.getCode() < 0) {
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVer(final String mobile) {
        Log.e("获取到AAA", mobile);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.SendSmsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", result);
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                // Only codes 1 and -99 post a message. Other codes give no feedback.
                if (sendSmsBean.getCode() == 1) {
                    handler.sendEmptyMessageDelayed(1, 500);

                } else if (sendSmsBean.getCode() == -99) {

                    handler.sendEmptyMessageDelayed(2, 500);
                }

            }
        });
    }


    /**
     * Uses the main looper because it is created while the activity is built. Messages: 1 SMS
     * sent, 2 SMS failed, 3 registration accepted, 4 registration rejected.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(RegisterActivity.this, R.string.sendsms_Success);
                    break;
                case 2:
                    ToastUtil.showShort(RegisterActivity.this, R.string.sendsms_Error);
                    break;
                case 3:
                    Intent intent = new Intent(RegisterActivity.this, RegisterDetailActivity.class);
                    // The numeric user id becomes a string by prepending an empty string. It is
                    // sent as the "userId" extra.
                    intent.putExtra("userId", "" + registerBean.getUserId());
                    Log.e("AAA","userId" + registerBean.getUserId());
                    // This screen is not finished, so Back from the detail screen returns here.
                    startActivity(intent);
                    break;
                case 4:
                    // Shows the result text from the last parsed registration reply, which the
                    // callback stored just before posting this message.
                    ToastUtil.showShort(RegisterActivity.this, registerBean.getResult());
                    break;
            }
            return false;
        }
    });

}
