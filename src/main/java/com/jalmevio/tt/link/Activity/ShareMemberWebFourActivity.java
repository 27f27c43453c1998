/*
 * Hosts one level of a chain of web pages in a WebView, loading a relative path from the "url"
 * extra with a signature and user id appended, and exposing an AndroidtoJs bridge named "test" to
 * the page. Page calls on that bridge do several things: open the next activity in the chain,
 * start payments through static instances of ShareMemberWebActivity and ShareMemberWebTwoActivity,
 * dial a number, or fill the address and coordinate fields and raise the map dialog through the
 * handler. Links on the configured host stay in the WebView, and all others go to the system. The
 * back key is passed to the page's own script.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.WebHelprUtils;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;

public class ShareMemberWebFourActivity extends BaseActivity {
    private WebView webview;
    private RelativeLayout back;
    private String id, nickname, token;
    private LinearLayout activity_share_member_web_four;
    //导航
    public Dialog dialog;
    private View inflate;
    private TextView baidu, gaode;
    /**
     * Set by line() on the bridge thread just before the dialog is raised, and read by the two
     * dialog buttons; city comes from SharedUtil in onCreate instead.
     */
    public String address, latitudeStr, longitudeStr, city;
    /**
     * 消息处理
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    dialog.show();
                    break;
            }
            return false;
        }
    });

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_member_web_four);
        // The dialog must exist before initView(), which sets its content view and finds the two
        // map buttons inside it; Listener() then needs those buttons, so this order cannot change.
        dialog = new Dialog(this);
        initView();

        activity_share_member_web_four = findViewById(R.id.activity_share_member_web_four);
        HelperUtils.getStatusHeight(ShareMemberWebFourActivity.this, activity_share_member_web_four);

        Listener();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        city = SharedUtil.getString("city");
        // Used as is: a missing extra becomes the text "null" in the loaded address, because it is
        // joined by string concatenation.
        String url = getIntent().getStringExtra("url");
        //设置支持JS
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        //点网页显示本站连接的时候需要设置webviewclient，否则会调起系统浏览器显示；其他连接交给系统处理
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(Uri.parse(url));
            }
        });
        //添加一个映射
        webview.addJavascriptInterface(new AndroidtoJs(), "test");
        //隐藏滚动条
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // The address is LinkHostUrl + the extra + "&sign=" + MD5(Appkey + Secret + token) +
        // "&userId=" + id; since the added parameters begin with "&", the extra is expected to
        // already open the query part.
        webview.loadUrl(LinkAppUrl.LinkHostUrl + url + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
    }

    /**
     * Returns false, letting the WebView load the link, only when the link's host equals the host
     * of LinkHostUrl, ignoring case. Every other link, including one with no host, is handed to an
     * ACTION_VIEW intent and true is returned. The WebView therefore never loads it, even when no
     * app can open it and only a log line results.
     */
    private boolean openOutside(Uri uri) {
        String host = Uri.parse(LinkAppUrl.LinkHostUrl).getHost();
        if (uri != null && host != null && host.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e("AAA", "no activity for " + uri);
        }
        return true;
    }

    private void initView() {
        webview = findViewById(R.id.webView_sharemb_activity_four);

        inflate = LayoutInflater.from(ShareMemberWebFourActivity.this).inflate(R.layout.dialog_share_map, null);
        dialog.setContentView(inflate);
        baidu = inflate.findViewById(R.id.baidu);
        gaode = inflate.findViewById(R.id.gaode);
    }

    private void Listener() {
        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and navigation launched only when the package is
                // installed; otherwise the dialog stays open and a toast explains why.
                if (WebHelprUtils.isInstallByread("com.baidu.BaiduMap")) {
                    ToastUtil.showShort(ShareMemberWebFourActivity.this, "正在启动百度地图客户端");
                    dialog.cancel();
                    WebHelprUtils.invokingBD(latitudeStr, longitudeStr, address, city, ShareMemberWebFourActivity.this);
                } else {
                    ToastUtil.showShort(ShareMemberWebFourActivity.this, "您没有安装百度地图客户端");

                }
            }
        });
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebHelprUtils.isInstallByread("com.autonavi.minimap")) {
                    ToastUtil.showShort(ShareMemberWebFourActivity.this, "正在启动高德地图客户端");
                    dialog.cancel();
                    WebHelprUtils.invokingGD(latitudeStr, longitudeStr, address, ShareMemberWebFourActivity.this);
                } else {
                    ToastUtil.showShort(ShareMemberWebFourActivity.this, "您没有安装高德地图客户端");

                }
            }
        });
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why line()
     * posts to handler instead of showing the dialog itself.
     */
    public class AndroidtoJs {
        //定义JS需要调用的方法
        // JS接口中声明的所有方法都必须加上@JavascriptInterface注释
        @JavascriptInterface
        public void action(String s) {
            //支持js调用
            Log.e("AAA", "我是第四层  " + s);
            // Opens the next level, ShareMemberWebActivity, which gets s as its own relative "url"
            // extra.
            Intent intent = new Intent(ShareMemberWebFourActivity.this, ShareMemberWebActivity.class);
            intent.putExtra("url", s);
            startActivity(intent);
        }

        @JavascriptInterface
        public void topUp(String type, String Str) {
            // Only "1" takes the first branch. Any other type sets the shared
            // ShareMemberFragment.instance.isWeiChat flag to 1 before the second request starts.
            if (type.equals("1")) {
                ShareMemberWebActivity.instance.GetVipAliInfo(Str);
            } else {
                ShareMemberFragment.instance.isWeiChat = 1;
                ShareMemberWebActivity.instance.GetWeChatVipInfo(Str);
            }
        }

        @JavascriptInterface
        //提示
        public void hint(String s) {
            ToastUtil.showShort(ShareMemberWebFourActivity.this, s);

        }

        @JavascriptInterface
        //打电话
        public void call(String phoneNumber) {
            Intent I = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; the number is
            // put after "tel:" unchanged.
            I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(I);
        }

        @JavascriptInterface
        //支付
        public void linkPay(String Str) {
            ShareMemberWebTwoActivity.instance.NotPay(Str);
        }

        @JavascriptInterface
        //支付宝、微信支付
        public void pay(String type, String Str) {
            // Types other than "1" and "2" are ignored. For "2", isWeiChat is set to 0, while the
            // member and top-up paths set 1, so the shared flag records which flow was started.
            if (type.equals("1")) {
                ShareMemberWebTwoActivity.instance.GetAliInfo(Str);
            } else if (type.equals("2")) {
                if (WebHelprUtils.isWXAppInstalledAndSupported(ShareMemberWebFourActivity.this)) {
                    ShareMemberFragment.instance.isWeiChat = 0;
                    ShareMemberWebTwoActivity.instance.GetWeChatInfo(Str);
                } else {
                    ToastUtil.showShort(ShareMemberWebFourActivity.this, "请下载微信客户端");
                }

            }
        }

        @JavascriptInterface
            //会员支付
        public void payMember(String type, String Str, int membertype) {
            // membertype is stored on the shared fragment before either payment call starts.
            ShareMemberFragment.instance.membertype = membertype;
            if (type.equals("1")) {
                ShareMemberWebActivity.instance.GetVipAlipayFromMoney(Str);
            } else {
                ShareMemberFragment.instance.isWeiChat = 1;
                ShareMemberWebActivity.instance.GetWeChatVipFromMoney(Str);
            }
        }

        @JavascriptInterface
            //邀请朋友
        public void inviteFriends(String s) {
            Intent intent = new Intent(ShareMemberWebFourActivity.this, MineShareFriendActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
            //返回上一页
        public void returnUpPage(String str){
            ShareMemberWebFourActivity.this.finish();
        }
        @JavascriptInterface
        //返回网页上一页并且刷新
        public void returnUpPage1(String str){
            // Finishes this level and asks the third level, through its static instance, to load
            // its signed page again.
            ShareMemberWebFourActivity.this.finish();
            ShareMemberWebThirdActivity.instance.Reload();
        }
        @JavascriptInterface
        //百度地图，高德地图
        public void line(String str, String latitude, String longitude){
            address = str;
            latitudeStr = latitude;
            longitudeStr = longitude;
            // The 5 ms delayed message moves dialog.show() onto the main thread after the three
            // fields above are set.
            handler.sendEmptyMessageDelayed(1, 5);
        }
    }

    /**
     * 返回键交给网页处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for the back key, so the default back handling does not run; closing
        // is left to the page, which can call returnUpPage or returnUpPage1 on the bridge. The
        // script is posted so loadUrl runs on the UI thread.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:returnUpPageReload('0')");
                }
            });

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
