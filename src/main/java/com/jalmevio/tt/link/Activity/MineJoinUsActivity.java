/*
 * Shows the cooperation web page in a WebView with a back button. onCreate reads the stored id and
 * token, finds the views, and sizes lin_join_us through HelperUtils. It then enables JavaScript,
 * keeps link clicks inside the WebView, and loads the page signed with MD5 of Appkey, Secret and
 * token.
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

public class MineJoinUsActivity extends BaseActivity {

    private LinearLayout activity_mine_join_us,lin_join_us;
    private RelativeLayout back_join_us;
    private WebView webView;
    private String nickname,id,token;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_join_us);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        activity_mine_join_us = findViewById(R.id.activity_mine_join_us);
        HelperUtils.getStatusHeight(this,activity_mine_join_us);
        initView();
        // Needs lin_join_us from initView, so this call cannot move above it.
        HelperUtils.setsetLayoutParams(this,lin_join_us);
        Listener();
        // WebView setup must follow initView, since webView is null until initView finds it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every clicked link loading inside this WebView rather than
                // opening another app.
                return false;
            }
        });
        // The sign here includes the user's token, so each user gets a different value, and userId
        // is appended without encoding.
        webView.loadUrl(LinkAppUrl.LinkHostUrl+"/s/cooperation/cooperation?sign="+PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token)+"&userId="+id);
    }

    private void initView() {
        back_join_us = findViewById(R.id.back_join_us);
        webView = findViewById(R.id.webView_join_us);
        lin_join_us = findViewById(R.id.lin_join_us);
    }

    private void Listener() {
        back_join_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
