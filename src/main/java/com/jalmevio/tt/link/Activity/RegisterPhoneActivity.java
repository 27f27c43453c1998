/*
 * Collects a phone number for registration, checks it, asks the server to send an SMS code and, if
 * that succeeds, opens the code-entry screen. onCreate reads the "type" extra, and for "wechat"
 * also the openid, profile_image_url and name extras, which are later passed on unchanged. A click
 * on next validates the number and calls getVer. getVer posts the request, and its callback sends
 * message 1 or 2 to handler, which runs the UI step. mobile_Str1 is written on click and read
 * later by the handler, so it links the two stages.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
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
import com.jalmevio.tt.link.Bean.SendSmsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhoneActivity extends BaseActivity {
    private RelativeLayout back_register_phone;
    private EditText phone_register_phone;
    private TextView next_register_phone;
    private String mobile_Str1;
    private String type;
    private String openid;
    private String profile_image_url;
    private String name;
    private LinearLayout activity_register_phone;
    private LinearLayout lin_register_phone;
    /**
     * Holds the most recently created screen; each onCreate replaces it.
     */
    public static RegisterPhoneActivity instance = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        instance = this;
        activity_register_phone = findViewById(R.id.activity_register_phone);
        lin_register_phone = findViewById(R.id.lin_register_phone);
        HelperUtils.getStatusHeight(this,activity_register_phone);
        HelperUtils.setsetLayoutParams(this,lin_register_phone);

        /*获取转发值*/
        type = getIntent().getStringExtra("type");
        // Only the WeChat flow reads the profile extras; for other types they stay null, and the
        // handler forwards them under the same check.
        if (type.equals("wechat")){
            openid = getIntent().getStringExtra("openid");
            profile_image_url = getIntent().getStringExtra("profile_image_url");
            name = getIntent().getStringExtra("name");
        }
        initView();
        Listener();
    }

    private void initView() {
        back_register_phone = findViewById(R.id.back_register_phone);
        next_register_phone = findViewById(R.id.next_register_phone);
        phone_register_phone = findViewById(R.id.phone_register_phone);
    }

    private void Listener() {
        back_register_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_register_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body runs only when isFastClick returns true, so repeated taps do not send
                // several SMS requests.
                if (HelperUtils.isFastClick()){
                    mobile_Str1 = phone_register_phone.getText().toString().trim();
                    // The format check runs before the emptiness test, so it is also evaluated on
                    // an empty string; its result is only used when the input is non-empty.
                    boolean istrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str1);
                    // The three conditions exclude one another, so each accepted tap gives exactly
                    // one outcome: an empty input shows input_no_empty, a non-empty invalid number
                    // shows phone_error, and a valid number calls getVer.
                    if (TextUtils.isEmpty(mobile_Str1)){
                        ToastUtil.showShort(RegisterPhoneActivity.this,R.string.input_no_empty);
                    }
                    if (!TextUtils.isEmpty(mobile_Str1) && !istrue){
                        ToastUtil.showShort(RegisterPhoneActivity.this,R.string.phone_error);
                    }
                    if (!TextUtils.isEmpty(mobile_Str1) && istrue){
                        getVer(mobile_Str1);
                    }
                }

            }
        });
    }

    /*获取短信验证码*/
    private void getVer(String mobile) {
        Log.e("获取到AAA",mobile);
        Map map = new HashMap<>();
        map.put("mobile",mobile);
        // The sign is the MD5 of Appkey followed by Secret, with no part of the mobile number, so
        // every request carries the same sign.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.SendSmsUrl,map,new Xutils.XCallBack(){
            @Override
            public void onResponse(String result) {
                Log.e("AAA",result);
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(result, SendSmsBean.class);
               // A positive code counts as success and a negative code as failure; a code of 0
               // sends no message, so the user sees no feedback.
               if (sendSmsBean.getCode() > 0){
                   // UI work is handed to handler instead of being done in the callback. handler
                   // is created while the activity is constructed, so it runs its messages on that
                   // thread's looper.
                   handler.sendEmptyMessage(1);
               }else if (sendSmsBean.getCode() < 0){
                   handler.sendEmptyMessage(2);
               }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(RegisterPhoneActivity.this,R.string.sendsms_Success);
                    Intent intent = new Intent(RegisterPhoneActivity.this,VerificationCodeActivity.class);
                    // The number sent on is the value read at the latest click, not necessarily
                    // the one this response was for.
                    intent.putExtra("mobile",mobile_Str1);
                    intent.putExtra("type",type);
                    if (type.equals("wechat")){
                        intent.putExtra("openid",openid);
                        intent.putExtra("profile_image_url",profile_image_url);
                        intent.putExtra("name",name);
                    }
                    startActivity(intent);
                    break;
                case 2:
                    ToastUtil.showShort(RegisterPhoneActivity.this,R.string.sendsms_Error);
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

}
