/*
 * An Android screen for the second and deeper layers of the link pages: it loads a signed page in
 * a WebView and exposes a JavaScript bridge named "test" that lets the page open deeper layers,
 * dial a number, pay, show a map chooser or close the screen. Payment bridge calls post userId,
 * sign and value to a server URL; a positive or negative reply code becomes a message number for
 * the single Handler, which runs Alipay on a worker thread, sends a WeChat PayReq or opens
 * PaySuccessActivity. Bridge methods also write to the static ShareMemberFragment.instance and
 * call the static ShareMemberWebActivity.instance. The onCreate order matters: the dialog is built
 * before initView fills it, and Listener runs after initView has found the dialog buttons.
 */
package com.jalmevio.tt.link.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.AliPayBean;
import com.jalmevio.tt.link.Bean.AliResultBean;
import com.jalmevio.tt.link.Bean.LinkPayBean;
import com.jalmevio.tt.link.Bean.WeChatPayBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PayResult;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.WebHelprUtils;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 链卡  会员 和 广告 展示 页面  第二层 以上详情页面
 */

public class ShareMemberWebTwoActivity extends BaseActivity {

    /**
     * Set in onCreate to the screen being created. Nothing in this class clears it.
     */
    public static ShareMemberWebTwoActivity instance = null;

    //初始化部分
    private LinearLayout activity_share_member_web_two;
    private WebView webview;
    private RelativeLayout back_sharemb_activity_two;
    /**
     * Filled from SharedUtil in onCreate. id and token build the userId and sign parameters of
     * each request, and city is passed only to the Baidu map launch.
     */
    private String id;
    private String nickname;
    private String token;
    private String city;
    /**
     * The "url" intent extra. It is appended to LinkHostUrl in both onCreate and Reload.
     */
    private String url;
    public String content;
    /**
     * Each bean holds the last parsed server reply. The Handler reads it after the reply callback
     * posts its message.
     */
    private AliPayBean aliPayBean;
    private WeChatPayBean weChatPayBean;
    private AliResultBean aliResultBean;

    private LinkPayBean linkPayBean;

    private IWXAPI iwxapi; // 微信api

