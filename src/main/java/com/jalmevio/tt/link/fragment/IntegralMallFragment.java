/*
 * Hosts the points shop page in a WebView and lets its JavaScript reach native screens through an
 * object exposed as "test". onCreateView reads the stored user id and token, turns on JavaScript
 * and installs a client that keeps links inside the view and records the current page URL. It then
 * loads the shop with a signed query. Every bridge method except line first checks that recorded
 * URL against the app host. The bridge methods run on the WebView's background thread while the
 * page callbacks write pageUrl on the UI thread, which is why the field is volatile.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmevio.tt.link.Activity.MineShareFriendActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebTwoActivity;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.db.DBManager;
import com.jalmevio.tt.link.db.PersonBean;

import io.rong.imkit.RongIM;

/**
 * 积分商城
 * */
public class IntegralMallFragment extends Fragment {

    private View view;
    private WebView webView;
    private String id;
    private String nickname;
    private String token;
    private String city;
    /**
     * Last URL reported by the page callbacks; it stays null until the first page starts loading,
     * and then isHostPage answers false.
     */
    private volatile String pageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_integral_mall, container, false);
        id = SharedUtil.getString ("id");
        token = SharedUtil.getString ("myToken");
        initView();
        Listener();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // 防止加载网页时调起系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load the link itself, so every followed page
                // still passes through the callbacks below.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded as soon as loading begins, so the bridge check follows the new page
                // before it has finished.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Replaced at finish with the view's own URL, which can differ from the URL the
                // load started with, for example after a redirect.
                pageUrl = view.getUrl();
                super.onPageFinished(view, url);
            }
        });
        // Registered before loadUrl so the first page can already call the bridge; most methods
        // act only after isHostPage passes.
        webView.addJavascriptInterface( new AndroidtoJs(), "test" );
        // The sign is the MD5 of the app key, the secret and the token joined in that order, and
        // the user id is sent in plain text beside it.
        webView.loadUrl(LinkAppUrl.LinkHostUrl + "/s/buyintegralshop/index?1=1&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret + token) + "&userId=" + id);
        return view;
    }

    private void Listener() {
    }

    private void initView() {
        webView = view.findViewById(R.id.webView_integral_mall);
    }

    /**
     * Compares hosts without regard to case and accepts only http or https. An https page on the
     * app host written in upper case passes, while a file URL, whose host is null, or any other
     * site fails.
     */
    private boolean isHostPage() {
        String url = pageUrl;
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri host = Uri.parse(LinkAppUrl.LinkHostUrl);
        String scheme = page.getScheme();
        return page.getHost() != null && page.getHost().equalsIgnoreCase(host.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public class AndroidtoJs   {
        //定义JS需要调用的方法
        //被JS调用的方法必须加入@JavascriptInterface注解
        //用于跳转二级详情界面
        @JavascriptInterface
        public void action(String url) {
            // Only the asking page is checked, not the passed URL, which goes to
            // ShareMemberWebTwoActivity under the "url" extra.
            if (!isHostPage()) {
                return;
            }
            Intent intent = new Intent(getActivity(), ShareMemberWebTwoActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }

        //调用系统拨打电话
        @JavascriptInterface
        public void call(String number) {
            if (!isHostPage()) {
                return;
            }

            Log.e("AAA", "号码" + number);
            // 使用意图调用系统拨打电话功能
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // place the call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);    // 打开系统拨打电话的对话框,并自动输入电话号码
        }

        //位置信息,只打印日志：latitude：纬度，longitude:经度，name,位置的名字
        @JavascriptInterface
        public void line(String name,String latitude,String longitude) {
            // Has no page check and only logs the three values.
            Log.e("AAA", "号码" + name + latitude + longitude);
        }

        // 提示框提示
        @JavascriptInterface
        public void hint(String hint) {
            if (!isHostPage()) {
                return;
            }
            ToastUtil.showShort(getActivity(),hint);
        }

        // 邀请好友
        @JavascriptInterface
        public void inviteFriends (String share) {
            if (!isHostPage()) {
                return;
            }
            // The share argument is not used; the page call only opens the invite screen.
            Intent intent = new Intent(getActivity(), MineShareFriendActivity.class);
            startActivity(intent);
        }

        //联系企业用户/商家
        @JavascriptInterface
        public void contactBusiness(String id,String name,String headerUrl) {
            if (!isHostPage()) {
                return;
            }
            // The chat opens before the contact is stored. Long.parseLong throws
            // NumberFormatException for a non-numeric id such as an empty string, and because that
            // happens after the chat has started, no user is saved.
            RongIM.getInstance().startPrivateChat(getActivity(), id, name);
            DBManager mgr = new DBManager(getActivity());
            mgr.addUser(new PersonBean(Long.parseLong(id), name, headerUrl));
        }
    }
}
