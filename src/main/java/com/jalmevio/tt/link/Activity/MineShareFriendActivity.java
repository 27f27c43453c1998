/*
 * Shows a server-hosted share page in a WebView and lets that page start a WeChat share of a link
 * fetched from the server. onCreate reads the user id and token from SharedUtil, builds the
 * full-screen result dialog, requests the link and then loads the page with a sign built from the
 * app key, secret and token. When the page calls share through the JavaScript bridge, Share hands
 * the fetched link to the share panel. A successful share is reported to the server, and the reply
 * goes through the handler to show the dialog or a toast.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

//分享好友
public class MineShareFriendActivity extends BaseActivity {
    private LinearLayout activity_mine_share_friend;
    private WebView webview;
    private String id;
    private String token;
    private String nickname;
    private Dialog shareDialog;
    private View shareInflate;
    private RelativeLayout distance_share_firend;
    /**
     * defaultBean holds the reply to the share-link request, and its result is the URL that gets
     * shared. shareNotifyBean holds the reply to the share-success notice. Both are written in
     * network callbacks and read later on the main thread.
     */
    private DefaultBean defaultBean,shareNotifyBean;
    /**
     * Only codes 3 and 4, posted by ShareSuccuss for a positive or negative server code, have
     * branches; the codes 1 and 2 posted by GetDatas match no case and do nothing. Returning false
     * lets Handler go on to its own handleMessage, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3: //分享成功
                    if (shareNotifyBean != null) {
                    // The window is resized to full screen after show(). Because the dialog is not
                    // cancelable, the user can only close it through distance_share_firend.
                    shareDialog.show();
                        Log.e("AAAA",shareNotifyBean.getResult());
                        Window dialogWindow = shareDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialogWindow.setAttributes(lp);
                 }

                    break;
                case 4: //分享失败
                    if (shareNotifyBean != null) {
                        Log.e("AAAA",shareNotifyBean.getResult());
                        // Any negative code shows the same fixed message, whatever the server's
                        // result text says.
                        ToastUtil.showShort( MineShareFriendActivity.this,"当日有已超过3次,不赠送代金券");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_share_friend);
        //判断版本高低，是否设置状态栏颜色
        activity_mine_share_friend = findViewById(R.id.activity_mine_share_friend);
        HelperUtils.getStatusHeight(this, activity_mine_share_friend);

        //userid
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // The dialog is created before initView, which sets its content view, and before Listener,
        // which needs distance_share_firend from that content, so this order must be kept.
        shareDialog = new Dialog(this, R.style.MyDialogStyle);
        shareDialog.setCancelable(false);
        // A transparent window background means only the inflated layout is visible.
        shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        initView();
        Listener();

        //获取分享链接
        GetDatas();

        // JavaScript must be on for the page to call the bridge registered below.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false makes the WebView load every link the page navigates to itself,
                // instead of handing it to another app.
                return false;
            }
        });
        // AndroidtoJs is exposed to the page under the name test, and only its
        // @JavascriptInterface methods are callable.
        webview.addJavascriptInterface(new MineShareFriendActivity.AndroidtoJs(), "test");
        webview.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webview.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // sign is the MD5 of Appkey + Secret + token, the same value sent by GetDatas and
        // ShareSuccuss. The leading 1=1 lets every later parameter begin with &.
        webview.loadUrl(LinkAppUrl.LinkHostUrl  + "/s/share/index?1=1" + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)+"&userId="+id);

    }

    //dialog
    private void initView() {
        webview = this.findViewById(R.id.webView_share_friend);
        shareInflate = LayoutInflater.from(this).inflate(R.layout.dialog_share_friend, null);
        // The large minimum width makes the content fill whatever width the dialog window gives
        // it.
        shareInflate.setMinimumWidth(10000);
        shareDialog.setContentView(shareInflate);
        distance_share_firend = shareInflate.findViewById(R.id.distance_share_firend);

    }

    private void Listener() {
        distance_share_firend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.cancel();
            }
        });

    }
    private void Share() {
        // If the link reply has not arrived yet, a share call from the page is ignored silently.
        if (defaultBean == null) return;
        Log.e("AAAA","小哥哥 小姐姐"+defaultBean.getResult());
        UMImage thumb = new UMImage(this, R.mipmap.icon);
        UMWeb web = new UMWeb( defaultBean.getResult());
        web.setTitle("小哥哥小姐姐，您的好友叫您领会员了！");
        web.setThumb(thumb);
        web.setDescription("共享VIP会员专家让您的生活更有态度！");
        // The board offers only WeChat Moments and WeChat chat. The outcome reaches shareListener,
        // which depends on onActivityResult forwarding results to UMShareAPI.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).open();
    }
    /**
     * These are the calls the page can make. Every method ignores its string argument.
     */
    public class AndroidtoJs  {

        @JavascriptInterface
        public void action(String s) {

        }

        //share
        @JavascriptInterface
        public void share(String string) {
            Log.e("AAAA","我被走了  "+string);
            // the page calls in on its bridge thread; the share panel opens on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MineShareFriendActivity.this.Share();
                }
            });
        }

        //返回
        @JavascriptInterface
        public void returnUpPage(String s) {
            // finish() is called straight from the bridge thread, and returnUpPage1 behaves the
            // same way.
            MineShareFriendActivity.this.finish();
        }

        //返回
        @JavascriptInterface
        public void returnUpPage1(String s) {
            MineShareFriendActivity.this.finish();
        }


    }

    /**
     * Only onResult leads to the server notice. Error and cancel show the same toast and never
     * contact the server.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("成功", "" + share_media);
            ShareSuccuss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showShort(MineShareFriendActivity.this, "分享错误，未知错误");
            Log.e("失败", "" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.showShort(MineShareFriendActivity.this, "分享错误，未知错误");
            Log.e("取消", "取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwards the share target's result to the SDK so that shareListener gets called.
        UMShareAPI.get(MineShareFriendActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    //获取分享链接
    private void GetDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetShareWechatUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取分享链接", result);
                Gson gson = new Gson();
                // A positive code posts 1, a negative code posts 2 and 0 posts nothing. Share
                // reads defaultBean directly, so any non-null reply is used whatever its code.
                defaultBean = gson.fromJson(result, DefaultBean.class);
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });

    }

    //分享成功通知后台
    private void ShareSuccuss(){
        Map<String,String> map=new HashMap<>();
        map.put("userId",id);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.NotifyShareUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("ShareSuccuss ",result);
                Gson gson=new Gson();
                // The reply is stored before 3 or 4 is posted so the handler can log its result. A
                // code of 0 posts nothing and the dialog stays hidden.
                shareNotifyBean=gson.fromJson(result,DefaultBean.class);
                if(shareNotifyBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(3,5);
                }
                if(shareNotifyBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(4,5);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the dialog from outliving the activity's window.
        shareDialog.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This lets the share SDK save its pending state together with the activity.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }


}
