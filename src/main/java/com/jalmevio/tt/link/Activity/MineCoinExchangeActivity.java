/*
 * Shows the gold conversion web page in a WebView with a back button. onCreate reads the stored id
 * and token, finds the views, enables JavaScript and keeps link clicks inside the WebView. It then
 * loads the page with a per-user sign and the user id as query parameters.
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
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;

public class MineCoinExchangeActivity extends BaseActivity {

    private String nickname,id,token;
    private LinearLayout activity_mine_coin_exchange;
    private RelativeLayout back_coin_exchange;
    private WebView webView;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_coin_exchange);
        activity_mine_coin_exchange = findViewById(R.id.activity_mine_coin_exchange);
        HelperUtils.getStatusHeight(this,activity_mine_coin_exchange);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        initView();
        Listener();
        // These WebView calls must stay after initView, because webView is null until initView
        // finds it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        // Unlike the version check's sign, this one appends the user's token to Appkey and Secret
        // before hashing, so it differs per user; userId is appended as is, without encoding.
        webView.loadUrl(LinkAppUrl.LinkHostUrl+"/s/gold/conversion?sign="+ PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+ token)+"&userId="+id);
    }

    private void initView() {
        back_coin_exchange = findViewById(R.id.back_coin_exchange);
        webView = findViewById(R.id.webView_coin_exchange);
    }

    private void Listener() {
        back_coin_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
