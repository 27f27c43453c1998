/*
 * Lets the user choose a login method and checks for a newer app version. The WeChat button
 * authorizes through the Umeng share API and posts the returned openid to the server, and the
 * phone button opens LoginActivity. Network callbacks parse their replies into fields and post
 * numbered messages to one Handler, which updates views, saves the session or moves to another
 * screen. A confirmed update starts MyIntentDialogService for the download. notifyDownloadProgress
 * drives the download dialog, and its install button hands the file to the system installer only
 * after its package name and signatures match this app.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.CheckVersionBean;
import com.jalmevio.tt.link.Bean.WeChatLoginBean;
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
import com.jalmevio.tt.link.service.MyIntentDialogService;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds four dialogs built once in onCreate: logged-out notice, login waiting spinner, download
 * progress and new version. Their child views are kept in fields so listeners and the handler can
 * reach them later.
 */
public class LoginSelectActivity extends BaseActivity{
    private LinearLayout phone_login_select;
    private LinearLayout wechat_login_select;
    /**
     * Set to the newest instance in onCreate and never reset by this class.
     */
    public static LoginSelectActivity instance = null;
    private View inflate2;
    private Dialog dialog2;
    private TextView miss_dialog2;
    private TextView update_dialog2;
    private View inflate;
    private Dialog dialog;
    private ImageView imageviewkkk;
    /**
     * Written on the network callback in WechatLogin and read by handler message 1, so that
     * message depends on a response having been parsed first.
     */
    private WeChatLoginBean weChatLoginBean;
    private String isLogin;
    private Dialog versiondialog;
    private View versioninflate;
    private TextView cnacel_dialog;
    private TextView sure_dialog;
    /**
     * Parsed version-check reply. The version dialog buttons, handler message 5 and install() all
     * read its version fields, so they only work after GetVersionData has answered.
     */
    private CheckVersionBean checkVersionBean;
    private String versionName;
    private LinearLayout activity_login_select;
    private LinearLayout lin_login_select;
    /**
     * Profile data from the last completed WeChat authorization. Its openid goes to the server,
     * and its openid, image url and name go to registration in message 2.
     */
    private Map<String, String> map;
    private TextView code_new_version;
    private TextView time_new_version;
    private TextView txt_new_version;
    private UMShareAPI mShareAPI = null;
    private Dialog downDialog;
    private View downInflate;
    /**
     * Public, like the two views below, so the download dialog can be driven through
     * notifyDownloadProgress.
     */
    public ProgressBar progressBarHorizontal;
    public TextView progress_txt;
    public TextView install_progress;

    /**
     * The dialogs are created before initView because initView sets their content views.
     * versionName is read before GetVersionData because that request sends it. A stored Login
     * value of "out" shows the logged-out dialog at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        instance = this;
        isLogin = SharedUtil.getString("Login");
        SharedUtil.putString("Frist", "dd");
        activity_login_select = findViewById(R.id.activity_login_select);
        lin_login_select = findViewById(R.id.lin_login_select);
        HelperUtils.getStatusHeight(this,activity_login_select);
        HelperUtils.setsetLayoutParams(this,lin_login_select);
        dialog2 = new Dialog(this, R.style.MyDialog);
        dialog = new Dialog(this, R.style.MyDialog);
        downDialog = new Dialog(this, R.style.MyDialog);
        // Not cancelable, so the back key or an outside touch cannot close the download dialog or
        // the version dialog. Only their own code closes them.
        downDialog.setCancelable(false);
        versiondialog = new Dialog(this, R.style.MyDialog);
        versiondialog.setCancelable(false);
        initView();
        // If the lookup throws, versionName stays null and the version request still runs with
        // that value.
        try {
            versionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Listener();
        mShareAPI = UMShareAPI.get(this);
        if (isLogin.equals("out")){
            dialog2.show();
        }
        GetVersionData();
    }

    /**
     * Each of the four layouts is inflated once and bound to its dialog. The dialog objects must
     * already exist, which onCreate ensures.
     */
    private void initView() {
        phone_login_select = findViewById(R.id.phone_login_select);
        wechat_login_select = findViewById(R.id.wechat_login_select);
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_out_login, null);
        dialog2.setContentView(inflate2);
        miss_dialog2 = inflate2.findViewById(R.id.miss_dialog2);
        update_dialog2 = inflate2.findViewById(R.id.update_dialog2);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        dialog2.setCancelable(false);
        dialog.setCancelable(false);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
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

