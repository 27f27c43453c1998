/*
 * Runs a phone-number sign-up screen. The user enters a mobile number and requests an SMS code,
 * then submits that code with a password to create the account. Button clicks check the input and
 * start asynchronous posts through Xutils. The callbacks only parse the JSON and post a numbered
 * message to handler, which does all UI work on the main thread. mobile_Str1 is filled only by the
 * code request, so a code must be requested before submitting. On success the returned user and
 * tokens are stored through SharedUtil and MainActivity opens, closing this screen and
 * LoginActivity.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.RegisterNextBean;
import com.jalmevio.tt.link.Bean.SendSmsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.CountDownTimerUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class RegisterChangeActivity extends BaseActivity{
    private LinearLayout lin_register_change;
    private RelativeLayout back_register_change;
    private LinearLayout activity_register_change;
    private EditText phone_register_change;
    private EditText yanzheng_register_change;
    private TextView ob_register_change;
    private TextView pwd_register_change;
    private TextView next_register_change;
    private TextView pro_register_change;
    /**
     * Holds the number captured when the SMS code was requested. Submit reuses it instead of
     * rereading the field, so editing the number after requesting a code does not change what is
     * sent.
     */
    private String mobile_Str1;
    private CheckBox checkbox_register_change;
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;
    /**
     * Written by the registration callback and read by handler cases 3 and 4. The message is
     * posted only after the assignment, so the handler sees the parsed response.
     */
    private RegisterNextBean registerNextBean;
    /**
     * Read once from SharedUtil in onCreate and sent with the registration request, the coordinate
     * as "longitude,latitude".
     */
    private String latitude,longitude;
    private String address;


    /**
     * Message codes: 1 and 2 are the SMS request result, 3 is a successful registration, 4 is a
     * rejection carrying the server's result text, and 5 is a failed connection. Cases 4 and 5
     * close the waiting dialog themselves. Case 3 leaves it to onDestroy after finish().
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(RegisterChangeActivity.this, R.string.sendsms_Success);
                    break;
                case 2:
                    ToastUtil.showShort(RegisterChangeActivity.this, R.string.sendsms_Error);
                    break;
                case 3:
                    if (registerNextBean != null && registerNextBean.getUser() != null) {
                        SharedUtil.putString("id", registerNextBean.getUser().getId() + "");
                        SharedUtil.putString("token", registerNextBean.getUser().getToken());
                        SharedUtil.putString("nickname", registerNextBean.getUser().getNickName());
                        SharedUtil.putString("myToken", registerNextBean.getToken());
                        SharedUtil.putString("HeadUrl", registerNextBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile", registerNextBean.getMobile());
                        startActivity(new Intent(RegisterChangeActivity.this, MainActivity.class));
                        finish();
                        // Closes the login screen as well, so it is not left beneath MainActivity
                        // in the back stack.
                        LoginActivity.instance.finish();
                    }
                    break;

                case 4:
                    dialog.cancel();
                    ToastUtil.showShort(RegisterChangeActivity.this, registerNextBean.getResult());
                    break;
                case 5:
                    dialog.cancel();
                    ToastUtil.showShort(RegisterChangeActivity.this, "无法链接服务器");
                    break;
            }
            return false;
        }
    });


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_change);
        latitude = SharedUtil.getString("latitude");
        longitude = SharedUtil.getString("longitude");
        address = SharedUtil.getString("address");
        // The dialog must exist before initView, because initView sets its content view and looks
        // up imageviewkkk inside it.
        dialog = new Dialog(RegisterChangeActivity.this, R.style.MyDialog);
        // Not cancelable, so the user cannot dismiss the waiting dialog while a request is
        // pending. Only handler cases 4 and 5 or onDestroy close it.
        dialog.setCancelable(false);
        initView();
        Listener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        lin_register_change = findViewById(R.id.lin_register_change);
        back_register_change = findViewById(R.id.back_register_change);
        activity_register_change = findViewById(R.id.activity_register_change);
        phone_register_change = findViewById(R.id.phone_register_change);
        yanzheng_register_change = findViewById(R.id.yanzheng_register_change);
        ob_register_change = findViewById(R.id.ob_register_change);
        pwd_register_change = findViewById(R.id.pwd_register_change);
        next_register_change = findViewById(R.id.next_register_change);
        pro_register_change = findViewById(R.id.pro_register_change);
        checkbox_register_change = findViewById(R.id.checkbox_register_change);

        HelperUtils.getStatusHeight(RegisterChangeActivity.this, activity_register_change);
        HelperUtils.setsetLayoutParams(RegisterChangeActivity.this, lin_register_change);

        inflate = LayoutInflater.from(RegisterChangeActivity.this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        back_register_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ob_register_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HelperUtils.isFastClick()) {
                    mobile_Str1 = phone_register_change.getText().toString().trim();
                    // The three checks below are independent ifs that split into exclusive cases.
                    // An empty entry shows input_no_empty only. A non-empty entry that fails
                    // isChinaPhoneLegal shows phone_error. Only a non-empty valid number reaches
                    // the network.
                    boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str1);
                    if (TextUtils.isEmpty(mobile_Str1)) {
                        ToastUtil.showShort(RegisterChangeActivity.this, R.string.input_no_empty);
                    }
                    if ((!TextUtils.isEmpty(mobile_Str1)) && (!isTrue)) {
                        ToastUtil.showShort(RegisterChangeActivity.this, R.string.phone_error);
                    }
                    if ((!TextUtils.isEmpty(mobile_Str1)) && (isTrue)) {
                        if (HelperUtils.isNetworkAvailable(RegisterChangeActivity.this)) {
                            // The countdown runs on ob_register_change for 60000 ms in 1000 ms
                            // ticks, i.e. 60 ticks. It starts before the request is sent, so it
                            // runs whatever the response.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(ob_register_change, 60000, 1000, RegisterChangeActivity.this, 0);
                            mCountDownTimerUtils.start();
                            getVer(mobile_Str1);
                        } else {
                            ToastUtil.showShort(RegisterChangeActivity.this, "无法链接服务器,请检查您的网络设置");
                        }
                    }
                }
            }
        });

        pro_register_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterChangeActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        });

        next_register_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are read before the fast-click check, but they are used only when
                // that check passes.
                String yzStr = yanzheng_register_change.getText().toString().trim();
                String pwdStr = pwd_register_change.getText().toString().trim();
                boolean ischeck = checkbox_register_change.isChecked();

                if (HelperUtils.isFastClick()) {
                    // mobile_Str1 stays null until a code has been requested. TextUtils.isEmpty
                    // treats null as empty, so submitting first shows input_no_empty.
                    if ((!TextUtils.isEmpty(mobile_Str1)) && (!TextUtils.isEmpty(yzStr)) && (!TextUtils.isEmpty(pwdStr))) {
                        if (ischeck) {
                            if (HelperUtils.isNetworkAvailable(RegisterChangeActivity.this)) {
                                Register(mobile_Str1, yzStr, pwdStr);
                            } else {
                                ToastUtil.showShort(RegisterChangeActivity.this, "无法链接服务器,请检查您的网络设置");
                            }
                        } else {
                            ToastUtil.showShort(RegisterChangeActivity.this, R.string.privacy_zhengce);
                        }
                    } else {
                        ToastUtil.showShort(RegisterChangeActivity.this, R.string.input_no_empty);
                    }
                }
            }
        });
    }

    /**
     * Posts the number and the sign. A positive code posts message 1 and a negative code posts
     * message 2. A code of exactly 0 posts nothing, so no toast appears.
     */
    private void getVer(String mobile) {
        Log.e("获取到AAA", mobile);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The sign depends only on LinkAppUrl constants, so it is identical on every request.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.SendSmsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA", result);
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                if (sendSmsBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (sendSmsBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Builds the registration form and posts it with mypost, whose callback has both a response
     * and an error branch. The single password is sent as both password and repassword.
     */
    private void Register(String mobile, String mobileCode, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("mobileCode", mobileCode);
        map.put("password", password);
        map.put("repassword", password);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("alias", EntranceActivity.instance.imei);
        // Divides statusBarHeight as a double and then stringifies it; for example, 70 becomes
        // "25.0".
        map.put("mobileHeight", (Myapp.instance.statusBarHeight / 2.8) + "");
        map.put("registerAddress", address);
        map.put("registerSource", 2 + "");
        // String concatenation turns a missing stored value into the text "null". For example,
        // with no stored coordinates this sends "null,null".
        map.put("registerCoordinate", longitude+","+latitude);
        // Shown before the post so the spinner covers the whole request. Message 4 or 5 closes it.
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.NewRegisterUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                // A code of 0 matches neither branch, so no message is posted.
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(3);
                } else if (registerNextBean.getCode() < 0) {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // Failure is routed through the handler with a 5 ms delay, so the dialog and toast
                // are touched on the main thread.
                handler.sendEmptyMessageDelayed(5, 5);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the waiting dialog so its window is not left attached once the activity is gone.
        // This also covers the success path, which finishes without cancelling it.
        dialog.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, e.g. when the waiting dialog takes focus. Setting the
        // resource again gives a fresh AnimationDrawable, which is then started so the dialog's
        // spinner animates.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }
}
