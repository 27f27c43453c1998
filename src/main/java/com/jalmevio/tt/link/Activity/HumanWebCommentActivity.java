/*
 * Shows one community article in a WebView and offers share and report actions from a drop-down
 * popup. onCreate reads the saved user id and token, builds the views, then loads the article URL
 * built from the communityId extra, the MD5 sign and the user id. The share button opens the
 * popup, whose two entries route to this activity's onClick: report opens HumanReportActivity and
 * share opens the share panel through ShareAction. onActivityResult forwards results to UMShareAPI
 * so platform replies can reach shareListener.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.Bean.SignInBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 文章详情
 */
public class HumanWebCommentActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private RelativeLayout back;
    private TextView title;
    private Timer timer;
    private RelativeLayout share_web_comment;
    /**
     * communityId and titleStr come from the launching intent; id is the saved user id.
     */
    private String id,communityId,titleStr;//文章id
    private String token, nickname;//token
    private SignInBean signInBean;
    private PopupWindow window;
    private View popview;
    private TextView share_txt;//分享
    private TextView report_txt;//举报
    private LinearLayout activity_human_web_comment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_web_comment);
        //获取本地存储数据
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // initView runs before the extras are read because title must exist before setText is
        // called on it.
        initView();
        Listener();
        communityId=getIntent().getStringExtra("communityId");//获取id
        titleStr=getIntent().getStringExtra("title");//获取标题
        title.setText(titleStr);
        //开始加载
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning false keeps link taps loading inside this WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
              return false;
          }
      });
      // The query carries communityId, then the sign (MD5 of Appkey, Secret and the saved token
      // joined), then the user id.
      webView.loadUrl(LinkAppUrl.GetCommunityUrl+"?communityId="+communityId+"&sign="+ PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)+"&userId="+id);
    }

    private void initView() {
        webView = findViewById(R.id.webView_web_comment);
        back = findViewById(R.id.back_web_comment);
        title = findViewById(R.id.title_web_comment);
        share_web_comment = findViewById(R.id.share_web_comment);
        // The popup layout is inflated once here and reused by every window that showPopupWindow
        // creates.
        popview= LayoutInflater.from(this).inflate(R.layout.popupwindow_web,null);
        popview.setBackgroundColor(Color.GRAY);

        share_txt= popview.findViewById(R.id.share_txt);
        report_txt= popview.findViewById(R.id.report_txt);
    }


    private void Listener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share_web_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

    }

    //分享
    private void Share() {
        UMImage thumb = new UMImage(this, R.mipmap.icon);
        // The shared link carries only communityId, without the sign or userId used when loading
        // the page here.
        UMWeb umWeb = new UMWeb(LinkAppUrl.GetCommunityUrl+"?communityId="+communityId);
        umWeb.setTitle(titleStr);//标题
        umWeb.setThumb(thumb);  //缩略图
        umWeb.setDescription("优秀文章尽在共享VIP,快来看看吧!");//描述
        // Only the three listed platforms are offered in the panel; the outcome is reported to
        // shareListener.
        new ShareAction(this)
                .withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).open();
    }

    //实例化自定义回调
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The listener only logs outcomes; nothing on screen changes after a share.
            Log.e("成功",""+platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("失败",""+t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("取消","取消");

        }
    };

    /**
     * The switch has no cases, so every message is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            }
            return false;
        }
    });

    //popupwindown
    private void showPopupWindow(){
        // Both entries point to this activity, whose onClick tells them apart by view id.
        share_txt.setOnClickListener(this);
        report_txt.setOnClickListener(this);
        // A new window is made on every press. The transparent background, focusable and
        // outside-touchable settings together let a tap outside close it.
        window=new PopupWindow(this);
        window.setContentView(popview);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // The offsets are pixels to the right of and below the share button's bottom-left corner.
        window.showAsDropDown(share_web_comment,30,9);//设置位置
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the share library complete a share that comes back through an
        // activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //延时发送消息
    private void Delayed() {
        // Each call creates a new Timer thread and schedules an empty task 3000 ms later.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

            }

        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The ids come from the popup layout; no other view registers this activity as its click
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.report_txt://举报
                Intent intent=new Intent(this,HumanReportActivity.class);
                startActivity(intent);
                break;
            case R.id.share_txt:
                Share();
                break;
        }
    }
}
