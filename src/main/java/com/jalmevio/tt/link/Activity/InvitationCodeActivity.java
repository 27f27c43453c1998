/*
 * This is the last step of sign-up, where the user enters an optional referral code or skips it.
 * onCreate reads the password, confirmation, userId and type ("wechat" or "phone") from the
 * intent. Skip and submit call WechatRegister or Register according to type, and each posts to its
 * endpoint, parses the reply into registerNextBean and messages the handler. On success the
 * handler stores the session in SharedUtil, opens MainActivity and finishes the earlier sign-up
 * screens through their static instances. On failure it closes the waiting dialog and shows a
 * toast.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.RegisterNextBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class InvitationCodeActivity extends BaseActivity {
    private LinearLayout activity_invitation_code;
    private TextView jump_invitation_code;
    private LinearLayout lin_invatation_code;
    private String pwdStr;
    private String surepwdStr;
    private String userId;
    private TextView submit_invitation_code;
    private EditText edit_invitation_code;
    private RegisterNextBean registerNextBean;
    private Dialog dialog;
    private View inflate;
    private String profile_image_url;
    private String name;
    private String type;
    private String openid;
    private int referralFlag;
    private ImageView imageviewkkk;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        activity_invitation_code = findViewById(R.id.activity_invitation_code);
        lin_invatation_code = findViewById(R.id.lin_invatation_code);
        HelperUtils.getStatusHeight(this, activity_invitation_code);
        HelperUtils.setsetLayoutParams(this, lin_invatation_code);
        pwdStr = getIntent().getStringExtra("pwd");
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getStringExtra("type");
        surepwdStr = getIntent().getStringExtra("surepwdStr");
        referralFlag = getIntent().getIntExtra("referralFlag",0);
        // type is compared with no null check, so the starting intent must always carry it. The
        // WeChat extras are read only for that type.
        if (type.equals("wechat")) {
            openid = getIntent().getStringExtra("openid");
            profile_image_url = getIntent().getStringExtra("profile_image_url");
            name = getIntent().getStringExtra("name");
        }
        // The dialog cannot be cancelled with back, so only messages 2 and 3 or onDestroy close
        // it.
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        initView();
        Listener();
    }

    private void initView() {
        jump_invitation_code = findViewById(R.id.jump_invitation_code);
        submit_invitation_code = findViewById(R.id.submit_invitation_code);
        edit_invitation_code = findViewById(R.id.edit_invitation_code);
        // The dialog's layout is inflated here, after onCreate has created the dialog, so
        // imageviewkkk is bound before onWindowFocusChanged uses it.
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        //跳过
        jump_invitation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("wechat")) {
                    // Skipping passes action 1 with an empty code, and the request builders then
                    // leave referralCode out of the parameters entirely. A type other than the two
                    // known values does nothing.
                    WechatRegister(pwdStr, surepwdStr, userId, "", 1);
                } else if (type.equals("phone")) {
                    Register(pwdStr, surepwdStr, userId, "", 1);
                }
            }
        });

        //提交
        submit_invitation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeStr = edit_invitation_code.getText().toString().trim();
                // The input is trimmed first, so text made only of spaces counts as empty and
                // shows the toast instead of sending.
                if (!TextUtils.isEmpty(codeStr)) {
                    if (type.equals("wechat")) {
                        WechatRegister(pwdStr, surepwdStr, userId, codeStr, 2);
                    } else if (type.equals("phone")) {
                        Register(pwdStr, surepwdStr, userId, codeStr, 2);
                    }
                } else {
                    ToastUtil.showShort(InvitationCodeActivity.this, "输入内容不能为空");
                }
            }
        });
    }

    //注册下一步
    private void Register(String pwd_str, String repassword, String userId, String referralCode, int action) {
        Map<String, String> param = new HashMap<>();
        Log.e("AAA", "userId是:" + userId);
        param.put("userId", userId);
        param.put("password", pwd_str);
        param.put("repassword", repassword);
        // This sign covers only the app key and secret and includes no token.
        param.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        if (action == 2) {
            param.put("referralCode", referralCode);
        }
        // alias and mobileHeight are read from static instances on EntranceActivity and Myapp,
        // which must already exist. mobileHeight is statusBarHeight divided by 2.8 in floating
        // point, so 70 is sent as "25.0".
        param.put("alias", EntranceActivity.instance.imei);
        param.put("mobileHeight", "" + Myapp.instance.statusBarHeight / 2.8);
        // The dialog is shown before the post. Message 1 does not close it; onDestroy does that
        // after finish.
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.RegisterNextUrl, param, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                // the response carries session tokens, so its body is not logged
                Log.e("注册完成", "response received");
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                // A code above 0 leads to message 1 and a code below 0 to message 2. A code of
                // exactly 0 sends nothing, so the waiting dialog stays up.
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (registerNextBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // A failed request posts message 3 after 5 ms, which closes the dialog and shows a
                // fixed toast.
                handler.sendEmptyMessageDelayed(3, 5);
            }
        });

    }

    //微信登录时注册下一步
    private void WechatRegister(String pwd_str, String repassword, String userId, String referralCode, int action) {
        Map<String, String> param = new HashMap<>();
        Log.e("AAA", "userId是:" + userId);
        param.put("userId", userId);
        param.put("password", pwd_str);
        param.put("repassword", repassword);
        param.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        if (action == 2) {
            param.put("referralCode", referralCode);
        }
        param.put("alias", EntranceActivity.instance.imei);
        param.put("mobileHeight", "" + Myapp.instance.statusBarHeight / 2.8);
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.SetPasswordUrl, param, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                // the response carries session tokens, so its body is not logged
                Log.e("邀请码注册完成", "response received");
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (registerNextBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                handler.sendEmptyMessageDelayed(3, 5);
            }
        });

    }

    /**
     * Both request methods report through this handler, which builds on the main thread and reads
     * the shared registerNextBean field the callbacks last wrote.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The user's own token is stored under token, and the reply's top-level token
                    // under myToken. IdentityInfoActivity reads myToken and id to sign its
                    // requests. A positive reply with no user saves nothing and leaves the dialog
                    // showing.
                    if (registerNextBean.getUser() != null) {
                        SharedUtil.putString("id", "" + registerNextBean.getUser().getId());
                        SharedUtil.putString("token", registerNextBean.getUser().getToken());
                        SharedUtil.putString("nickname", registerNextBean.getUser().getNickName());
                        SharedUtil.putString("myToken", registerNextBean.getToken());
                        SharedUtil.putString("HeadUrl", registerNextBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile",registerNextBean.getMobile());
                        startActivity(new Intent(InvitationCodeActivity.this, MainActivity.class));
                        finish();
                        // The earlier sign-up screens are finished through their static instance
                        // fields, which must all be set at this point. LoginActivity is finished
                        // for every type except wechat.
                        RegisterPhoneActivity.instance.finish();
                        RegisterSettingPwdActivity.instance.finish();
                        VerificationCodeActivity.instance.finish();
                        RegisterSurePwdActivity.instance.finish();
                        if (!type.equals("wechat")){
                            LoginActivity.instance.finish();
                        }
                        // When the voucher flag is 0, the server's message is shown as a toast
                        // after navigation has started.
                        if (registerNextBean.getVoucherFlag() == 0) {
                            ToastUtil.showShort(InvitationCodeActivity.this, registerNextBean.getMessage());
                        }
                    }
                    break;
                case 2:
                    dialog.cancel();
                    ToastUtil.showShort(InvitationCodeActivity.this, registerNextBean.getResult());
                    break;
                case 3:
                    dialog.cancel();
                    ToastUtil.showShort(InvitationCodeActivity.this, "无法链接服务器");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here closes the dialog that message 1 leaves open when it calls finish.
        dialog.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, resetting the image and restarting the animation. The
        // cast requires flower_rotation to inflate as an AnimationDrawable, and starting it here
        // means the window is already attached.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable= (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }
}
