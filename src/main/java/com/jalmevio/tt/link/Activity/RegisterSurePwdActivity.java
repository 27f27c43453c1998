/*
 * Final step of account registration: the user re-types the password chosen on the previous
 * screen. A match either opens the invitation-code screen (when referralFlag is 1) or posts the
 * password to the server. The "type" extra picks the flow: "wechat" also carries openid, avatar
 * url and name and posts to SetPasswordUrl, while "phone" posts to RegisterNextUrl. Network
 * callbacks only parse the reply into registerNextBean and post a message code. The handler then,
 * on the main thread, either stores the session in SharedUtil and closes the earlier registration
 * screens, or hides the waiting dialog and shows an error toast.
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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class RegisterSurePwdActivity extends BaseActivity{
    private RelativeLayout back_sure_pwd,look_sure_pwd;
    private EditText txt_sure_pwd;
    private TextView next_sure_pwd;
    /**
     * pwdStr is the password passed in from the previous screen; surepwdStr is the re-typed value
     * compared against it.
     */
    private String pwdStr,type,openid,profile_image_url,name, surepwdStr;
    private String userId;
    private ImageView lookimage_sure_pwd;
    private LinearLayout activity_register_sure_pwd,lin_sure_pwd;
    private RegisterNextBean registerNextBean;
    /**
     * Tracks whether the password field currently shows plain text; each tap on the eye button
     * flips it.
     */
    private boolean pwdVisible=false;
    /**
     * Set in onCreate so other screens can reach this one through the static field.
     */
    public static RegisterSurePwdActivity instance=null;
    /**
     * A value of 1 sends the user through the invitation-code screen before registering; any other
     * value, including the default 0 when the extra is absent, registers directly.
     */
    private int referralFlag;
    /**
     * Non-cancelable waiting dialog shown while a request is in flight; it is hidden by messages 2
     * and 3 and by onDestroy.
     */
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_sure_pwd);
        instance=this;
        activity_register_sure_pwd= findViewById(R.id.activity_register_sure_pwd);
        lin_sure_pwd= findViewById(R.id.lin_sure_pwd);
        HelperUtils.getStatusHeight(this, activity_register_sure_pwd);
        HelperUtils.setsetLayoutParams(this, lin_sure_pwd);
        pwdStr=getIntent().getStringExtra("pwd");
        userId=getIntent().getStringExtra("userId");
        type=getIntent().getStringExtra("type");
        referralFlag=getIntent().getIntExtra("referralFlag",0);
        // type must be supplied by the caller; for "wechat" the social-login details are read here
        // so they can be forwarded to the invitation screen.
        if (type.equals("wechat")){
             openid=getIntent().getStringExtra("openid");
             profile_image_url=getIntent().getStringExtra("profile_image_url");
             name=getIntent().getStringExtra("name");
        }
        // The dialog is built before initView, because initView sets its content to the waiting
        // layout.
        dialog=new Dialog(this,R.style.MyDialog);
        dialog.setCancelable(false);
        initView();
        Listener();
    }

    private void initView() {
        back_sure_pwd= findViewById(R.id.back_sure_pwd);
        look_sure_pwd= findViewById(R.id.look_sure_pwd);
        lookimage_sure_pwd= findViewById(R.id.lookimage_sure_pwd);
        txt_sure_pwd= findViewById(R.id.txt_sure_pwd);
        next_sure_pwd= findViewById(R.id.next_sure_pwd);
        // Inflated once and kept so that imageviewkkk can be animated from onWindowFocusChanged.
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        back_sure_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //输入状态
        look_sure_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AAA","我是点击事件");
                if(pwdVisible==false){
                    Log.e("AAA","我走了这儿");
                    // Changing the input type swaps the field between plain and masked text, and
                    // the selected state of the icon follows the same flag.
                    txt_sure_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    lookimage_sure_pwd.setSelected(true);
                    pwdVisible=true;
                }else{
                    Log.e("AAA","我走了下面");
                    txt_sure_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    lookimage_sure_pwd.setSelected(false);
                    pwdVisible=false;
                }
            }
        });
        next_sure_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so leading or trailing spaces in the re-typed password are ignored,
                // while pwdStr is compared exactly as received.
                surepwdStr=txt_sure_pwd.getText().toString().trim();
                // The rest of the click runs only when HelperUtils.isFastClick() returns true,
                // which gates repeated taps.
                if (HelperUtils.isFastClick()) {
                    // A mismatch only shows a toast; a type other than "wechat" or "phone" does
                    // nothing.
                    if (surepwdStr.equals(pwdStr)){
                        if (type.equals("wechat")){
                            if (referralFlag==1){
                                Log.e("AAA","你要输入邀请码哦");
                                // Forwards every value the invitation screen needs to finish the
                                // same registration, including the wechat profile extras.
                                Intent intent=new Intent(RegisterSurePwdActivity.this,InvitationCodeActivity.class);
                                intent.putExtra("pwd",pwdStr);
                                intent.putExtra("surepwdStr",surepwdStr);
                                intent.putExtra("userId",userId);
                                intent.putExtra("type",type);
                                intent.putExtra("referralFlag",referralFlag);
                                intent.putExtra("openid",openid);
                                intent.putExtra("profile_image_url",profile_image_url);
                                intent.putExtra("name",name);
                                startActivity(intent);
                            }else {
                                WechatRegister(pwdStr, surepwdStr, userId);
                            }
                        }else if (type.equals("phone")){
                            if (referralFlag==1){
                                Log.e("AAA","你要输入邀请码哦");
                                Intent intent=new Intent(RegisterSurePwdActivity.this,InvitationCodeActivity.class);
                                intent.putExtra("pwd",pwdStr);
                                intent.putExtra("surepwdStr",surepwdStr);
                                intent.putExtra("userId",userId);
                                intent.putExtra("type",type);
                                intent.putExtra("referralFlag",referralFlag);
                                startActivity(intent);
                            }else {
                                Register(pwdStr, surepwdStr, userId);
                            }
                        }

                    }else {
                        ToastUtil.showShort(RegisterSurePwdActivity.this,R.string.pwd_no_comfirm);
                    }
                }

            }
        });
    }
    /**
     * Posts userId, both password copies, a signature, the alias and a scaled height to
     * RegisterNextUrl, and shows the waiting dialog until the handler reacts.
     */
    private void Register(String pwd_str, String repassword, String userId) {
        Map<String, String> params = new HashMap<>();
        Log.e("AAA","userId是:"+userId);
        params.put("userId", userId);
        params.put("password",pwd_str);
        params.put("repassword",repassword);
        // The signature is the MD5 of Appkey followed by Secret, with no per-user part, so it is
        // the same for every request built here.
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret));
        // Reads the imei field of the live EntranceActivity instance, so that screen must have
        // been created earlier in this process.
        params.put("alias",EntranceActivity.instance.imei);
        // Dividing the int by 2.8 yields a double, and appending "" turns it into text: a
        // statusBarHeight of 70 is sent as "25.0".
        params.put("mobileHeight",Myapp.instance.statusBarHeight/2.8+"");
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.RegisterNextUrl, params, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("注册完成", result);
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                // A positive code posts message 1 and a negative code posts message 2; a code of 0
                // posts no message.
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                }else if (registerNextBean.getCode()<0){
                    handler.sendEmptyMessage(2);
                }
            }
            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // A connection failure is reported as message 3 after a 5 ms delay.
                handler.sendEmptyMessageDelayed(3,5);
            }
        });

    }
    /**
     * Same request as Register, sent to SetPasswordUrl for the wechat flow; the reply goes through
     * the same handler messages.
     */
    private void WechatRegister(String pwd_str, String repassword, String userId) {
        Map<String, String> params = new HashMap<>();
        Log.e("AAA","userId是:"+userId);
        params.put("userId", userId);
        params.put("password",pwd_str);
        params.put("repassword",repassword);
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret));
        params.put("alias",EntranceActivity.instance.imei);
        params.put("mobileHeight",Myapp.instance.statusBarHeight/2.8+"");
        dialog.show();
        Xutils.getInstance().mypost(LinkAppUrl.SetPasswordUrl, params, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("注册完成", result);
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                }else if (registerNextBean.getCode()<0){
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                handler.sendEmptyMessageDelayed(3,5);
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * network callbacks are handled there and may safely update views.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Message 1 persists the user id, both tokens, the nickname, the avatar url
                    // and the mobile number, then opens MainActivity.
                    if (registerNextBean!=null){
                        if (registerNextBean.getUser()!=null){
                            SharedUtil.putString("id",""+registerNextBean.getUser().getId());
                            SharedUtil.putString("token",registerNextBean.getUser().getToken());
                            SharedUtil.putString("nickname",registerNextBean.getUser().getNickName());
                            SharedUtil.putString("myToken",registerNextBean.getToken());
                            SharedUtil.putString("HeadUrl",registerNextBean.getUser().getHeadUrl());
                            SharedUtil.putString("Mobile",registerNextBean.getMobile());
                            Intent intent=new Intent(RegisterSurePwdActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                            // Closes the earlier registration screens through their static
                            // instance fields, each of which must still be set when this runs.
                            RegisterPhoneActivity.instance.finish();
                            RegisterSettingPwdActivity.instance.finish();
                            VerificationCodeActivity.instance.finish();
                            // The login screen is closed only when type is not "wechat".
                            if (!type.equals("wechat")){
                                LoginActivity.instance.finish();
                            }
                            // A voucherFlag of 0 shows the server message as a toast while this
                            // activity is already finishing.
                            if (registerNextBean.getVoucherFlag()==0){
                                ToastUtil.showShort(RegisterSurePwdActivity.this,registerNextBean.getMessage());
                            }
                        }
                    }
                    break;
                case 2:
                    dialog.cancel();
                    // Shows the server's result text for a negative code.
                    ToastUtil.showShort(RegisterSurePwdActivity.this,registerNextBean.getResult());
                    break;
                case 3:
                    dialog.cancel();
                    ToastUtil.showShort(RegisterSurePwdActivity.this,"无法链接服务器");
                    break;
            }
            return false;
        }
    });
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the waiting dialog together with the activity, so its window is not left
        // attached to a destroyed activity.
        dialog.cancel();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, reloading flower_rotation and restarting it; the
        // drawable must be an animation-list, or the cast throws ClassCastException.
        imageviewkkk.setImageResource(R.drawable.flower_rotation); // 替换界面上的animation_list
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }
}
