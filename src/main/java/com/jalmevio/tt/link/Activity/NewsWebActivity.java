/*
 * Opens one web page. onCreate inflates activity_know_web, adjusts its root through HelperUtils,
 * reads the "url" and "title" extras and binds the views, then configures and loads the WebView
 * and wires the back button. initView has to run before the title and bar-height calls, because
 * those use the views it finds. The root layout is looked up on its own, ahead of initView,
 * because the status-bar step needs it first.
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
import android.widget.TextView;

import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

/**
 * 新闻详情: shows the page of extra "url" under the title of extra "title". Same screen as
 * KnowWebActivity (and its layout), but the address comes whole from the caller; a path without
 * a scheme is taken as relative to LinkHostUrl.
 */
public class NewsWebActivity extends BaseActivity {
    private RelativeLayout back_know_web;
    private TextView title_know_web;
    private WebView webView_know_web;
    private LinearLayout bar_height_know_web;
    private LinearLayout activity_know_web;
    private String url;
    private String title;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_web);
        activity_know_web = findViewById(R.id.activity_know_web);
        HelperUtils.getStatusHeight(this, activity_know_web);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
        HelperUtils.setsetLayoutParams(this, bar_height_know_web);
        title_know_web.setText(title);
        webView_know_web.getSettings().setJavaScriptEnabled(true);
        webView_know_web.setWebChromeClient(new WebChromeClient());
        // Returning false keeps every link navigation inside this WebView instead of handing it to
        // another app. This overload takes a WebResourceRequest, which was added in API 21,
        // matching the @RequiresApi(LOLLIPOP) on onCreate.
        webView_know_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        // A null or empty url loads nothing and leaves the page blank.
        if (url != null && url.length() > 0) {
            // For example, "news/1.html" becomes LinkHostUrl + "/news/1.html", while any http or
            // https address is loaded unchanged.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = LinkAppUrl.LinkHostUrl + "/" + url;
            }
            webView_know_web.loadUrl(url);
        }
        Listener();
    }

    private void initView() {
        back_know_web = findViewById(R.id.back_know_web);
        title_know_web = findViewById(R.id.title_know_web);
        webView_know_web = findViewById(R.id.webView_know_web);
        bar_height_know_web = findViewById(R.id.bar_height_know_web);
    }

    private void Listener() {
        back_know_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
