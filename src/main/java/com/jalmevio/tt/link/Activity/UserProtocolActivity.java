/*
 * Shows the user agreement page from the app's host in a WebView with JavaScript turned on, plus a
 * back row that closes the screen. onCreate sets the layout and adjusts the root view and the
 * status-bar placeholder through HelperUtils. It then finds the views, attaches the back listener,
 * configures the WebView and loads the page last.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;

public class UserProtocolActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout back_user_protocol;
    private String id;
    private String nickname;
    private String token;
    private LinearLayout activity_user_protocol;
    private LinearLayout bar_height_protocol;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        activity_user_protocol = findViewById(R.id.activity_user_protocol);
        HelperUtils.getStatusHeight(this, activity_user_protocol);


        // Must run before Listener, setsetLayoutParams and the WebView setup, because each of them
        // uses a field that initView assigns.
        initView();
        Listener();

        HelperUtils.setsetLayoutParams(this,bar_height_protocol);



        //如果要WebView可以响应js就必须如下设置支持js：
        webView.getSettings().setJavaScriptEnabled(true);
        //设置支持侦测js谈框,如果没有这句js里面的alert框是无法弹出的。
        webView.setWebChromeClient(new WebChromeClient());

        // Returning false keeps clicked links loading inside this WebView rather than handing them
        // to another app. This overload receives them on API 24 and later.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return false;
            }
        });
        // 加载需要显示的网页
        webView.loadUrl(LinkAppUrl.LinkHostUrl + "/v/user/agreement");

    }

    private void initView() {
        back_user_protocol = findViewById(R.id.back_user_protocol);

        webView = findViewById(R.id.webView_user_protocol);

        bar_height_protocol = findViewById(R.id.bar_height_protocol);
    }

    private void Listener() {
        // 返回上一级
        back_user_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
