/*
 * Second step of sign-up: the user types the SMS code sent to the mobile number passed from the
 * previous screen, and the "type" extra chooses between phone registration and WeChat login. On
 * open it masks the number for display and starts a countdown on the resend label; tapping that
 * label asks the server for a new code. When VerifyCodeView reports a full code, the waiting
 * dialog is shown and Register or WechatRegister posts it. Each callback stores the parsed bean in
 * a field and posts a message number to handler, which on the main thread closes the dialog and
 * either shows the server text, opens RegisterSettingPwdActivity to set a password, or saves the
 * login data to SharedUtil and opens MainActivity.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.RegisterBean;
import com.jalmevio.tt.link.Bean.SendSmsBean;
import com.jalmevio.tt.link.Bean.WeChatCodeBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.CountDownTimerUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.VerifyCodeView;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: VerificationCodeActivity
 * @Description: 验证码
 */
public class VerificationCodeActivity extends BaseActivity {
    private VerifyCodeView verifyCodeView;
    /**
     * mobile_Str1 and type come from the intent; openid, profile_image_url and name are set only
     * when type is "wechat" and stay null otherwise; latitude, longitude and address come from
     * SharedUtil and are sent only with phone registration.
     */
    private String mobile_Str1,latitude,longitude,address,type,openid,profile_image_url,name;
    private TextView phone_verfication_code, time_verfication_code, protocol_verfication_code;
    private RelativeLayout back_verfication_code;
    /**
     * Waiting dialog built from dialog_login_waiting; it is shown when a code is submitted and
     * cancelled in every result case and in onDestroy.
     */
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;
    private RegisterBean registerBean;
    private WeChatCodeBean weChatCodeBean;
    private LinearLayout activity_verification_code,lin_verfication_code;
    /**
     * Set in onCreate to the current screen so other classes can reach it.
     */
    public static VerificationCodeActivity instance = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        instance = this;
        activity_verification_code = findViewById(R.id.activity_verification_code);
        lin_verfication_code = findViewById(R.id.lin_verfication_code);
        //设置沉浸式状态栏
        HelperUtils.getStatusHeight(this, activity_verification_code);
        HelperUtils.setsetLayoutParams(this, lin_verfication_code);
        mobile_Str1 = getIntent().getStringExtra("mobile");
        type = getIntent().getStringExtra("type");
        latitude = SharedUtil.getString("latitude");
        longitude = SharedUtil.getString("longitude");
        address = SharedUtil.getString("address");
        // The intent must carry a "type" extra, since equals is called on it directly.
        if (type.equals("wechat")) {
            openid = getIntent().getStringExtra("openid");
            profile_image_url = getIntent().getStringExtra("profile_image_url");
            name = getIntent().getStringExtra("name");
        }
        // Created before initView, because initView sets the dialog's content view.
        dialog = new Dialog(this, R.style.MyDialog);
        //设置点击黑色区域不会消失
        dialog.setCancelable(false);
        //初始化布局
        initView();
        //监听
        Listener();
        //手机号码
        phone_verfication_code.setText("+86  " + dealPhoneNumber(mobile_Str1));
        // Starts the countdown on the resend label as soon as the screen opens; handler case 1
        // starts a new one after each successful resend.
        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(time_verfication_code, 60000, 1000,this,0);
        mCountDownTimerUtils.start();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        verifyCodeView = findViewById(R.id.verify_code_view);
        phone_verfication_code = findViewById(R.id.phone_verfication_code);
        time_verfication_code = findViewById(R.id.time_verfication_code);
        protocol_verfication_code = findViewById(R.id.protocol_verfication_code);
        back_verfication_code = findViewById(R.id.back_verfication_code);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        // The dialog's image, which onWindowFocusChanged animates.
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    /**
     * 监听
     */
    private void Listener() {
        //返回
        back_verfication_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerificationCodeActivity.this.finish();
            }
        });
        //输入完成
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String ver_str = verifyCodeView.getEditContent();
                dialog.show();
                // A type other than "wechat" or "phone" leaves the dialog showing with no request
                // sent.
                if (type.equals("wechat")) {
                    WechatRegister(mobile_Str1, ver_str);
                } else if (type.equals("phone")) {
                    Register(mobile_Str1, ver_str);
                }


            }

            @Override
            public void invalidContent() {

            }

        });
        //协议
        protocol_verfication_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击协议
                Intent intent_p = new Intent(VerificationCodeActivity.this, UserProtocolActivity.class);
                startActivity(intent_p);
            }
        });
        //获取验证码
        time_verfication_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown restarts only after the server confirms the SMS was sent, in
                // handler case 1, not when the label is tapped.
                getVer(mobile_Str1);
            }
        });
    }


    /**
     * 获取验证码
     */
    private void getVer(String mobile) {
        Log.e("获取到验证码", mobile);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // SMS and registration requests are signed with the MD5 of Appkey and Secret alone, with
        // no token, because no user is logged in yet.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.SendSmsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", result);
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                // A code of 0 posts no message, so no toast appears.
                if (sendSmsBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (sendSmsBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * 手机号注册
     *
     * @param mobile_str
     * @param ver_str    验证码
     */
    private void Register(String mobile_str, String ver_str) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile_str);
        map.put("mobileCode", ver_str);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("registerAddress", address);
        // registerSource is always "2", and the coordinate is sent in longitude-then-latitude
        // order.
        map.put("registerSource", "2");
        map.put("registerCoordinate", longitude + "," + latitude);
        Xutils.getInstance().post(LinkAppUrl.RegisterUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", "手机验证码" + result);
                Gson gson = new Gson();
                registerBean = gson.fromJson(result, RegisterBean.class);
                // Both outcomes are delayed by 1000 ms before the handler closes the dialog.
                if (registerBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else if (registerBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
            }
        });
    }

    /**
     * 微信登入
     *
     * @param mobile_str
     * @param ver_str
     */
    private void WechatRegister(String mobile_str, String ver_str) {
        Log.e("AAA", "手机验证码" + name);

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile_str);
        map.put("mobileCode", ver_str);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("openId", openid);
        map.put("headImgUrl", profile_image_url);
        map.put("wxNickName", name);
        // Reads imei from EntranceActivity.instance, so that screen must already have been created
        // in this process.
        map.put("alias", EntranceActivity.instance.imei);
        // Dividing by 2.8 gives a double, so a status bar height of 70 is sent as "25.0".
        map.put("mobileHeight", Myapp.instance.statusBarHeight / 2.8 + "");
        Xutils.getInstance().post(LinkAppUrl.LoginUserInfoUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", "手机验证码" + result);
                Gson gson = new Gson();
                weChatCodeBean = gson.fromJson(result, WeChatCodeBean.class);
                // Only codes 1 and 2 are matched exactly; every other code, including 0 and
                // negative ones, goes to case 7 and shows the server text.
                if (weChatCodeBean.getCode() == 1) {
                    handler.sendEmptyMessageDelayed(5, 1000);
                } else if (weChatCodeBean.getCode() == 2) {
                    handler.sendEmptyMessageDelayed(6, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(7, 1000);
                }
            }
        });
    }

    /**
     * 处理手机号码，中间*号
     *
     * @param phoneNumber 电话号码
     * @return 改动后的手机号
     */
    private String dealPhoneNumber(String phoneNumber) {
        // Masks indices 3 to 6 with asterisks and adds a space after indices 2 and 6 unless that
        // index is the last character: "13812345678" becomes "138 **** 5678", and "12345" becomes
        // "123 **". phoneNumber must not be null.
        int len = phoneNumber.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 2 && i < 7) {
                builder.append("*");
            } else
                builder.append(phoneNumber.charAt(i));

            if ((i == 2 || i == 6) && i != len - 1) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    //处理请求结果
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message numbers: 1 and 2 are the SMS resend outcome, 3 and 4 phone registration, 5
            // to 7 WeChat login.
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(VerificationCodeActivity.this, R.string.sendsms_Success);
                    // A new countdown is built for every successful resend, with the same
                    // arguments used in onCreate.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(time_verfication_code, 60000, 1000,VerificationCodeActivity.this,0);
                    mCountDownTimerUtils.start();
                    break;
                case 2:
                    ToastUtil.showShort(VerificationCodeActivity.this, R.string.sendsms_Error);
                    break;
                case 3:
                    dialog.cancel();
                    Intent intent_r = new Intent(VerificationCodeActivity.this, RegisterSettingPwdActivity.class);
                    intent_r.putExtra("mobile", mobile_Str1);
                    // userId is turned into a String by appending an empty string; referralFlag is
                    // passed through unchanged.
                    intent_r.putExtra("userId", registerBean.getUserId() + "");
                    intent_r.putExtra("type", type);
                    intent_r.putExtra("referralFlag", registerBean.getReferralFlag());
                    Log.e("AAAA","你的邀请码是"+registerBean.getReferralFlag());
                    startActivity(intent_r);
                    break;
                case 4:
                    dialog.cancel();
                    ToastUtil.showShort(VerificationCodeActivity.this, registerBean.getResult());
                    break;
                case 5:
                    //登入成功
                    dialog.cancel();
                    // If the reply carries no user token, the dialog closes but the screen stays
                    // open with no message.
                    if (weChatCodeBean.getUser().getToken() != null) {
                        //用户ID
                        SharedUtil.putString("id", weChatCodeBean.getUser().getId() + "");
                        //用户Token
                        SharedUtil.putString("token", weChatCodeBean.getUser().getToken());
                        //用户呢称
                        SharedUtil.putString("nickname", weChatCodeBean.getUser().getNickName());
                        //本地Token
                        SharedUtil.putString("myToken", weChatCodeBean.getToken());
                        //用户头像
                        SharedUtil.putString("HeadUrl", weChatCodeBean.getUser().getHeadUrl());
                        //Mobile
                        SharedUtil.putString("Mobile",weChatCodeBean.getUser().getMobile());
                        Intent intent = new Intent(VerificationCodeActivity.this, MainActivity.class);
                        startActivity(intent);
                        VerificationCodeActivity.this.finish();
                        // Also closes the earlier phone-entry screen through its static instance,
                        // which must be set for this call to work.
                        RegisterPhoneActivity.instance.finish();
                    }
                    break;
                case 6:
                    dialog.cancel();
                    // Unlike case 5, this screen stays open under the password screen.
                    Intent intent_re = new Intent(VerificationCodeActivity.this, RegisterSettingPwdActivity.class);
                    intent_re.putExtra("mobile", mobile_Str1);
                    intent_re.putExtra("userId", weChatCodeBean.getUserId() + "");
                    intent_re.putExtra("type", type);
                    // The WeChat openid, avatar and name are passed on so the password step can
                    // finish the WeChat sign-up.
                    intent_re.putExtra("openid", openid);
                    intent_re.putExtra("profile_image_url", profile_image_url);
                    intent_re.putExtra("name", name);
                    intent_re.putExtra("referralFlag", weChatCodeBean.getReferralFlag());
                    startActivity(intent_re);
                    break;
                case 7:
                    dialog.cancel();
                    ToastUtil.showShort(VerificationCodeActivity.this, weChatCodeBean.getResult());
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the waiting dialog so it does not outlive the activity.
        dialog.cancel();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the spinner once the window has focus, so the animation runs on an attached view;
        // every focus change sets the image again and restarts it.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }
}