    private Dialog dialog;
    private View inflate;
    private TextView baidu ;
    private TextView gaode;
    /**
     * Written by the bridge method line() just before message 9 shows the map dialog, then read by
     * the two click listeners.
     */
    private String address;
    private String latitudeStr;
    private String longitudeStr;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_member_web_two);
        instance = this;

        //初始化沉浸式状态栏
        activity_share_member_web_two = findViewById(R.id.activity_share_member_web_two);
        HelperUtils.getStatusHeight(ShareMemberWebTwoActivity.this, activity_share_member_web_two);

        // The dialog must exist before initView, which calls dialog.setContentView.
        dialog  = new Dialog(ShareMemberWebTwoActivity.this);

        // Registers the WeChat API before any WeChatPlay call uses iwxapi.
        regWX();
        initView();
        // Listener must follow initView, because it attaches to the baidu and gaode views that
        // initView looks up.
        Listener();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        city = SharedUtil.getString("city");
        url = getIntent().getStringExtra("url");
        // 获得webView设置
        webview.getSettings().setJavaScriptEnabled(true);// 使用javascript
        // This client is replaced by the one that setH5Camera installs a few lines later.
        webview.setWebChromeClient(new WebChromeClient());// 辅助webView处理Javascript的对话框，网站图标，网站标题，加载进度等
        // Both overloads route through openOutsideLinkHost. The request form is used on API 24 and
        // up, and the String form on older WebViews.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutsideLinkHost(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                return openOutsideLinkHost(Uri.parse(loadUrl));
            }
        });
        // Page scripts reach AndroidtoJs as the global object "test", for example test.pay("1",
        // v). WebView calls these methods on its own background thread, not the main thread.
        webview.addJavascriptInterface(new AndroidtoJs(), "test");// AndroidtoJS类对象映射到js的test对象
        webview.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webview.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        //启用H5的webcontent，调用webcontent打开文件上传类型的功能
        setH5Camera(webview);

        // The string adds "&sign=" directly, so LinkHostUrl plus url must already open a query
        // string. The sign is the MD5 of Appkey, Secret and token, the same value sent in every
        // payment request.
        webview.loadUrl(LinkAppUrl.LinkHostUrl + url + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
    }

    // 非链卡站点的链接交给系统打开，页面接口只对链卡站点开放
    private boolean openOutsideLinkHost(Uri target) {
        // Compares hosts without regard to case. A null target returns false, so the WebView loads
        // it. If LinkHostUrl has no host, every non-null target goes to the system.
        String linkHost = Uri.parse(LinkAppUrl.LinkHostUrl).getHost();
        if (target == null || (linkHost != null && linkHost.equalsIgnoreCase(target.getHost()))) {
            // Returning false lets the WebView itself load pages on the link host. For example, a
            // link to another host gets an ACTION_VIEW intent and a true result.
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, it is only logged. True is still returned, so the
            // WebView does not load it either.
            Log.e("AAA", "no activity for " + target);
        }
        return true;
    }

    private void initView() {
        webview = findViewById(R.id.webView_sharemb_activity_two);

        // Inflated without a parent, because its root becomes the dialog's content.
        inflate = LayoutInflater.from(ShareMemberWebTwoActivity.this).inflate(R.layout.dialog_share_map, null);
        dialog.setContentView(inflate);
        baidu = inflate.findViewById(R.id.baidu);
        gaode = inflate.findViewById(R.id.gaode);

    }


    // 刷新页面
    public void Reload() {
        Log.e("AAAA","的可贷款贷款开导开导");
        // Rebuilds the same signed URL as onCreate and inflates a fresh map dialog layout, whose
        // buttons Listener() then hooks up again.
        webview.loadUrl(LinkAppUrl.LinkHostUrl + url + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token) + "&userId=" + id);
        // Inflating a new layout replaces the dialog's content, so the old baidu and gaode
        // references point to discarded views until they are looked up again here.
        inflate = LayoutInflater.from(ShareMemberWebTwoActivity.this).inflate(R.layout.dialog_share_map, null);
        dialog.setContentView(inflate);
        baidu = inflate.findViewById(R.id.baidu);
        gaode = inflate.findViewById(R.id.gaode);
        Listener();
    }

    private void Listener() {
        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the package name before launching. The dialog is cancelled first, so it
                // is closed when the user comes back.
                if (WebHelprUtils.isInstallByread("com.baidu.BaiduMap")) {
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this, "正在启动百度地图客户端");
                    dialog.cancel();
                    // The dialog is shown only by message 9, which line() posts after storing
                    // these three values, so the page's last values are used.
                    WebHelprUtils.invokingBD(latitudeStr, longitudeStr, address, city, ShareMemberWebTwoActivity.this);
                } else {
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this, "您没有安装百度地图客户端");
                }
            }
        });
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebHelprUtils.isInstallByread("com.autonavi.minimap")) {
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this, "正在启动高德地图客户端");
                    dialog.cancel();
                    WebHelprUtils.invokingGD(latitudeStr, longitudeStr, address,  ShareMemberWebTwoActivity.this);
                } else {
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this, "您没有安装高德地图客户端");
                }
            }
        });
    }
    
    // 微信注册
    private void regWX() {
        // The false argument skips the WeChat signature check. registerApp must run before sendReq
        // in WeChatPlay.
        iwxapi = WXAPIFactory.createWXAPI(this, LinkAppUrl.WeChat_Appid,false);
        iwxapi.registerApp(LinkAppUrl.WeChat_Appid);
    }

    public class AndroidtoJs {

        //连接第几层网页
        @JavascriptInterface
        public void action(String pageUrl){
            Log.e("AAA","我是第二层  "+pageUrl);
            // Opens the next layer and passes pageUrl under the same "url" key this screen reads.
            Intent intent = new Intent(ShareMemberWebTwoActivity.this,ShareMemberWebThirdActivity.class);
            intent.putExtra("url",pageUrl);
            startActivity(intent);
        }

        //拨打电话
        @JavascriptInterface
        public void call(String phoneNumber){
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            // NEW_TASK is added because the intent is started from the bridge thread.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        //支付类型  保证金付款 并给支付宝或者微信参数
        @JavascriptInterface
        public void pay(String type, String value){
            // Expects a non-null type. "1" requests Alipay order info and "2" requests WeChat
            // order info; any other value does nothing.
            if (type.equals("1")){
                GetAliInfo(value);
            }else if (type.equals("2")){
                if (WebHelprUtils.isWXAppInstalledAndSupported(ShareMemberWebTwoActivity.this)) {
                    // Sets the shared fragment flag to 0 here, while topUp and payMember set it to
                    // 1.
                    ShareMemberFragment.instance.isWeiChat = 0;
                    GetWeChatInfo(value);
                }else {
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this,"请下载微信客户端");
                }
            }
        }

        //Link支付  用款
        @JavascriptInterface
        public void linkPay(String value){
            // Payment from the Link balance. The reply comes back as message 7 or 8.
            NotPay(value);
        }


        //弹窗提示
        @JavascriptInterface
        public void hint(String message) {
            ToastUtil.showShort(ShareMemberWebTwoActivity.this, message);
        }


        // 跳转邀请好友界面
        @JavascriptInterface
        public void inviteFriends(String data){
            Intent intent = new Intent(ShareMemberWebTwoActivity.this, MineShareFriendActivity.class);
            startActivity(intent);
        }


        // 跳转地图
        @JavascriptInterface
        public void line(String address, String latitude , String longitude){
            ShareMemberWebTwoActivity.this.address = address;
            ShareMemberWebTwoActivity.this.latitudeStr = latitude;
            ShareMemberWebTwoActivity.this.longitudeStr = longitude;
            // Posting message 9 after 5 ms moves dialog.show onto the main thread, since this
            // method runs on the WebView bridge thread.
            ShareMemberWebTwoActivity.this.handler.sendEmptyMessageDelayed(9, 5);
        }

        // 充值 余额
        @JavascriptInterface
        public void topUp(String type, String value){

            // Top-up is handled by the first-layer screen's methods. Any type other than "1" takes
            // the WeChat branch.
            if (type.equals("1")) { // 支付宝
                ShareMemberWebActivity.instance.GetVipAliInfo(value);
            } else {    // 微信
                ShareMemberFragment.instance.isWeiChat = 1;
                ShareMemberWebActivity.instance.GetWeChatVipInfo(value);
            }
        }

        //开通会员 支付  （直接全额支付）支付宝等
        @JavascriptInterface
        public void payMember(String type, String value,int membertype){
            // membertype is stored on the shared fragment before either payment starts.
            ShareMemberFragment.instance.membertype = membertype ;
            if (type.equals("1")) { // 支付宝
                ShareMemberWebActivity.instance.GetVipAlipayFromMoney(value);
            } else {    // 微信
                ShareMemberFragment.instance.isWeiChat = 1;
                ShareMemberWebActivity.instance.GetWeChatVipFromMoney(value);
            }
        }

        //退出页面
        @JavascriptInterface
        public void returnUpPage(String str) {
            // Closes this layer, then asks the first-layer screen to load its page again.
            finish();
            ShareMemberWebActivity.instance.Reload();
        }
        //退出页面并更新数据
        @JavascriptInterface
        public void returnUpPage1(String str) {
            // Takes the same steps as returnUpPage.
            finish();
            ShareMemberWebActivity.instance.Reload();
        }

        //成为代理
        @JavascriptInterface
        public void returnBecomeAgency(String str){
            // Closes both this layer and the first-layer screen.
            finish();
            ShareMemberWebActivity.instance.finish();//退出前页面
        }
    }

    //支付宝支付信息
    public void GetAliInfo(String value) {
        // Posts userId, sign and value to AliPayUrl. A reply code above 0 sends message 1, which
        // starts Alipay with the bean's info string. A code below 0 sends message 2. A code of
        // exactly 0 sends nothing.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value",value );
        Xutils.getInstance().post(LinkAppUrl.AliPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取alipay", result);
                Gson gson = new Gson();
                aliPayBean = gson.fromJson(result, AliPayBean.class);
                if (aliPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (aliPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    //微信支付信息
    public void GetWeChatInfo(String value) {
        // Posts the same three fields to WeChatPayUrl. A code above 0 sends message 5, which
        // launches WeChat. A code below 0 sends message 6, which takes the Handler's default
        // branch.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value",value );
        Xutils.getInstance().post(LinkAppUrl.WeChatPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取wechatpay", result);
                Gson gson = new Gson();
                weChatPayBean = gson.fromJson(result, WeChatPayBean.class);
                if (weChatPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 5);
                }
                if (weChatPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 5);
                }
            }
        });
    }

    //联卡不用钱支付
    public void NotPay(String value) {
        // Posts the same three fields to LinkPayUrl. A code above 0 sends message 7, which opens
        // the success screen. A code below 0 sends message 8, which does nothing.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value",value );
        Xutils.getInstance().post(LinkAppUrl.LinkPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("NotPay zhifu", result);
                Gson gson = new Gson();
                linkPayBean = gson.fromJson(result, LinkPayBean.class);
                if (linkPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(7, 5);
                }
                if (linkPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(8, 5);
                }
            }
        });
    }
    //支付宝支付
    private void EasyPlay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The true argument
        // shows Alipay's loading UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ShareMemberWebTwoActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("msp", result.toString());

                // The result map travels to the main-thread Handler as message 3. Case 3 casts
                // msg.obj back to a map.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //微信支付
    private void WeChatPlay() {
        PayReq req = new PayReq();
        // Copies each server-signed field from weChatPayBean's info into the PayReq. The timestamp
        // is turned into text by appending "".
        req.appId = weChatPayBean.getInfo().getAppid();
        req.partnerId = weChatPayBean.getInfo().getPartnerid();
        req.prepayId = weChatPayBean.getInfo().getPrepayid();
        req.packageValue = weChatPayBean.getInfo().getPackageX();
        req.nonceStr = weChatPayBean.getInfo().getNoncestr();
        req.timeStamp = weChatPayBean.getInfo().getTimestamp() + "";
        req.sign = weChatPayBean.getInfo().getSign();
        // Hands the request to the WeChat app through the registered API.
        iwxapi.sendReq(req);
    }
    //接受message
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 1:
                    if (aliPayBean != null) {
                        EasyPlay(aliPayBean.getInfo());
                    }
                    break;
                case 2:
                    break;
                case 3:

                    // Only message 3 puts a Map<String, String> into obj, which is what makes this
                    // cast hold.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Gson gson = new Gson();
                        // On "9000", the result JSON is parsed, and its trade_no, timestamp and
                        // total_amount are passed to PaySuccessActivity. finish() only schedules
                        // the close, so startActivity after it still runs.
                        aliResultBean = gson.fromJson(payResult.getResult(), AliResultBean.class);

                        Intent intent = new Intent(ShareMemberWebTwoActivity.this, PaySuccessActivity.class);
                        intent.putExtra("trade_no", aliResultBean.getAlipay_trade_app_pay_response().getTrade_no());
                        intent.putExtra("timestamp", aliResultBean.getAlipay_trade_app_pay_response().getTimestamp());
                        intent.putExtra("total_amount",aliResultBean.getAlipay_trade_app_pay_response().getTotal_amount());
                        intent.putExtra("type","支付宝");
                        intent.putExtra("difference","支付");
                        finish();
                        startActivity(intent);

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // "8000" means the result is still being confirmed. Any other status
                            // shows "支付失败".
                            ToastUtil.showShort(ShareMemberWebTwoActivity.this, "支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.showShort(ShareMemberWebTwoActivity.this, "支付失败");

                        }
                    }
                    break;
                case 5:
                    if (weChatPayBean != null) {
                        // The order number, create time and amount are stored on the shared
                        // fragment before the WeChat request is sent.
                        ShareMemberFragment.instance.out_trade_no = weChatPayBean.getOrder_no();
                        ShareMemberFragment.instance.create_at = weChatPayBean.getCreateTime();
                        ShareMemberFragment.instance.total_amount  = weChatPayBean.getTotal_amount();
                        WeChatPlay();
                    }
                    break;
                case 7:
                    ToastUtil.showShort(ShareMemberWebTwoActivity.this,"支付成功");

                    // The Link-balance success screen gets type "zero", with total_fee and
                    // timestamp taken from linkPayBean.
                    Intent intent = new Intent(ShareMemberWebTwoActivity.this, PaySuccessActivity.class);
                    intent.putExtra("type","zero");
                    intent.putExtra("difference","支付");//支付 充值
                    intent.putExtra("total_amount",linkPayBean.getTotal_fee());
                    intent.putExtra("timestamp",linkPayBean.getTimestamp());
                    finish();
                    Log.e("AAAA","我被揍了");
                    startActivity(intent);
                    break;
                case 8://支付失败
                    break;
                case 9://显示地图选择弹窗
                            dialog.show();
                    break;
            }
            return false;
        }

    });


    //启用webcontent的文件选项功能
    private void setH5Camera(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {

            //兼容低版本和5。0以上的版本，获取文件操作
            // For Android < 3.0
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // For Android  >= 3.0
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            //For Android  >= 5.0 多了一个参数fileChooserParams
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null before it is replaced, so the
                // earlier request ends with no files.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // Builds the picker intent from the page's own accept types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // If no picker app exists, the callback is dropped, and returning false
                    // reports that no chooser was shown.
                    uploadMessage = null;
                    Toast.makeText(ShareMemberWebTwoActivity.this.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;

            }
        });
    }

    //解决webcontent打开文件的选项没响应问题
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * The two request codes, 100 and 2, keep the two callback kinds apart in onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;

    //网页打开文件选项  注意两个方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On API 21 and up, only REQUEST_SELECT_FILE is handled. parseResult yields null on
        // cancel, which ends the page's request with no files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // Cancelling, or a result without data, passes null. For example, RESULT_CANCELED
            // gives null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            // Reached only below API 21, for request codes other than FILECHOOSER_RESULTCODE.
            Toast.makeText(ShareMemberWebTwoActivity.this.getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // For Back, super.onKeyDown is not called and false is returned. The page's
        // returnUpPageReload function is run instead, and it decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the WebView's queue, so the script runs after this key event has
                    // been handled.
                    webview.loadUrl("javascript:returnUpPageReload('0')");//调用js的returnUpPageReload()方法
                }
            });
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
