/*
 * Hosts the member center screen: a WebView plus a back button that closes the activity. onCreate
 * reads the stored id, nickname and token and finds the views. It then enables JavaScript and
 * keeps link clicks inside the WebView before calling loadUrl. The stored values are read but not
 * used in the load.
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

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;

public class MineMemberCenterActivity extends BaseActivity {

    private String nickname,id,token;
    private LinearLayout activity_mine_member_center;
    private WebView webView;
    private RelativeLayout back_member_center;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_member_center);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        activity_mine_member_center = findViewById(R.id.activity_mine_member_center);
        HelperUtils.getStatusHeight(this,activity_mine_member_center);
        initView();
        Listener();
        // Must run after initView, because webView is null until initView finds it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
               // Returning false keeps clicked links loading in this WebView instead of handing
               // them to another app.
               return false;
           }
        });
        webView.loadUrl("");
    }

    private void initView() {
        back_member_center = findViewById(R.id.back_member_center);
        webView = findViewById(R.id.webView_member_center);
    }

    private void Listener() {
        back_member_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