    private void Listener() {
        wechat_login_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login request starts only when isFastClick returns true, so a quick repeated
                // tap is dropped.
                if (HelperUtils.isFastClick()){
                    UmengLogin(SHARE_MEDIA.WEIXIN);
                }

            }
        });
        phone_login_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperUtils.isFastClick()){
                    Intent intent = new Intent(LoginSelectActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Clearing the Login flag keeps the logged-out dialog from showing again on the next
        // onCreate.
        miss_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.cancel();
                SharedUtil.putString("Login", "");
            }
        });
        // Opens the password screen and leaves the logged-out dialog open behind it.
        update_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginSelectActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
        // The download dialog shown by install() replaces the version dialog.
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
                // An UpdateFlag of 1 makes cancel close this screen, so that update cannot be
                // skipped here. Any other value only closes the dialog.
                if (checkVersionBean.getVersion().getUpdateFlag() == 1) {
                    finish();
                } else {
                    versiondialog.cancel();
                }
            }
        });
    }
    /**
     * uemng 登录第三方授权
     * @param type
     */
    public void UmengLogin(SHARE_MEDIA type) {
        mShareAPI.deleteOauth(this,type,null);
        mShareAPI.getPlatformInfo(this, type, authListener);
    }

    //授权回调
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("哈哈", "成功了");
            // Null data is ignored with no message to the user.
            if (data != null){
                map = data;
                // With no network, a toast is shown and no request is sent.
                boolean networkAvailable = HelperUtils.isNetworkAvailable(LoginSelectActivity.this);
                if(networkAvailable){
                    WechatLogin(map.get("openid"));
                }else {
                    ToastUtil.showShort(LoginSelectActivity.this,"网络连接失败！请检查网络设置");
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e("哈哈", "失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.e("哈哈", "取消了");
        }
    };
    /**
     * 第三方登录返回的数据
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.cancel();
                    // Only a user with a token saves the session and opens MainActivity.
                    if (weChatLoginBean.getUser() != null && weChatLoginBean.getUser().getToken() != null) {
                        // The numeric id is turned into a String by concatenating it with an empty
                        // string.
                        SharedUtil.putString("id", "" + weChatLoginBean.getUser().getId());
                        SharedUtil.putString("token", weChatLoginBean.getUser().getToken());
                        SharedUtil.putString("nickname", weChatLoginBean.getUser().getNickName());
                        // Two separate tokens are stored: the user's token under "token" and the
                        // reply's top-level token under "myToken".
                        SharedUtil.putString("myToken", weChatLoginBean.getToken());
                        SharedUtil.putString("HeadUrl",weChatLoginBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile",weChatLoginBean.getUser().getMobile());
                        Intent intent = new Intent(LoginSelectActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing this screen means back from MainActivity does not return to
                        // the login choice.
                        finish();
                    }
                    break;
                case 2:
                    dialog.cancel();
                    // This screen stays open under registration. The "wechat" type and the
                    // authorization data let that screen bind the WeChat account.
                    Intent intent = new Intent(LoginSelectActivity.this, RegisterPhoneActivity.class);
                    intent.putExtra("type", "wechat");
                    intent.putExtra("openid",map.get("openid"));
                    intent.putExtra("profile_image_url", map.get("profile_image_url"));
                    intent.putExtra("name", map.get("name"));
                    startActivity(intent);
                    break;
                case 3:
                    dialog.cancel();
                    ToastUtil.showShort(LoginSelectActivity.this,"无法链接服务器");
                    break;
                case 5://版本更新
                    // Showing a dialog on a finishing activity's window fails, so the dialog is
                    // filled and shown only while this screen is alive.
                    if (null != checkVersionBean && !isFinishing()) {
                        code_new_version.setText("版本： "+checkVersionBean.getVersion().getVersionNumber());
                        time_new_version.setText("更新时间： "+checkVersionBean.getVersion().getCreateTime());
                        txt_new_version.setText(checkVersionBean.getVersion().getRemark());
                        versiondialog.show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * The waiting dialog opened here is closed only by handler messages 1, 2 or 3, one of which
     * every path below sends.
     */
    private void WechatLogin(String openId) {
        dialog.show();
        Map<String,String> map = new HashMap();
        // The sign is the MD5 of the app key followed by the secret. The version request sends the
        // same value.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("openId",openId);
        // Reads imei from EntranceActivity's static instance, so that activity must have been
        // created earlier in this process.
        map.put("alias", EntranceActivity.instance.imei);
        // The double division gives a decimal string. For example, a status bar height of 70 gives
        // 70 / 2.8 = 25.0, sent as "25.0".
        map.put("mobileHeight", Myapp.instance.statusBarHeight/2.8+"");
        Xutils.getInstance().mypost(LinkAppUrl.WeixinLoginUrl,map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                weChatLoginBean = gson.fromJson(result, WeChatLoginBean.class);
                // A positive code means an existing account and a negative code means an unbound
                // WeChat id. A code of 0 is shown as a failure (message 3).
                if (weChatLoginBean.getCode() > 0) {
                    // Each reply becomes a message posted to the main thread after 5 ms, and the
                    // handler does the UI work there.
                    handler.sendEmptyMessageDelayed(1, 5);
                }else if (weChatLoginBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                } else {
                    handler.sendEmptyMessageDelayed(3, 5);
                }
            }
            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // A transport failure shows the same "cannot reach server" toast as a zero code.
                handler.sendEmptyMessageDelayed(3, 5);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the install permission that "install" asks for; a denial (or an
        // interrupted request) opens the unknown-sources screen for this package.
        if (requestCode == 0 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Request code 2 gets no special case in onActivityResult. After enabling the setting,
            // the user taps install again, and the listener still holds the file.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng delivers authorization results through activity results, so every result is passed
        // on to it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }




    /**
     * 版本更新获取版本名称
     *
     * @return 当前应用的版本名称
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }
    /**
     * Sends type "1", the sign and the current version name. A positive code posts message 5 to
     * show the version dialog, a negative code posts 6, and 0 posts nothing.
     */
    private void GetVersionData() {
        Map<String, String> map = new HashMap<>();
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
    /**
     * 下载apk
     */
    private void install() {
        Log.e("OOOO", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        downDialog.show();
        Intent intent = new Intent(this, MyIntentDialogService.class);
        intent.putExtra("apkUrl", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        intent.putExtra("app_size", checkVersionBean.getVersion().getSize());
        intent.putExtra("type", "3");
        startService(intent);
    }
    // 用于更新下载进度通知
    /*
    progress 进度条信息
     */
    public void notifyDownloadProgress(int progress,File mFile) {
        // A negative progress is a failed download: back to the version dialog (update again or cancel).
        if (progress < 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downDialog.cancel();
                    versiondialog.show();
                    ToastUtil.showShort(LoginSelectActivity.this, "下载失败");
                }
            });
            return;
        }
        // Progress from 1 to 99 moves the bar. Zero and values of 100 or more first
        // reset it to 0, and the block below then raises 100 or more back to 100.
        if (progress > 0 && progress < 100) {
            // Example: a progress of 50 sets the bar to 50, shows "50%" and keeps the install
            // button hidden.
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

        // Example: a progress of 100 first sets the bar to 0 in the else branch and then to 100
        // here. It shows "100%", reveals the install button and binds it to this file.
        if (progress >= 100) {
            progressBarHorizontal.setProgress(100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress + "%");
                    install_progress.setVisibility(View.VISIBLE);
                    install_progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From API 26 the user must allow this app to request installs. When
                            // that is not yet allowed, this screen asks for it (request code 0).
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                                if (installAllowed) {
                                    IntentInstall(mFile);
                                } else {
                                    ActivityCompat.requestPermissions(LoginSelectActivity.this, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 0);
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
    /**
     * Reads the signatures of the downloaded archive and of this installed package. The result is
     * false when the archive cannot be parsed, has no signatures or declares another package name,
     * and false on any exception. The two signature lists are compared as sets, so their order
     * does not matter.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private void  IntentInstall(File mFile){
        if (mFile == null || !isSignedLikeThisApp(mFile)) {
            ToastUtil.showShort(LoginSelectActivity.this, "安装包校验失败");
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Uri uri = FileProvider.getUriForFile(LoginSelectActivity.this, "com.jalmevio.tt.link.fileprovider", mFile); //通过FileProvider创建一个content类型的Uri
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //对目标应用临时授权该Uri所代表的文件
            startActivity(intent);
        }
    }

    /**
     * Runs on every focus change, whether focus is gained or lost. It resets the waiting spinner's
     * image and restarts its frame animation. The drawable must be an AnimationDrawable or the
     * cast throws.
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
        UMShareAPI.get(this).release();
        dialog2.cancel();
        dialog.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the exit flag at "1", the flag is cleared and Myapp closes every activity.
        // Otherwise only this screen finishes. Returning false skips the superclass's back
        // handling, and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String exit = SharedUtil.getString("exit");
            if (exit != null && exit.equals("1")) {
                SharedUtil.putString("exit", "");
                Log.e("AAAA", "强制退出");
                Myapp.finishAllActivity();
            } else {
                Log.e("AAAA", "finish");
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
