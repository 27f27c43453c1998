/*
 * Runs a phone-and-password login screen and an in-app update flow. Login input is checked
 * locally, posted to the login endpoint and, on success, the returned user fields are saved to
 * SharedUtil before MainActivity opens. At startup the screen also asks the server whether a newer
 * version exists, shows a version dialog, starts MyIntentDialogService to download the package,
 * and receives progress through notifyDownloadProgress before handing the file to the system
 * installer. Network callbacks do not touch views: they store the parsed bean in a field and post
 * a message code to handler, which does the UI work. The static instance and the public progress
 * fields expose this activity to other code.
 */
package com.jalmevio.tt.link;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Activity.BaseActivity;
import com.jalmevio.tt.link.Activity.EntranceActivity;
import com.jalmevio.tt.link.Activity.ForgetPwdActivity;
import com.jalmevio.tt.link.Activity.RegisterChangeActivity;
import com.jalmevio.tt.link.Bean.CheckVersionBean;
import com.jalmevio.tt.link.Bean.LoginBean;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.service.MyIntentDialogService;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private View inflate;
    private Dialog dialog;
    /**
     * Set in onCreate so other classes can reach the running login screen; it is never cleared
     * here.
     */
    public static LoginActivity instance = null;
    private EditText phone, pwd;
    private TextView login_btn;
    private TextView register_btn;
    private ImageView imageviewkkk;
    /**
     * Stored "Login" value read at startup; "out" makes the dialog2 notice appear.
     */
    private String isLogin;
    private LinearLayout activity_login;
    private LinearLayout lin_login;
    /**
     * Written by the login callback and read later in handler cases 1 and 2, so it must be
     * assigned before those messages are sent.
     */
    public LoginBean loginBean;
    private View inflate2;
    /**
     * Notice shown when the stored "Login" value is "out"; its two buttons either dismiss it or
     * open ForgetPwdActivity.
     */
    private Dialog dialog2;
    private TextView miss_dialog2;
    private TextView update_dialog2;
    private RelativeLayout back_login;
    /**
     * Non-cancelable progress dialog shown by install while the package downloads and updated from
     * notifyDownloadProgress.
     */
    private Dialog downDialog;
    private View downInflate;
    public ProgressBar progressBarHorizontal;
    public TextView progress_txt;
    public TextView install_progress;
    /**
     * Server reply from GetVersionData; install, the cancel button and handler case 5 all
     * dereference it, so they rely on that reply having arrived.
     */
    private CheckVersionBean checkVersionBean;
    private TextView forget_pwd_login;
    private String versionName;
    /**
     * Non-cancelable dialog listing the new version number, time and remark; it is shown from
     * handler case 5 and shown again after a failed download.
     */
    private Dialog versiondialog;
    private View versioninflate;
    private TextView cnacel_dialog;
    private TextView sure_dialog;
    private TextView code_new_version;
    private TextView time_new_version;
    private TextView txt_new_version;
    private TextView wechat_register;
    private String phone_Str;
    private String pwd_Str;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isLogin = SharedUtil.getString("Login");
        SharedUtil.putString("Frist","dd");
        instance = this;
        activity_login = findViewById(R.id.activity_login);
        lin_login = findViewById(R.id.lin_login);
        //一键状态栏
        HelperUtils.getStatusHeight(this, activity_login);
        //等比例缩放
        HelperUtils.setsetLayoutParams(this, lin_login);
        // The dialogs must exist and the waiting layout must be inflated before initView runs,
        // because initView sets content on dialog2 and downDialog and looks up imageviewkkk inside
        // inflate.
        dialog = new Dialog(this, R.style.MyDialog);
        dialog2 = new Dialog(this, R.style.MyDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        downDialog = new Dialog(this, R.style.MyDialog);
        downDialog.setCancelable(false);
        versiondialog = new Dialog(this, R.style.MyDialog);
        versiondialog.setCancelable(false);
        initView();
        OnClickListener();
        // Only the exact value "out" shows the notice; tapping miss_dialog2 stores "" so it does
        // not come back on the next launch.
        if (isLogin.equals("out")) {
            dialog2.show();
        }
        // If the package lookup throws, versionName stays null and GetVersionData still sends it
        // as the "version" parameter.
        try {
            versionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GetVersionData();
    }


    private void OnClickListener() {
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button handler is gated by HelperUtils.isFastClick, so repeated taps in
                // quick succession are dropped.
                if (HelperUtils.isFastClick()) {
                    String mobile_Str = phone.getText().toString().trim();
                    String pwd_Str = pwd.getText().toString().trim();
                    boolean isPhoneLegal = PhoneFormatCheckUtils.isChinaPhoneLegal(mobile_Str);
                    // The checks below are mutually exclusive, so at most one toast shows and only
                    // the last branch reaches Login. Example: phone "13800000000" with password
                    // "abc12" passes the phone check but has length 5, so only the pwd_length
                    // toast appears.
                    if (TextUtils.isEmpty(mobile_Str) && TextUtils.isEmpty(pwd_Str)) {
                        ToastUtil.showShort(LoginActivity.this, R.string.input_no_empty);
                    }
                    if (!TextUtils.isEmpty(mobile_Str) && TextUtils.isEmpty(pwd_Str)) {
                        ToastUtil.showShort(LoginActivity.this, R.string.input_no_empty);
                    }
                    if (TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(pwd_Str)) {
                        ToastUtil.showShort(LoginActivity.this, R.string.input_no_empty);
                    }
                    if (!TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(pwd_Str) && !isPhoneLegal) {
                        ToastUtil.showShort(LoginActivity.this, R.string.phone_error);
                    }
                    if (!TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(pwd_Str) && isPhoneLegal && pwd_Str.length() < 6) {
                        ToastUtil.showShort(LoginActivity.this, R.string.pwd_length);
                    }
                    if (!TextUtils.isEmpty(mobile_Str) && !TextUtils.isEmpty(pwd_Str) && isPhoneLegal && pwd_Str.length() >= 6) {
                        // Connectivity is checked only after all the local rules pass, so invalid
                        // input never triggers a network check.
                        boolean networkAvailable = HelperUtils.isNetworkAvailable(LoginActivity.this);
                        if (networkAvailable) {
                            Login(mobile_Str, pwd_Str);
                        } else {
                            ToastUtil.showShort(LoginActivity.this, "无法链接服务器,请检查您的网络设置");
                        }
                    }
                }
            }
        });
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAAA","我被点击了");
                if (HelperUtils.isFastClick()) {
                    Intent intent = new Intent(LoginActivity.this, RegisterChangeActivity.class);
                    intent.putExtra("type", "phone");
                    startActivity(intent);
                }
            }
        });
        forget_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperUtils.isFastClick()) {
                    Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                    startActivity(intent);
                }
            }
        });
        miss_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the notice also clears the "Login" flag so it is shown only once.
                dialog2.cancel();
                SharedUtil.putString("Login", "");
            }
        });
        update_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
                versiondialog.cancel();
            }
        });
        cnacel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An updateFlag of 1 marks a forced update: cancelling closes the login screen
                // instead of letting the user continue on the old version.
                if (checkVersionBean.getVersion().getUpdateFlag() == 1) {
                    finish();
                } else {
                    versiondialog.cancel();
                }
            }
        });
    }

    /**
     * Looks up the screen views and inflates the content of the dialogs created in onCreate; the
     * update and progress widgets live inside those dialog layouts, not the activity layout.
     */
    private void initView() {
        phone = findViewById(R.id.communication_login_phone);
        pwd = findViewById(R.id.communication_login_password);
        login_btn = findViewById(R.id.communication_login);
        register_btn = findViewById(R.id.communication_register);
        forget_pwd_login = findViewById(R.id.forget_pwd_login);
        back_login = findViewById(R.id.back_login);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_out_login, null);
        dialog2.setContentView(inflate2);
        dialog2.setCancelable(false);
        miss_dialog2 = inflate2.findViewById(R.id.miss_dialog2);
        update_dialog2 = inflate2.findViewById(R.id.update_dialog2);
        downInflate = LayoutInflater.from(this).inflate(R.layout.dialog_dnow_progressbar, null);
        downDialog.setContentView(downInflate);
        progressBarHorizontal = downInflate.findViewById(R.id.progressBarHorizontal);
        progress_txt = downInflate.findViewById(R.id.progress_txt);
        install_progress = downInflate.findViewById(R.id.install_progress);

        versioninflate = LayoutInflater.from(this).inflate(R.layout.dialog_new_version, null);
        versiondialog.setContentView(versioninflate);

        cnacel_dialog = versioninflate.findViewById(R.id.cnacel_dialog);
        sure_dialog = versioninflate.findViewById(R.id.sure_dialog);
        code_new_version = versioninflate.findViewById(R.id.code_new_version);
        time_new_version = versioninflate.findViewById(R.id.time_new_version);
        txt_new_version = versioninflate.findViewById(R.id.txt_new_version);
    }

    /**
     * Shows the waiting dialog and posts the login form. The dialog is closed only by handler
     * cases 1 (missing user), 2 and 3, or by onDestroy after a successful login finishes the
     * activity.
     */
    private void Login(String mobile_str, String pwd_str) {
        dialog.show();
        Map map = new HashMap();
        map.put("account", mobile_str);
        map.put("loginType", "1");
        map.put("password", pwd_str);
        // The sign field is the MD5 of Appkey concatenated with Secret, so it is the same on every
        // request and matches the one GetVersionData sends.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("mobileCode", "");
        // Reads imei from EntranceActivity.instance, so that activity must have been created and
        // still be referenced when the user logs in.
        map.put("alias",EntranceActivity.instance.imei);//别名
        // The status bar height is divided as a double and sent as text; for example a height of
        // 84 becomes "30.0".
        map.put("mobileHeight",Myapp.instance.statusBarHeight/2.8+"");
        Xutils.getInstance().mypost(LinkAppUrl.LoginUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                // 响应中包含登录令牌，不写入日志
                Log.e("登录", "response received");
                Gson gson = new Gson();
                loginBean = gson.fromJson(result, LoginBean.class);
                // A positive code goes to case 1 and any other code to case 2; the 5 ms delayed
                // message moves the UI work onto the handler's thread.
                if (loginBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else {
                    handler.sendEmptyMessageDelayed(2, 5);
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
     * Built in a field initializer, so it is bound to the thread that constructs the activity.
     * Codes: 1 login accepted, 2 login rejected, 3 request failed, 5 newer version available; 4
     * and 6 do nothing.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A positive code alone is not enough: without a user object and a user token
                    // the server's result text is shown and the user stays on this screen.
                    if(loginBean.getUser() != null && loginBean.getUser().getToken() !=null) {
                        SharedUtil.putString("id", loginBean.getUser().getId() + "");
                        SharedUtil.putString("token", loginBean.getUser().getToken());
                        SharedUtil.putString("nickname", loginBean.getUser().getNickName());
                        // "myToken" holds the top-level token of the reply, separate from the
                        // per-user "token" stored above.
                        SharedUtil.putString("myToken", loginBean.getToken());
                        SharedUtil.putString("HeadUrl", loginBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile", loginBean.getUser().getMobile());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.cancel();
                        ToastUtil.showShort(LoginActivity.this, loginBean.getResult());
                    }
                    break;
                case 2:
                    dialog.cancel();
                    ToastUtil.showShort(LoginActivity.this, loginBean.getResult());
                    break;
                case 3:
                    dialog.cancel();
                    ToastUtil.showShort(LoginActivity.this, "无法链接服务器");
                    break;
                case 4:
                    break;
                case 5:
                    // Only fills and shows the version dialog; whether the download is optional is
                    // decided later by the cancel button through updateFlag.
                    if (checkVersionBean != null) {
                        code_new_version.setText("版本： " + checkVersionBean.getVersion().getVersionNumber());
                        time_new_version.setText("更新时间： " + checkVersionBean.getVersion().getCreateTime());
                        txt_new_version.setText(checkVersionBean.getVersion().getRemark());
                        versiondialog.show();
                    }
                    break;
                case 6:
                    break;
            }
            return false;
        }
    });

    /**
     * Every focus change sets the resource again and starts the frame animation on the waiting
     * dialog's image; the cast requires flower_rotation to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the install permission that "install" asks for; a denial (or an
        // interrupted request) opens the unknown-sources screen for this package.
        if (requestCode == 0 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // The settings screen is started with request code 2, and no result handling for it
            // appears in this class.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 2);
        }
    }

    /**
     * Cancelling the waiting dialog here closes it when a successful login finishes the activity
     * while it is still on screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        dialog.cancel();
    }

    /**
     * The back key either closes every activity, when the stored "exit" flag is "1", or only this
     * one. The flag is cleared before use so it applies once. The method returns false without
     * calling super for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnResult;
        if (keyCode == event.KEYCODE_BACK) {
            String exit = SharedUtil.getString("exit");
            if (exit != null && exit.equals("1")) {
                SharedUtil.putString("exit", "");
                Log.e("AAAA", "强制退出");
                Myapp.finishAllActivity();
            } else {
                Log.e("AAAA", "finish");
                finish();
            }
            returnResult = false;
        } else {
            returnResult = super.onKeyDown(keyCode, event);
        }
        return returnResult;
    }

    /**
     * 获取当前apk版本号
     * 对应build.gradle中的versionName字段，代表修改后的版本号
     *
     * @return 当前apk版本
     * @throws Exception
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Flag 0 asks for no extra package details; only versionName is used.
        String version = packInfo.versionName;

        return version;
    }

    /**
     * 获取服务器版本信息
     */
    private void GetVersionData() {
        Map map = new HashMap();
        map.put("type", "1");
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("version", versionName);
        Xutils.getInstance().post(LinkAppUrl.CheckVersion1Url, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("版本", result);
                Gson gson = new Gson();
                checkVersionBean = gson.fromJson(result, CheckVersionBean.class);
                if (checkVersionBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 5);
                }
                if (checkVersionBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 5);
                }
            }
        });
    }

    /***
     * 下载并安装
     */
    private void install() {
        Log.e("OOOO", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        downDialog.show();
        Intent intent = new Intent(this, MyIntentDialogService.class);
        intent.putExtra("apkUrl", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        intent.putExtra("app_size", checkVersionBean.getVersion().getSize());
        intent.putExtra("type", "2");
        startService(intent);
    }

    /**
     * The bar is updated on the calling thread while the text and button changes are posted with
     * runOnUiThread. Values 1 to 99 set the bar directly. Any other value first sets it to 0, and
     * 100 or more then sets it to 100 and reveals the install button. Example: 100 goes through
     * the else branch (bar 0) and then the last block (bar 100, button visible).
     */
    public void notifyDownloadProgress(final int progress, final File mFile) {
        // A negative progress is a failed download: back to the version dialog (update again or cancel).
        if (progress < 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downDialog.cancel();
                    versiondialog.show();
                    ToastUtil.showShort(LoginActivity.this, "下载失败");
                }
            });
            return;
        }
        if (progress > 0 && progress < 100) {
            progressBarHorizontal.setProgress(progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress + "%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        } else {
            progressBarHorizontal.setProgress(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress + "%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        }
        if (progress >= 100) {
            progressBarHorizontal.setProgress(100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress + "%");
                    install_progress.setVisibility(View.VISIBLE);
                    install_progress.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onClick(View v) {
                            // On Android O and later, install needs the unknown-sources
                            // permission. Requesting it uses code 0, which
                            // onRequestPermissionsResult handles only on denial, so after granting
                            // the user taps the install button again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (getPackageManager().canRequestPackageInstalls()) {
                                    IntentInstall(mFile);
                                } else {
                                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 0);
                                }
                            } else {
                                IntentInstall(mFile);
                            }
                        }
                    });
                }
            });
        }
    }

    private void IntentInstall(File mFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            startActivity(i);
        } else {
            Uri uri = FileProvider.getUriForFile(LoginActivity.this, "com.jalmevio.tt.link.fileprovider", mFile);
            Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without this grant the installer could not open the content URI returned by
            // FileProvider.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        }
    }

}
