/*
 * Shows the About screen and runs an in-app update. Tapping the version row posts the installed
 * version name to the check-version endpoint and parses the reply with Gson. A Handler on the
 * activity's thread then either fills and shows the update dialog or toasts that the app is
 * current. Confirming that dialog starts MyIntentDialogService with the download URL and size and
 * opens a non-cancelable progress dialog. notifyDownloadProgress then drives that dialog, and at
 * 100 it reveals an install button that checks the unknown-sources grant on Android 8.0+ before
 * handing the APK to the system installer.
 */
package com.jalmevio.tt.link.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.CheckVersionBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.service.MyIntentDialogService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MineAboutUsActivity extends BaseActivity {

    private RelativeLayout back_about_us;
    private LinearLayout bar_height_about_us;
    private TextView cnacel_dialog,sure_dialog,time_new_version,txt_new_version,code_new_version,cnacel_dialog2,sure_dialog2;
    private Dialog dialog,downDialog;
    private View inflate,downInflate;
    private LinearLayout activity_mine_about_us,version_about_us,user_protocol_us;
    private CheckVersionBean checkVersionBean;
    private String versionName,id,nickname,token;
    public ProgressBar progressBarHorizontal;
    public TextView progress_txt;
    public TextView install_progress,cancel_progress;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no About screen is alive
     * and must be null-checked before calling notifyDownloadProgress through it.
     */
    public static MineAboutUsActivity instance =null;

    /**
     * Callback handler bound to the activity's thread, so the version reply is applied to views
     * here: what 1 fills and shows the update dialog, what 2 only toasts.
     */
    private Handler handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 1:
                    // Skips the dialog when no reply was parsed or the reply lands after the
                    // activity began finishing.
                    if(checkVersionBean!=null && !isFinishing()){
                        code_new_version.setText("版本： "+checkVersionBean.getVersion().getVersionNumber());
                        time_new_version.setText("更新时间： "+checkVersionBean.getVersion().getCreateTime());
                        txt_new_version.setText(checkVersionBean.getVersion().getRemark());
                        dialog.show();
                    }
                    break;
                case 2:
                    ToastUtil.showShort(MineAboutUsActivity.this,"当前已是最新版本");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which for a plain
            // Handler does nothing.
            return false;
        }
    });

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about_us);
        instance = this;
        activity_mine_about_us = findViewById(R.id.activity_mine_about_us);
        HelperUtils.getStatusHeight(this,activity_mine_about_us);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");

        // Both dialogs are built before initView, which sets their content views; creating them
        // after initView would leave dialog and downDialog null there.
        dialog = new Dialog(MineAboutUsActivity.this, R.style.MyDialog);
        downDialog = new Dialog(MineAboutUsActivity.this, R.style.MyDialog);
        // The download dialog cannot be dismissed with back; it closes only on a failed download
        // or in onDestroy.
        downDialog.setCancelable(false);

        // If the package lookup throws, versionName stays null and that null is what GetData puts
        // in the request map.
        try {
            versionName =getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        HelperUtils.setsetLayoutParams(this,bar_height_about_us);
        // Listener must follow initView because it attaches click handlers to views and dialog
        // buttons found there.
        Listener();
    }

    private void initView() {
        back_about_us = findViewById(R.id.back_about_us);
        version_about_us = findViewById(R.id.version_about_us);
        user_protocol_us = findViewById(R.id.user_protocol_us);
        bar_height_about_us = findViewById(R.id.bar_height_about_us);

        inflate = LayoutInflater.from(MineAboutUsActivity.this).inflate(R.layout.dialog_new_version, null);
        dialog.setContentView(inflate);
        cnacel_dialog = inflate.findViewById(R.id.cnacel_dialog);
        sure_dialog= inflate.findViewById(R.id.sure_dialog);
        code_new_version= inflate.findViewById(R.id.code_new_version);
        time_new_version= inflate.findViewById(R.id.time_new_version);
        txt_new_version= inflate.findViewById(R.id.txt_new_version);

        downInflate = LayoutInflater.from(MineAboutUsActivity.this).inflate(R.layout.dialog_dnow_progressbar, null);
        downDialog.setContentView(downInflate);
        progressBarHorizontal = downInflate.findViewById(R.id.progressBarHorizontal);
        progress_txt = downInflate.findViewById(R.id.progress_txt);
        install_progress = downInflate.findViewById(R.id.install_progress);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void Listener() {
        //返回
        back_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //版本更新
        version_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetData();
            }
        });
        //跳转用户协议
        user_protocol_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(MineAboutUsActivity.this,UserProtocolActivity.class);
                startActivity(intent);
            }
        });
        //Dialog 确认按钮
        sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                install();
            }
        });
        //Dialog 取消按钮
        cnacel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    //查询版本更新
    private void GetData() {
        // Request fields are type 1, a sign made by MD5 of Appkey followed by Secret with no
        // per-user part, and the installed version name; the parsed reply is kept in
        // checkVersionBean for install to read later.
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret));
        map.put("version", versionName);
        Xutils.getInstance().post(LinkAppUrl.CheckVersion1Url, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("版本", result);
                Gson gson =new Gson();

                checkVersionBean = gson.fromJson(result, CheckVersionBean.class);
                // A positive code leads to the update dialog and a negative one to the up-to-date
                // toast; a code of exactly 0 posts nothing, so the tap shows no feedback.
                if(checkVersionBean.getCode()>0){
                    // Posting through the handler moves all view work into handleMessage instead
                    // of doing it inside this callback.
                    handler.sendEmptyMessageDelayed(1,5);
                }
                if(checkVersionBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });
    }

    /**
     * Reads checkVersionBean from the last check; it is reached only from the update dialog's
     * confirm button, and that dialog is shown only after checkVersionBean has been set.
     */
    private void install() {
        Log.e("AAA","URL: "+LinkAppUrl.LinkHostUrl+checkVersionBean.getVersion().getUrl()+"?version="+checkVersionBean.getVersion().getVersionNumber());

        Log.e("AAA","Size: "+checkVersionBean.getVersion().getSize());

        downDialog.show();
        Intent intent =new Intent(MineAboutUsActivity.this,MyIntentDialogService.class);
        // The download URL is the host, then the server-relative path, then a version query;
        // app_size and type travel to the service as extras alongside it.
        intent.putExtra("apkUrl",LinkAppUrl.LinkHostUrl+checkVersionBean.getVersion().getUrl()+"?version="+checkVersionBean.getVersion().getVersionNumber());
        intent.putExtra("app_size",checkVersionBean.getVersion().getSize());
        intent.putExtra("type","1");
        startService(intent);
    }

    /**
     * Reads versionName from this app's own PackageInfo; getPackageInfo declares
     * NameNotFoundException, which onCreate catches.
     */
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the REQUEST_INSTALL_PACKAGES request made from the install
        // button. On a grant nothing more happens here, so the user taps install again; otherwise
        // the unknown-sources settings page for this package opens with request code 2.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    //注意这个是8.0新API
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }
    /**
     * Maps a progress value onto the download dialog: negative means failure, 1 to 99 moves the
     * bar and hides install, and 0 or 100 and above first reset the bar to 0. Text and visibility
     * changes go through runOnUiThread so the caller may be on any thread.
     */
    public void notifyDownloadProgress(final int progress, final File mFile) {
        // A negative progress is a failed download: back to the version dialog (update again or cancel).
        if (progress < 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downDialog.cancel();
                    dialog.show();
                    ToastUtil.showShort(MineAboutUsActivity.this, "下载失败");
                }
            });
            return;
        }
        // For example, progress 45 sets the bar to 45 and the text to 45%, while progress 0 takes
        // the else branch and shows 0% with the bar at 0.
        if(progress>0 && progress<100){
            progressBarHorizontal.setProgress(progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress+"%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        }else{
            progressBarHorizontal.setProgress(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress+"%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        }if(progress>=100){
        // Reached for 100 and above right after the else branch set 0, so 100 ends with the bar at
        // 100, text 100% and the install button visible.
        progressBarHorizontal.setProgress(100);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_txt.setText(progress+"%");
                install_progress.setVisibility(View.VISIBLE);
                // A new listener replaces the old one on every call at 100 or more, capturing the
                // mFile passed in that call.
                install_progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android 8.0 installing needs the per-app unknown-sources grant; if
                        // canRequestPackageInstalls says it is missing, the answer arrives in
                        // onRequestPermissionsResult with code 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                            if (installAllowed) {
                                //安装应用
                                IntentInstall(mFile);
                            } else {
                                //请求安装未知应用来源的权限
                                ActivityCompat.requestPermissions(MineAboutUsActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 0);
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
     * Opens the downloaded APK with the system installer. Below 6.0 a raw file URI is used; from
     * 6.0 the file goes through FileProvider, whose authority must match a provider declared for
     * the app, and the read grant lets the installer open the content URI.
     */
    private void IntentInstall(File mFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下直接使用文件路径
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            //6.0及以上使用FileProvider共享文件
            Uri uri = FileProvider.getUriForFile(MineAboutUsActivity.this, "com.jalmevio.tt.link.fileprovider", mFile);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it is not left attached to a window that is being
        // destroyed.
        downDialog.cancel();
        // Clears the static reference only if it still points here, so destroying an older
        // instance after a newer one was created leaves the newer one reachable.
        if (instance == this) instance = null;
    }
}
