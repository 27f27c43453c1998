/*
 * Runs the app's main web-page screen. onCreateView builds five dialogs, reads the saved session
 * from SharedUtil, sends four signed POST requests through Xutils and loads either the merchant
 * page or the shop-list page into a WebView. Each request callback parses its JSON with Gson into
 * a field and posts a numbered message to the shared handler, which fills and shows the matching
 * dialog. The update path runs from the version dialog's confirm button through install(), a
 * download service and notifyDownloadProgress to the system package installer. Pages call native
 * code through the AndroidtoJs bridge, and links to other hosts go to other apps.
 */
package com.jalmevio.tt.link.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jalmevio.tt.link.Activity.EntranceActivity;
import com.jalmevio.tt.link.Activity.MinePayHistoryActivity;
import com.jalmevio.tt.link.Activity.MineShareFriendActivity;
import com.jalmevio.tt.link.Activity.ScanActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebActivity;
import com.jalmevio.tt.link.Bean.CheckGwBean;
import com.jalmevio.tt.link.Bean.CheckVersionBean;
import com.jalmevio.tt.link.Bean.GiveCarhBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.service.MyIntentDialogService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareMemberFragment extends Fragment {

    /**
     * Session values copied from SharedUtil in onCreateView and reused by every request and page
     * URL; verion chooses between the merchant page and the shop-list page, here and again in
     * onResume.
     */
    private String id;
    private String nickname;
    private String token;
    private String verion;
    private RelativeLayout distance_get_member;
    private WebView webview;
    private View view;
    //實例化
    public static ShareMemberFragment instance = null;

    /**
     * The version-update dialog's inflated layout and views, filled by handler message 1 from
     * checkVersionBean.
     */
    private View inflate;
    private Dialog dialog;
    private TextView cnacel_dialog;
    private TextView sure_dialog;


    private TextView code_new_version;
    private TextView time_new_version;
    private TextView txt_new_version;
    private String versionName;
    private ImageView sign_in_share_member;
    /**
     * Every dialog is constructed in onCreateView before initView runs, because initView calls
     * setContentView on each of them.
     */
    private View memberInflate;
    private Dialog memberDialog;

    public int isWeiChat = 0;
    public String out_trade_no;
    public String total_amount;
    public String content;
    public String create_at;
    public int membertype = 0;
    private TextView money_give_up;
    private TextView money_give_down;
    private RelativeLayout distance_friend_cash;
    private RelativeLayout distance_get_silver;
    private String latitude;
    private String longitude;
    /**
     * Parsed responses kept in fields so the handler can read them after the network callback
     * posts its message.
     */
    private CheckVersionBean checkVersionBean;
    private String Mobile;
    private String Alias;
    private String imei;
    private String address;
    private GiveCarhBean memberCashBean;
    private Dialog systemDialog;
    private View systemInflate;
    private TextView money_give_up_system;
    private TextView money_give_down_system;
    private Dialog silverDialog;
    private View silverInflate;
    private GiveCarhBean systemCashBean;
    private CheckGwBean checkGwBean;
    private Dialog downDialog;
    private View downInflate;
    /**
     * Progress views of the download dialog, updated by notifyDownloadProgress while the download
     * service runs.
     */
    public TextView progress_txt;
    public ProgressBar progressBarHorizontal;
    public TextView install_progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局文件
        view = inflater.inflate(R.layout.fragment_share_member, container, false);
        //初始化实例
        instance = this;
        //初始化dialog
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        // Setting the dialogs not cancelable means back presses cannot dismiss them; they close
        // only through their own buttons, the handler paths or onDestroy.
        dialog.setCancelable(false);


        // These three reward dialogs get a transparent window background, so only their own layout
        // is drawn when the handler stretches their windows to full screen.
        memberDialog = new Dialog(getActivity());
        memberDialog.setCancelable(false);
        memberDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        systemDialog = new Dialog(getActivity());
        systemDialog.setCancelable(false);
        systemDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        silverDialog = new Dialog(getActivity());
        silverDialog.setCancelable(false);
        silverDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        downDialog = new Dialog(getActivity(), R.style.MyDialog);
        downDialog.setCancelable(false);



        //获取控件
        initView();
        //绑定监听
        Listener();
        //获取数据
        id = SharedUtil.getString("id");
        // The preference reads must come before setAlias and the requests below, since those read
        // Alias, id and token from these fields.
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        verion = SharedUtil.getString("verion");
        latitude = SharedUtil.getString("latitude");
        longitude = SharedUtil.getString("longitude");
        Mobile = SharedUtil.getString("Mobile");
        Alias = SharedUtil.getString("Alias");
        address = SharedUtil.getString("address");
        // Registers the push alias only when the saved Alias is not "0".
        setAlias();// 设置别名 JPush
        // These three requests run at the same time and may finish in any order, so more than one
        // reward dialog can end up shown at once.
        GetCash();
        GetFriendCash();
        GetBaijinCrad();
        // JavaScript must be on for the AndroidtoJs bridge and for calls such as Reload's
        // refreshVoucher to reach the page.
        webview.getSettings().setJavaScriptEnabled(true); //支持js
        //获取版本号
        try {
            // If the package lookup throws, versionName stays null and GetData and perfectUserInfo
            // send that null as their "version" value.
            versionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //支持js
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());   //默认本地浏览器
        // Both overloads are overridden because the WebResourceRequest form is called on API 24
        // and up and the String form on older systems; both go through handleNavigation so the
        // rule is the same.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleNavigation(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleNavigation(Uri.parse(url));
            }
        });
        //支持js
        webview.addJavascriptInterface(new AndroidtoJs(), "test");
        //获取版本号
        GetData();
        //关闭垂直 和水平 滚动条
        webview.setHorizontalScrollBarEnabled(false);
        // Page choice: merchants get the shop page, and everyone else gets the shop list, with
        // coordinates appended only when both saved latitude and longitude are non-empty.
        webview.setVerticalScrollBarEnabled(false);
        //判断是否是商家
        if (verion.equals("business")) {
            //是商家 就直接加载商家的页面
            Log.e("AAA", "我是商家");
            // The sign parameter is the MD5 of app key, secret and token concatenated, the same
            // value sent with the POST requests.
            webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/shop/getShop?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
        } else {
            // Both values must be non-empty; if only one is saved, the list is loaded with no
            // coordinates at all.
            if (!latitude.equals("") && !longitude.equals("")) {
                //加载正常首页 有经纬度
                webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id + "&longitude=" + longitude + "&latitude=" + latitude);
                Log.e("AA首页地址", LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id + "&longitude=" + longitude + "&latitude=" + latitude);
            } else {
                //加载正常首页 不需要经纬度
                webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
                Log.e("AA首页没有地址", LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
            }
        }
        //判断安卓版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Shown only below Lollipop (API 21); the page still loads.
            ToastUtil.showShort(getActivity(), "您当前的安卓系统的版本过低，可能会导致APP样式的改变。建议您尽快升级系统");
        }
        // Placed after getVersionName so the upload carries the version read above.
        perfectUserInfo();
        return view;
    }

    /**
     * Returns false to let the WebView load pages of the app's own host, and true after handing
     * any other URI to the system; if no app can open it, the exception is printed and true is
     * still returned, so the WebView stays on the current page.
     */
    private boolean handleNavigation(Uri uri) {
        if (isAppHostUrl(uri)) {
            return false; //本站页面 表示不拦截
        }
        //其他页面交给系统打开
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only http or https links whose host matches LinkHostUrl's (ignoring case) and whose port
     * matches count as the app's own. Uri.getPort gives -1 when no port is written, so if the base
     * URL has no port, a link to the same host that writes ":443" gives 443 against -1 and is sent
     * outside.
     */
    private boolean isAppHostUrl(Uri uri) {
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Uri base = Uri.parse(LinkAppUrl.LinkHostUrl);
        return uri.getHost().equalsIgnoreCase(base.getHost()) && uri.getPort() == base.getPort();
    }

    /**
     * Looks up the page views, then inflates each dialog layout and binds it to the dialog created
     * in onCreateView; Listener depends on every view found here being non-null.
     */
    private void initView() {
        webview = view.findViewById(R.id.webView_share_member);
        sign_in_share_member = view.findViewById(R.id.sign_in_share_member);
        //弹出框
        inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_version, null);
        dialog.setContentView(inflate);
        cnacel_dialog = inflate.findViewById(R.id.cnacel_dialog);
        sure_dialog = inflate.findViewById(R.id.sure_dialog);
        code_new_version = inflate.findViewById(R.id.code_new_version);
        time_new_version = inflate.findViewById(R.id.time_new_version);
        txt_new_version = inflate.findViewById(R.id.txt_new_version);
        //弹出框
        memberInflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_member, null);
        memberDialog.setContentView(memberInflate);
        distance_get_member = memberInflate.findViewById(R.id.distance_get_member);
        money_give_up = memberInflate.findViewById(R.id.money_give_up);
        money_give_down = memberInflate.findViewById(R.id.money_give_down);

        //系统领取
        systemInflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_friend_cash, null);
        systemDialog.setContentView(systemInflate);
        distance_friend_cash = systemInflate.findViewById(R.id.distance_friend_cash);
        money_give_up_system = systemInflate.findViewById(R.id.money_give_up_system);
        money_give_down_system = systemInflate.findViewById(R.id.money_give_down_system);

        // This layout has only a close area; its dialog shows no amounts.
        silverInflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_silver, null);
        silverDialog.setContentView(silverInflate);
        distance_get_silver = silverInflate.findViewById(R.id.distance_get_silver);

        // The download dialog's bar, percent text and install button are the ones
        // notifyDownloadProgress updates.
        downInflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dnow_progressbar, null);
        downDialog.setContentView(downInflate);
        progressBarHorizontal=downInflate.findViewById(R.id.progressBarHorizontal);
        progress_txt=downInflate.findViewById(R.id.progress_txt);
        install_progress=downInflate.findViewById(R.id.install_progress);
    }

    /**
     * The alias sent is EntranceActivity.instance.imei, not the saved Alias value; the static
     * sequence field is passed as JPush's request sequence number.
     */
    private void setAlias() {
        if (!Alias.equals("0")) {
            Log.e("AAAA", "别名" + EntranceActivity.instance.imei);
            JPushInterface.setAlias(getActivity(), sequence, EntranceActivity.instance.imei);

        }
    }

    /**
     * Wires the update dialog's two buttons and the close areas of the three reward dialogs; it
     * must run after initView has found those views.
     */
    private void Listener() {
        //立即更新
        sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载新版本
                install();
                // The version dialog closes here; if the download later fails,
                // notifyDownloadProgress shows it again.
                dialog.cancel();
            }
        });
        //非强制 取消更新
        cnacel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //强制更新  点击取消 直接关闭程序。
                if (checkVersionBean.getVersion().getUpdateFlag() == 1) {
                    getActivity().finish();
                } else {
                    dialog.cancel();
                }
            }
        });
        sign_in_share_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each reward dialog closes only when its own close area is tapped, since all of them are
        // not cancelable.
        distance_get_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberDialog.cancel();
            }
        });


        distance_friend_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemDialog.cancel();
            }
        });
        distance_get_silver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                silverDialog.cancel();
            }
        });
    }

    /**
     * Asks the server whether a newer version exists; the sign here has no token, so this works
     * before login data is read. A positive code posts message 1 to show the update dialog, a
     * negative code posts 2, and a code of 0 posts nothing.
     */
    private void GetData() {
        //获取版本号 是否是最新的
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("version", versionName); //app版本
        Xutils.getInstance().post(LinkAppUrl.CheckVersion1Url, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("版本", result);
                Gson gson = new Gson();
                // The parsed bean stays in the field because the update and cancel buttons and
                // install() read it later.
                checkVersionBean = gson.fromJson(result, CheckVersionBean.class);
                if (checkVersionBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (checkVersionBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }

            }
        });
    }

    /**
     * Requests the amount given to the user on opening the app; a positive code posts message 9,
     * which shows memberDialog with memberCashBean's money.
     */
    private void GetCash() {
        //获取打开软件的领取金额
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        //获取打开软件的领取金额
        Xutils.getInstance().post(LinkAppUrl.ShareLinkRegisterUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("对方", result);
                Gson gson = new Gson();
                memberCashBean = gson.fromJson(result, GiveCarhBean.class);
                if (memberCashBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(9, 5);
                }
                if (memberCashBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(10, 5);
                }

            }
        });
    }

    /**
     * Same request shape as GetCash against MyShareLinkUrl; a positive code posts message 11,
     * which shows systemDialog with systemCashBean's money.
     */
    private void GetFriendCash() {
        //获取打开软件的领取金额
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        //获取打开软件的领取金额
        Xutils.getInstance().post(LinkAppUrl.MyShareLinkUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("系统", result);
                Gson gson = new Gson();
                systemCashBean = gson.fromJson(result, GiveCarhBean.class);
                if (systemCashBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(11, 5);
                }
                if (systemCashBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(12, 5);
                }

            }
        });
    }

    /**
     * Checks for the platinum card; a positive code posts message 13, which shows silverDialog.
     */
    private void GetBaijinCrad() {
        //获取打开软件领取白金卡
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.CheckWhiteGoldUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("领取白金会员", result);
                Gson gson = new Gson();
                checkGwBean = gson.fromJson(result, CheckGwBean.class);
                if (checkGwBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(13, 5);
                }
                if (checkGwBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(14, 5);
                }

            }
        });
    }

    /**
     * Uploads the saved address and coordinates with source "2"; the response is only logged. With
     * both coordinates empty, registerCoordinate is sent as ",".
     */
    private void perfectUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("registerAddress", address);
        map.put("registerSource", "2");
        map.put("registerCoordinate", longitude + "," + latitude);
        map.put("version", versionName); //app版本
        Log.e("TTT  ", "上传个人信息 " + address + longitude + latitude);
        Xutils.getInstance().post(LinkAppUrl.PerfectUserInfoUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("上传个人信息  ", result);
            }
        });
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; callbacks post here with a 5 ms delay and all dialog and view changes happen in
     * this callback. Only what values 1, 9, 11 and 13 have cases; messages 2, 10, 12 and 14 match
     * no case and change nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //获取版本号  检查最新版本
                    // The null check covers a message that arrives before the bean is set; the
                    // version details are read from its nested version object.
                    if (checkVersionBean != null) {
                        code_new_version.setText("版本： " + checkVersionBean.getVersion().getVersionNumber());
                        time_new_version.setText("更新时间： " + checkVersionBean.getVersion().getCreateTime());
                        txt_new_version.setText(checkVersionBean.getVersion().getRemark());
                        dialog.show();
                    }
                    break;
                case 9://普通领取
                    // The window is stretched to MATCH_PARENT in both directions after show(), and
                    // setAttributes applies the new size to the already visible window.
                    memberDialog.show();
                    money_give_up.setText("¥" + memberCashBean.getMoney() + "元抵用金");
                    money_give_down.setText(memberCashBean.getMoney());
                    Window memberWindow = memberDialog.getWindow();
                    WindowManager.LayoutParams lp1 = memberWindow.getAttributes();
                    lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp1.height = WindowManager.LayoutParams.MATCH_PARENT;
                    memberWindow.setAttributes(lp1);
                    break;
                case 11://普通领取 系统
                    systemDialog.show();
                    money_give_up_system.setText("系统送您¥" + systemCashBean.getMoney() + "元抵用金");
                    money_give_down_system.setText(systemCashBean.getMoney());
                    Window systemWindow = systemDialog.getWindow();
                    WindowManager.LayoutParams lp2 = systemWindow.getAttributes();
                    lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
                    systemWindow.setAttributes(lp2);
                    break;

                case 13://领取白金会员
                    silverDialog.show();
                    Window silverWindow = silverDialog.getWindow();
                    WindowManager.LayoutParams lp3 = silverWindow.getAttributes();
                    lp3.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp3.height = WindowManager.LayoutParams.MATCH_PARENT;
                    silverWindow.setAttributes(lp3);
                    break;
            }
            // Returning false means the message also reaches the Handler's own handleMessage.
            return false;
        }
    });

    //获取版本号
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        //getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        // This is the versionName string from the installed package, sent as "version" by GetData
        // and perfectUserInfo.
        String version = packInfo.versionName;
        return version;
    }


    /**
     * Shows the progress dialog first, then starts MyIntentDialogService with the APK URL. The URL
     * is LinkHostUrl, then the server's path, then "?version=" and the version number; for
     * example, path "/a.apk" and number "2.0" give LinkHostUrl + "/a.apk?version=2.0".
     */
    private void install() {
        //显示下载进度框
        Log.e("OOOO", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        downDialog.show();
        Intent it = new Intent(getActivity(), MyIntentDialogService.class);
        it.putExtra("apkUrl", LinkAppUrl.LinkHostUrl + checkVersionBean.getVersion().getUrl() + "?version=" + checkVersionBean.getVersion().getVersionNumber());
        it.putExtra("app_size", checkVersionBean.getVersion().getSize());
        // The file size from the server is passed as app_size, and type is the string "0".
        it.putExtra("type", "0");
        getActivity().startService(it);
    }
    /**
     * Called with the download percent and the downloaded file; view text changes are posted to
     * the UI thread with runOnUiThread.
     */
    public void notifyDownloadProgress(final int progress, final File mFile){
        // A negative progress is a failed download: back to the version dialog (update again or cancel).
        if (progress < 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downDialog.cancel();
                    dialog.show();
                    ToastUtil.showShort(getActivity(), "下载失败");
                }
            });
            return;
        }
        // Values 1 to 99 set the bar and text and keep the install button hidden.
        if (progress>0&&progress<100){
            progressBarHorizontal.setProgress(progress);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress+"%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        }else {
            // Progress 0 and anything from 100 up land here. For 100 this first sets the bar to 0
            // and hides the button, and then the block below sets it to 100 and shows the button,
            // so the final state is a full bar with "100%".
            progressBarHorizontal.setProgress(0);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress+"%");
                    install_progress.setVisibility(View.GONE);
                }
            });
        }
        // At 100 or more, the install button appears; from Android O the app needs
        // install-from-unknown-sources permission, checked with canRequestPackageInstalls when the
        // button is tapped.
        if (progress>=100){
            progressBarHorizontal.setProgress(100);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_txt.setText(progress+"%");
                    install_progress.setVisibility(View.VISIBLE);
                    install_progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                boolean installAllowed =getActivity().getPackageManager().canRequestPackageInstalls();
                                if (installAllowed) {
                                    IntentInstall(mFile);
                                } else {
                                    //开启安装权限界面
                                    MainActivity.instance.IntentToApk();
                                }
                            }else{
                                IntentInstall(mFile);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Opens the downloaded APK in the system installer.
     */
    private void IntentInstall(File mFile) {
        //适配安卓6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            // From Marshmallow up the file is wrapped as a content URI; FileProvider throws
            // IllegalArgumentException if this authority is not configured or the file is outside
            // its paths.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalmevio.tt.link.fileprovider", mFile);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI, which it cannot read through
            // the app's own file permissions.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * Cancels all five dialogs so none stays attached to the window when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        memberDialog.cancel();
        systemDialog.cancel();
        dialog.cancel();
        silverDialog.cancel();
        downDialog.cancel();
    }

    /**
     * Calls the page's refreshVoucher function; the post runs the loadUrl on the WebView's thread,
     * so this can be called from any thread.
     */
    public void Reload() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:refreshVoucher('走了')");
            }
        });
    }

    public class AndroidtoJs {

        @JavascriptInterface
        public void camera(String s) {
            //调用相机 扫一扫

            IntentIntegrator integrator = new IntentIntegrator(getActivity());
            //设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
            integrator.setDesiredBarcodeFormats("QR_CODE");
            //设置提示框的文本
            integrator.setPrompt("请扫描");
            //设置摄像头
            integrator.setCameraId(0);
            //扫描成功提示音
            integrator.setBeepEnabled(true);
            //设置自定义Activity
            integrator.setCaptureActivity(ScanActivity.class);
            //初始化扫描
            integrator.initiateScan();
        }

        //记录
        @JavascriptInterface
        public void record(String s) {
            // Opens the payment history screen.
            Intent intent = new Intent(getActivity(), MinePayHistoryActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void camera1(String s) {
            //调用js页面的方法 (on the WebView's own thread; the bridge calls on another)
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:acceptData()");
                }
            });
        }

        @JavascriptInterface
        public void action(String s) {
            Log.e("AAAA", "我走了action");
            // The page supplies the URL that ShareMemberWebActivity receives in its "url" extra.
            Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
            intent.putExtra("url", s);
            startActivity(intent);
        }


        @JavascriptInterface
        public void hint(String s) {
            Log.e("AA", "我被走了");
            // Shows the page's text as a short toast.
            ToastUtil.showShort(getActivity(), s);
        }

        @JavascriptInterface
        public void inviteFriends(String s) {
            Log.e("AAAA", "我走了分享");
            // Opens the invite-friends screen.
            Intent intent = new Intent(getActivity(), MineShareFriendActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sent to JPush as the sequence number of the setAlias request.
     */
    public static int sequence = 1;

    /**
     * 从后台切换回前台时重新加载页面
     */
    @Override
    public void onResume() {
        // Reloads the start page only when Myapp marks the app as returning from the background
        // (isRunInBg == 1), using the same page choice as onCreateView; a change to one URL rule
        // has to be made in both places.
        super.onResume();
        if (Myapp.instance.isRunInBg == 1) {
            if (verion.equals("business")) {
                //是商家 就直接加载商家的页面
                webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/shop/getShop?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
            } else {
                //判断是否有位置信息
                if (!latitude.equals("") && !longitude.equals("")) {
                    //加载正常首页
                    webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id + "&longitude=" + longitude + "&latitude=" + latitude);

                } else {
                    //加载正常首页
                    webview.loadUrl(LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);

                }
            }
            // Clearing the flag makes each return from the background reload the page once, not on
            // every onResume.
            Myapp.instance.isRunInBg = 0;
        }
    }
}
