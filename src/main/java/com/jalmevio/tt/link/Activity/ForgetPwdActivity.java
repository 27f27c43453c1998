/*
 * Lets a user request an SMS code for a phone number, then reset the password with that code; on
 * success it saves the returned session and opens the main screen. Click handlers check the inputs
 * and start posts through Xutils. The response callbacks parse JSON with Gson and post numbered
 * messages to the handler, which does the UI work: toasts, saving preferences and navigation. The
 * reset callback stores its result in loginBean before posting, and the handler reads that same
 * field. The waiting dialog is shown before the reset post and closed on failure or in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.LoginBean;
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

public class ForgetPwdActivity extends BaseActivity{
    private LinearLayout activity_forget_pwd,lin_forget_pwd;
    private EditText pwd_forget_pwd,verification_forget_pwd,confirm_forget_pwd,mobile_forget_pwd;
    private TextView obtain_txt_forget_pwd,register_txt_forget_pwd;
    private RelativeLayout back_forget_pwd;
    /**
     * Waiting dialog created in onCreate and given its content in initView. ResetPwd shows it;
     * handler case 4 and onDestroy cancel it.
     */
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;
    /**
     * Written by the reset callback just before it posts message 3 or 4. Handler cases 3 and 4
     * read it, so they always see the latest reset response.
     */
    private LoginBean loginBean;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        activity_forget_pwd = findViewById(R.id.activity_forget_pwd);
        lin_forget_pwd = findViewById(R.id.lin_forget_pwd);
        HelperUtils.getStatusHeight(this,activity_forget_pwd);
        HelperUtils.setsetLayoutParams(this,lin_forget_pwd);
        // The dialog must exist before initView runs, because initView sets its content view.
        dialog = new Dialog(this, R.style.MyDialog);
        initView();
        Listener();
    }

    private void initView() {
        pwd_forget_pwd = findViewById(R.id.pwd_forget_pwd);
        verification_forget_pwd = findViewById(R.id.verification_forget_pwd);
        mobile_forget_pwd = findViewById(R.id.mobile_forget_pwd);
        obtain_txt_forget_pwd = findViewById(R.id.obtain_txt_forget_pwd);
        register_txt_forget_pwd = findViewById(R.id.register_txt_forget_pwd);
        back_forget_pwd = findViewById(R.id.back_forget_pwd);
        // Inflated without a parent because this layout goes into the dialog, not into the
        // activity's own view tree.
        inflate = LayoutInflater.from(ForgetPwdActivity.this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        // Back or outside touches cannot dismiss the dialog. Only handler case 4 or onDestroy
        // close it.
        dialog.setCancelable(false);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        back_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.this.finish();
            }
        });
        // 获取验证码
        obtain_txt_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click does nothing unless HelperUtils.isFastClick returns true.
                if (HelperUtils.isFastClick()){
                String mobile_Str1 = mobile_forget_pwd.getText().toString().trim();
                boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str1);
                // The checks lead to exactly one outcome. An empty field gives input_no_empty
                // only. A non-empty but invalid number gives phone_error only. Only a valid number
                // starts the timer and the request.
                if (TextUtils.isEmpty(mobile_Str1)){
                    ToastUtil.showShort(ForgetPwdActivity.this,R.string.input_no_empty);
                }
                if (!TextUtils.isEmpty(mobile_Str1)){
                    if (!isTrue){
                        ToastUtil.showShort(ForgetPwdActivity.this,R.string.phone_error);
                    }
                }
                if (!TextUtils.isEmpty(mobile_Str1)&&isTrue){
                    // The countdown starts on the text view before the SMS post is sent, so it
                    // runs whatever the server answers.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(obtain_txt_forget_pwd, 60000, 1000,ForgetPwdActivity.this,1);
                    mCountDownTimerUtils.start();
                   getVer(mobile_Str1);
                    }
                }

            }
        });
        // 重置密码
        register_txt_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperUtils.isFastClick()){
                String mobile_Str1 = mobile_forget_pwd.getText().toString().trim();
                String ver_Str = verification_forget_pwd.getText().toString().trim();
                String pwd_Str = pwd_forget_pwd.getText().toString().trim();
                boolean isTrue = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str1);
                // The checks run in order. Any empty field shows input_no_empty. With all three
                // filled, an invalid phone shows phone_error. A valid phone with a password such
                // as "12345" (5 characters) shows pwd_length. Only a valid phone with 6 or more
                // characters calls ResetPwd.
                if (TextUtils.isEmpty(mobile_Str1)||TextUtils.isEmpty(ver_Str)||
                        TextUtils.isEmpty(pwd_Str)){
                        ToastUtil.showShort(ForgetPwdActivity.this,R.string.input_no_empty);
                    }
                if (!TextUtils.isEmpty(mobile_Str1)&&!TextUtils.isEmpty(ver_Str)&&
                        !TextUtils.isEmpty(pwd_Str)){
                    if (!isTrue){
                       ToastUtil.showShort(ForgetPwdActivity.this,R.string.phone_error);
                    }
                    if (isTrue&&pwd_Str.length()<6){
                        ToastUtil.showShort(ForgetPwdActivity.this,R.string.pwd_length);
                    }
                    if (isTrue&&pwd_Str.length()>=6){
                        ResetPwd(mobile_Str1,ver_Str,pwd_Str);
                    }
                }}
            }
        });
    }


    /**
     * 获取验证码
     */
    private void getVer(String mobileVer){
        Log.e("获取到AAA",mobileVer);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobileVer);
        // Appkey + Appsecret 然后 MD5加密 用于身份验证
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.SendSmsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA",result);
                Gson gson = new Gson();
                SendSmsBean sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                // Code 1 posts message 1 (success toast) and -99 posts message 2 (error toast),
                // each after 500 ms. Any other code posts nothing, so no toast appears.
                if (sendSmsBean.getCode()==1){
                    handler.sendEmptyMessageDelayed(1,500);
                }else if (sendSmsBean.getCode()==-99){
                    handler.sendEmptyMessageDelayed(2,500);
                }
            }
        });
    }
    /**
     * 重置密码
     */
    private void ResetPwd(String mobile_str,String ver_str,String pwd_str){
        // Shown before the post. On success the activity finishes and onDestroy cancels the
        // dialog; on a negative code case 4 cancels it.
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile_str);
        map.put("mobileCode",ver_str);
        map.put("password",pwd_str);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        // repassword carries the same value as password.
        map.put("repassword",pwd_str);
        // Reads imei from the static EntranceActivity.instance, so that instance must be set when
        // a reset is sent.
        map.put("alias",EntranceActivity.instance.imei);
        // The status bar height divided by 2.8, sent as a decimal string. A height of 70 gives
        // "25.0".
        map.put("mobileHeight",""+Myapp.instance.statusBarHeight/2.8);
        Xutils.getInstance().post(LinkAppUrl.ForgetPwdUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("AAA",result);
                Gson gson = new Gson();
                loginBean = gson.fromJson(result, LoginBean.class);
                // A positive code posts message 3 and a negative code posts message 4. A code of 0
                // posts neither, so the dialog stays shown.
                if (loginBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(3,5);

                }else if (loginBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(4,5);
                }
            }
        });
    }
    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * run on the main thread. This lets the network callbacks hand their UI work here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(ForgetPwdActivity.this,R.string.sendsms_Success);
                    break;
                case 2:
                    ToastUtil.showShort(ForgetPwdActivity.this,R.string.sendsms_Error);
                    break;
                case 3:
                    // Session values saved under fixed keys. FriendRequestActivity later reads
                    // "id" and "myToken" from these.
                    SharedUtil.putString("id",loginBean.getUser().getId()+"");
                    SharedUtil.putString("token",loginBean.getUser().getToken());
                    SharedUtil.putString("nickname",loginBean.getUser().getNickName());
                    SharedUtil.putString("myToken",loginBean.getToken());
                    SharedUtil.putString("HeadUrl",loginBean.getUser().getHeadUrl());
                    SharedUtil.putString("Mobile",loginBean.getUser().getMobile());
                    Intent intent = new Intent(ForgetPwdActivity.this,MainActivity.class);
                    startActivity(intent);
                    ForgetPwdActivity.this.finish();
                    // LoginActivity is closed as well, so pressing back from the main screen does
                    // not return to login.
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    break;
                case 4:
                    dialog.cancel();
                    ToastUtil.showShort(ForgetPwdActivity.this,loginBean.getResult());
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; this Handler does not
            // override it.
            return false;
        }
    });
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change, so the frame animation restarts each time. A frame
        // animation only runs once its view is attached to a window, which is why it is started
        // here rather than in onCreate.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog in case it is still showing when the activity goes away, so its window
        // is not left attached.
        dialog.cancel();
    }
}
