/*
 * Logs a user in with a phone number and an SMS code. The get-code button checks the number and
 * posts it to the SMS endpoint. The login button checks both fields, shows a waiting dialog that
 * cannot be dismissed, and posts the login request. Neither network callback touches the UI: each
 * parses the reply and posts a numbered message to one Handler, 500 ms later. That Handler shows
 * toasts, or on success stores the user fields with SharedUtil, opens MainActivity and closes this
 * screen and the login screen. The parsed login reply is held in loginBean between the callback
 * and the Handler.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.LoginBean;
import com.jalmevio.tt.link.Bean.SendSmsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.RongHelper.RongCloudUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginActivity extends BaseActivity {
    private EditText mobile;
    private EditText verification;
    private LinearLayout back_quick_login;
    private TextView obtain_quick;
    private TextView quick_login;
    private ImageView imageviewkkk;
    /**
     * Waiting dialog for the login request. Every login failure case and onDestroy cancel it. On
     * success it is left showing because the activity finishes.
     */
    private Dialog dialog;
    /**
     * Written by the login callback before it posts message 3 or 4. The Handler reads it about 500
     * ms later.
     */
    private LoginBean loginBean;
    /**
     * Root view of the dialog's layout. It is kept so initView can find the spinner image inside
     * it.
     */
    private View inflate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        dialog = new Dialog(this, R.style.MyDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        // Back press cannot close the dialog. Only the Handler's failure cases and onDestroy close
        // it.
        dialog.setCancelable(false);
        // initView reads inflate, so the dialog must be built before this call.
        initView();
        Listener();

    }


    /**
     * 初始化View
     */
    private void initView() {
        mobile = findViewById(R.id.mobile_quick_login);
        verification = findViewById(R.id.verification_quick_login);
        back_quick_login = findViewById(R.id.back_quick_login);
        obtain_quick = findViewById(R.id.obtain_quick_login);
        quick_login = findViewById(R.id.login_quick_login);
        // Looked up in the dialog's layout, not the activity's, because the spinner image lives in
        // the dialog.
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);

    }


    /**
     * 监听
     */
    private void Listener() {
        back_quick_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取验证码
        obtain_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile_Str = mobile.getText().toString().trim();
                boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str);
                // The three checks exclude each other. An empty field gets one toast, a non-empty
                // invalid number gets another, and only a non-empty valid number requests a code.
                if (TextUtils.isEmpty(mobile_Str)) {
                    ToastUtil.showShort(QuickLoginActivity.this, R.string.input_no_empty);
                }
                if (!TextUtils.isEmpty(mobile_Str) && !isTrue) {
                    ToastUtil.showShort(QuickLoginActivity.this, R.string.phone_error);
                }
                if (!TextUtils.isEmpty(mobile_Str) && isTrue) {
                  getVer(mobile_Str);
                }
            }
        });

        //快捷登录
        quick_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs only when HelperUtils.isFastClick returns true; otherwise the
                // tap does nothing.
                if (HelperUtils.isFastClick()) {
                    String mobile_Str = mobile.getText().toString().trim();
                    String verification_Str = verification.getText().toString().trim();
                    boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str);
                    // Both fields must be non-empty before the phone format is checked. The SMS
                    // code itself is not checked locally.
                    if (!TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(verification_Str)) {
                        if (!isTrue) {
                            ToastUtil.showShort(QuickLoginActivity.this, R.string.phone_error);
                        }
                        if (isTrue) {
                            Quick_Login(mobile_Str, verification_Str);
                        }
                    } else {
                        ToastUtil.showShort(QuickLoginActivity.this, R.string.input_no_empty);
                    }
                }
            }
        });

    }


    /**
     * 快捷登录的网络请求
     * @param mobile
     * @param verfication
     */
    private void Quick_Login(String mobile, String verfication) {
        Map<String, String> map = new HashMap<>();
        map.put("account", mobile);
        map.put("mobileCode", verfication);
        // The sign is the MD5 of Appkey followed by Secret. It uses no request data, so it is the
        // same on every call.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        // Reads imei from the static EntranceActivity.instance, so this line needs that field to
        // be non-null when login is tapped.
        map.put("alias", EntranceActivity.instance.imei);
        // Concatenating a double gives a decimal string, so the value always has a decimal part,
        // even when the quotient is whole.
        map.put("mobileHeight", "" + (Myapp.instance.statusBarHeight / 2.8));
        // Shown before the request starts, so the user cannot tap again until the Handler cancels
        // it.
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.QuickLoginUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("登录", "onResponse");
                Gson gson = new Gson();
                loginBean = gson.fromJson(result, LoginBean.class);
                // A positive code goes to message 3. Zero or negative goes to message 4, which
                // shows the server's result text.
                if (loginBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 500);
                } else {
                    handler.sendEmptyMessageDelayed(4, 500);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // A connection failure uses message 5. It shows a fixed text and does not read
                // loginBean, because no reply was parsed.
                handler.sendEmptyMessageDelayed(5, 500);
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
                // Only codes 1 and -99 post a message. Any other code gives the user no feedback.
                if (sendSmsBean.getCode() == 1) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else if (sendSmsBean.getCode() == -99) {
                    handler.sendEmptyMessageDelayed(2, 500);
                }

            }
        });
    }


    /**
     * Created while the activity is built, so it uses the main looper and all UI work from the
     * callbacks runs here. Messages: 1 SMS sent, 2 SMS failed, 3 login accepted, 4 login rejected,
     * 5 no connection.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(QuickLoginActivity.this, R.string.sendsms_Success);
                    break;
                case 2:
                    ToastUtil.showShort(QuickLoginActivity.this, R.string.sendsms_Error);
                    break;
                case 3:
                    // A positive code alone is not enough. The reply must also carry a user with a
                    // token; otherwise it is handled like a rejection.
                    if (loginBean.getUser() != null && loginBean.getUser().getToken() != null) {
                        // Other screens read these keys. For example, RealseSleLabelActivity reads
                        // id, nickname and myToken. myToken comes from the top-level reply token,
                        // not the user's token.
                        SharedUtil.putString("id", "" + loginBean.getUser().getId());
                        SharedUtil.putString("token", loginBean.getUser().getToken());
                        SharedUtil.putString("nickname",loginBean.getUser().getNickName());
                        SharedUtil.putString("myToken",loginBean.getToken());
                        SharedUtil.putString("HeadUrl",loginBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile",loginBean.getUser().getMobile());
                        startActivity(new Intent(QuickLoginActivity.this,MainActivity.class));
                        finish();
                        // Also finishes the login screen through its static instance. This needs
                        // LoginActivity.instance to be non-null.
                        LoginActivity.instance.finish();
                    } else {
                        dialog.cancel();
                        ToastUtil.showShort(QuickLoginActivity.this, loginBean.getResult());
                    }
                    break;
                case 4:
                    dialog.cancel();
                    ToastUtil.showShort(QuickLoginActivity.this, loginBean.getResult());
                    break;
                case 5:
                    dialog.cancel();
                    ToastUtil.showShort(QuickLoginActivity.this, "无法链接服务器");
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Passes the token to RongCloudUtils.ConnectRongCloud. The callback only logs the returned
     * user id.
     */
    private void connect(String token) {
        Log.e("登录","走了这个方法");
        RongCloudUtils.getInstance().ConnectRongCloud(this, token, new RongCloudUtils.CallBack() {
            @Override
            public void onResponse(String userid) {
                Log.e("登录","--onSuccess" + userid);

            }
        });
    }


    /**
     * Runs on every focus change, including losing focus. Each time it sets the frame drawable on
     * the dialog's spinner again and restarts the animation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the waiting dialog so it is not left over a destroyed activity.
        dialog.cancel();
    }
}
