/*
 * Hosts a membership web page in a WebView and carries out the native actions its script asks for
 * through the bridge object named "test": opening a second page, dialing, choosing a map app,
 * showing toasts and starting payments. Each payment request posts the user id, an MD5 sign and
 * the amount to a server endpoint and parses the reply with Gson into a bean field. It then sends
 * a message to the main-thread handler, which starts the Alipay SDK or the WeChat SDK, or shows
 * the in-app payment result. The bean fields are the hand-off between each request callback and
 * the handler case that reads them. Several steps also write fields of
 * ShareMemberFragment.instance, so that fragment must exist before any payment or return call
 * arrives.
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

public class ShareMemberWebActivity extends BaseActivity {
    private WebView webview;

    private RelativeLayout back_sharemb_activity;
    private LinearLayout activity_share_member_web;

    public Dialog dialog;
    private View inflate;

    private TextView baidu, gaode;

    public String address;
    public String longitudeStr, latitudeStr;

    private String city;
    private String id, nickname, token;
    public String url;

    private AliPayBean aliPayBean;
    private IWXAPI iwxapi;
    private WeChatPayBean weChatPayBean;
    private AliResultBean aliResultBean;
    private LinkPayBean linkPayBean;
    /**
     * Sent as the "difference" extra to PaySuccessActivity after an Alipay payment. Top-up and
     * membership requests set it to 充值 and GetAliInfo sets it to 支付; the in-app path in case 7
     * always sends 支付 and ignores this field.
     */
    private String difference = "充值";

    /**
     * Assigned in onCreate, so it holds the most recently created instance of this activity.
     */
    public static ShareMemberWebActivity instance = null;
    /**
     * Single-Uri callback from the openFileChooser overloads, answered in onActivityResult under
     * FILECHOOSER_RESULTCODE and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Multi-Uri callback from onShowFileChooser; at most one is pending, answered under
     * REQUEST_SELECT_FILE and then cleared.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_member_web);

        instance = this;

        activity_share_member_web = findViewById(R.id.activity_share_member_web);
        HelperUtils.getStatusHeight(this, activity_share_member_web);
        // The dialog must exist before initView, which sets its content view, and initView must
        // run before Listener, because it assigns the baidu and gaode buttons that Listener
        // attaches handlers to.
        dialog = new Dialog(this);

        initView();
        Listener();

        // These values must be read before loadUrl and before any payment call, since every
        // request sends id and signs with token.
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        city = SharedUtil.getString("city");

        url = getIntent().getStringExtra("url");

        // Registers the app id so iwxapi is ready before WeChatPlay sends a request through it.
        regWX();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri target = request.getUrl();
                // Pages on the LinkHostUrl host return false, so the WebView loads them itself.
                // Any other target goes to the system. For example, a tel: link fails the scheme
                // test and is sent as ACTION_VIEW. When no app can open it, the failure is only
                // logged and true is still returned, so the WebView never tries to load it.
                if (isLinkHost(target)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    Log.e("AAA", "无法打开链接 " + target);
                }
                return true;
            }
        });

        // The page reaches the AndroidtoJs methods through a global JavaScript object named test,
        // for example test.pay(type, value).
        webview.addJavascriptInterface(new AndroidtoJs(), "test");

        webview.setHorizontalScrollBarEnabled(false);//水平不显示
        webview.setVerticalScrollBarEnabled(false); //垂直不显示

        // The file-chooser client set here replaces the plain WebChromeClient set above, because a
        // WebView keeps only the last client it was given.
        setH5Camera(webview);
        // Builds the URL as LinkHostUrl, then the "url" extra, then sign and userId. The extra
        // must already contain a query string, because the appended parameters start with '&'. The
        // sign is computed exactly as in every payment post: MD5 of Appkey + Secret + token.
        webview.loadUrl(LinkAppUrl.LinkHostUrl + url
                + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)
                + "&userId=" + id);
    }


    private void initView() {
        webview = findViewById(R.id.webView_sharemb_activity);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_share_map, null);
        dialog.setContentView(inflate);

        baidu = inflate.findViewById(R.id.baidu);
        gaode = inflate.findViewById(R.id.gaode);

    }


    private boolean isLinkHost(Uri target) {
        if (target == null) {
            return false;
        }
        String scheme = target.getScheme();
        String host = Uri.parse(LinkAppUrl.LinkHostUrl).getHost();
        return host != null
                && host.equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }


    private void regWX() {
        iwxapi = WXAPIFactory.createWXAPI(this, LinkAppUrl.WeChat_Appid, false);
        iwxapi.registerApp(LinkAppUrl.WeChat_Appid);
    }


    /**
     * Each button first checks that its map app's package is installed, then closes the dialog and
     * launches the app with the address and coordinates stored by the bridge's line(). The baidu
     * path also passes the city read in onCreate.
     */
    private void Listener() {

        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebHelprUtils.isInstallByread("com.baidu.BaiduMap")) {
                    ToastUtil.showShort(ShareMemberWebActivity.this, "正在启动百度地图客户端");
                    dialog.cancel();
                    WebHelprUtils.invokingBD(latitudeStr, longitudeStr, address, city, ShareMemberWebActivity.this);

                } else {
                    ToastUtil.showShort(ShareMemberWebActivity.this, "您没有安装百度地图客户端");
                }
            }
        });
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebHelprUtils.isInstallByread("com.autonavi.minimap")) {
                    ToastUtil.showShort(ShareMemberWebActivity.this, "正在启动高德地图客户端");
                    dialog.cancel();
                    WebHelprUtils.invokingGD(latitudeStr, longitudeStr, address, ShareMemberWebActivity.this);
                } else {
                    ToastUtil.showShort(ShareMemberWebActivity.this, "您没有安装高德地图客户端");
                }
            }
        });
    }

    public void setH5Camera(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no @Override. Older platform WebViews call
            // them by name. Each stores a single-Uri callback and opens an image picker under
            // FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Answering the pending callback with null ends the earlier request before it is
                // replaced, so the WebView is not left waiting on a callback that will never be
                // answered.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the accept types and options the page
                // requested.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // When no app can show the picker, the callback is dropped and false is
                    // returned, which tells the WebView the request was not taken.
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is routed by platform version. On Lollipop and later, only
        // REQUEST_SELECT_FILE results are passed on, and parseResult turns a cancelled pick into
        // null. Below Lollipop, a FILECHOOSER_RESULTCODE result gives a single Uri, or null when
        // cancelled or when there is no data. Any other code there shows a failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }


    /**
     * Alipay top-up: posts to TopUpUrl. A positive code keeps the reply in aliPayBean, labels the
     * flow 充值 and queues what 2, which passes aliPayBean.getInfo() to EasyPlay.
     */
    public void GetVipAliInfo(String value) {
        ShareMemberFragment.instance.membertype = 0; // a top-up buys no membership
        Log.e("AAAA", "我被走了 ");
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);


        Xutils.getInstance().post(LinkAppUrl.TopUpUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取alipay", result);
                Gson gson = new Gson();
                aliPayBean = gson.fromJson(result, AliPayBean.class);
                if (aliPayBean.getCode() > 0) {
                    difference = "充值";
                    // The 5 ms delayed message makes EasyPlay start from the handler's main thread
                    // rather than inside the network callback.
                    handler.sendEmptyMessageDelayed(2, 5);
                }

                if (aliPayBean.getCode() < 0) {

                }
            }
        });
    }

    /**
     * Alipay membership purchase: same steps as the top-up but posts to BuyMemberByAlipayUrl. It
     * leaves membertype as payMember set it.
     */
    public void GetVipAlipayFromMoney(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);

        Xutils.getInstance().post(LinkAppUrl.BuyMemberByAlipayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("黑金会员购买的alipay", result);
                Gson gson = new Gson();
                aliPayBean = gson.fromJson(result, AliPayBean.class);
                if (aliPayBean.getCode() > 0) {
                    difference = "充值";
                    handler.sendEmptyMessageDelayed(2, 5);

                }
                if (aliPayBean.getCode() < 0) {

                }
            }
        });
    }


    /**
     * WeChat top-up: posts to WeChatTopUpUrl. A positive code queues what 5, which copies the
     * order details to the fragment and calls WeChatPlay. A negative code queues what 6.
     */
    public void GetWeChatVipInfo(String value) {
        ShareMemberFragment.instance.membertype = 0; // a top-up buys no membership
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);


        Xutils.getInstance().post(LinkAppUrl.WeChatTopUpUrl, map, new Xutils.XCallBack() {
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

    /**
     * WeChat membership purchase: same as the top-up but posts to BuyMemberByWeixinUrl, and
     * membertype comes from payMember.
     */
    public void GetWeChatVipFromMoney(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);


        Xutils.getInstance().post(LinkAppUrl.BuyMemberByWeixinUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("黑金会员购买的WeChat", result);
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

    //本页的支付（第二层不一定打开过）：支付宝、微信、Link支付
    public void GetAliInfo(String value) {
        // Alipay page payment: posts to AliPayUrl and sets difference to 支付 before queueing what
        // 2. Non-positive codes get no handling.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);
        Xutils.getInstance().post(LinkAppUrl.AliPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                aliPayBean = new Gson().fromJson(result, AliPayBean.class);
                if (aliPayBean.getCode() > 0) {
                    difference = "支付";
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * WeChat page payment: posts to WeChatPayUrl. A positive code queues what 5, as in the
     * membership flows.
     */
    public void GetWeChatInfo(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);
        Xutils.getInstance().post(LinkAppUrl.WeChatPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                weChatPayBean = new Gson().fromJson(result, WeChatPayBean.class);
                if (weChatPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 5);
                }
            }
        });
    }

    /**
     * In-app payment with no third-party SDK, reached from the bridge's linkPay. A positive code
     * from LinkPayUrl queues what 7, which reads linkPayBean to fill the success page.
     */
    public void NotPay(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("value", value);
        Xutils.getInstance().post(LinkAppUrl.LinkPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                linkPayBean = new Gson().fromJson(result, LinkPayBean.class);
                if (linkPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(7, 5);
                }
            }
        });
    }


    public class AndroidtoJs {

        @JavascriptInterface
        public void action(String url) {

            Log.e("AAA", "我是第一层  " + url);
            // Passes the page-supplied url under the same "url" key that onCreate reads in this
            // activity.
            Intent intent = new Intent(ShareMemberWebActivity.this, ShareMemberWebTwoActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);

        }


        @JavascriptInterface
        public void call(String phoneNumber) {
            Log.e("AAA", "号码" + phoneNumber);
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


        @JavascriptInterface
        public void line(String str, String latitude, String longitude) {

            // The location is stored before what 1 is posted, because the map buttons in the
            // dialog read these fields when tapped.
            address = str;
            latitudeStr = latitude;
            longitudeStr = longitude;


            handler.sendEmptyMessageDelayed(1, 5);

        }


        @JavascriptInterface
        public void hint(String message) {
            ToastUtil.showShort(ShareMemberWebActivity.this, message);

        }


        @JavascriptInterface
        public void pay(String type, String value) {
            // Type "1" goes to Alipay. Type "2" goes to WeChat only when the client is installed
            // and supported, and then sets isWeiChat to 0. Any other type does nothing.
            if (type.equals("1")) {
                GetAliInfo(value);
            } else if (type.equals("2")) {
                if (WebHelprUtils.isWXAppInstalledAndSupported(ShareMemberWebActivity.this)) {
                    ShareMemberFragment.instance.isWeiChat = 0;
                    GetWeChatInfo(value);
                } else {
                    ToastUtil.showShort(ShareMemberWebActivity.this, "请下载微信客户端");
                }
            }


        }

        @JavascriptInterface
        public void topUp(String type, String value) {

            // Any type other than "1" is treated as WeChat. isWeiChat is set to 1 here and in
            // payMember, and to 0 in pay.
            if (type.equals("1")) {
                GetVipAliInfo(value);
            } else {
                ShareMemberFragment.instance.isWeiChat = 1;
                GetWeChatVipInfo(value);
            }

        }

        @JavascriptInterface
        public void payMember(String type, String value, int membertype) {
            Log.e("AAAA", "membertype是 " + membertype);
            // membertype is stored on the fragment before the request, whereas the top-up methods
            // reset it to 0 themselves.
            ShareMemberFragment.instance.membertype = membertype;
            if (type.equals("1")) {
                GetVipAlipayFromMoney(value);
            } else {
                ShareMemberFragment.instance.isWeiChat = 1;
                GetWeChatVipFromMoney(value);
            }
        }


        @JavascriptInterface
        public void inviteFriends(String text) {
            Intent intent = new Intent(ShareMemberWebActivity.this, MineShareFriendActivity.class);
            startActivity(intent);

        }


        @JavascriptInterface
        public void returnUpPage(String data) {
            // Closes this page, then asks the fragment to reload. returnUpPage1 does the same.
            finish();
            ShareMemberFragment.instance.Reload();

        }

        @JavascriptInterface
        public void returnUpPage1(String data) {
            finish();
            ShareMemberFragment.instance.Reload();

        }


        @JavascriptInterface
        public void linkPay(String value) {
            // Forwards the amount to NotPay, the path that needs no payment app.
            NotPay(value);
        }
    }


    private void EasyPlay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the payment finishes, so it runs on a new thread. The result
                // map returns to the main thread as what 3.
                PayTask alipay = new PayTask(ShareMemberWebActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("msp", result.toString());
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private void WeChatPlay() {
        // Copies the server-provided order fields into a PayReq. The timestamp is turned into a
        // String because PayReq holds it as text. It needs weChatPayBean and its info to be set;
        // the only caller, case 5, checks the bean for null first.
        PayReq request = new PayReq();
        request.appId = weChatPayBean.getInfo().getAppid();
        request.partnerId = weChatPayBean.getInfo().getPartnerid();
        request.prepayId = weChatPayBean.getInfo().getPrepayid();
        request.packageValue = weChatPayBean.getInfo().getPackageX();
        request.nonceStr = weChatPayBean.getInfo().getNoncestr();
        request.timeStamp = weChatPayBean.getInfo().getTimestamp() + "";
        request.sign = weChatPayBean.getInfo().getSign();
        iwxapi.sendReq(request);

    }

    /**
     * This handler is created while the activity is constructed on the main thread, so its
     * messages run there. Returning false from the callback lets Handler's own handleMessage run
     * as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {


            switch (msg.what) {

                case 1:
                    // Shows the map-app dialog queued by the bridge's line().
                    dialog.show();
                    break;

                case 2:

                    // Queued by the Alipay request callbacks once aliPayBean holds an order
                    // string.
                    if (null != aliPayBean) {
                        EasyPlay(aliPayBean.getInfo());
                    }
                    break;

                case 3:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // A status of "9000" counts as success. The result JSON is parsed into
                    // AliResultBean, and its trade number, timestamp and amount go to
                    // PaySuccessActivity along with difference. "8000" shows a
                    // confirming-in-progress toast; any other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {


                        Gson gson = new Gson();

                        aliResultBean = gson.fromJson(payResult.getResult(), AliResultBean.class);


                        Intent intent = new Intent(ShareMemberWebActivity.this, PaySuccessActivity.class);
                        intent.putExtra("trade_no", aliResultBean.getAlipay_trade_app_pay_response().getTrade_no());
                        intent.putExtra("timestamp", aliResultBean.getAlipay_trade_app_pay_response().getTimestamp());
                        intent.putExtra("total_amount", aliResultBean.getAlipay_trade_app_pay_response().getTotal_amount());
                        intent.putExtra("type", "支付宝");
                        intent.putExtra("difference", difference);
                        finish();
                        startActivity(intent);

                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showShort(ShareMemberWebActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.showShort(ShareMemberWebActivity.this, "支付失败");
                        }
                    }

                    break;




                case 5:

                    if (null != weChatPayBean) {

                        // Stores the order number, creation time and total on the fragment before
                        // sending the WeChat request.
                        ShareMemberFragment.instance.out_trade_no = weChatPayBean.getOrder_no();
                        ShareMemberFragment.instance.create_at = weChatPayBean.getCreateTime();

                        ShareMemberFragment.instance.total_amount = weChatPayBean.getTotal_amount();

                        WeChatPlay();
                    }

                    break;

                case 7:
                    // Success path for NotPay: sends type "zero" with linkPayBean's fee and
                    // timestamp, and closes this page before opening PaySuccessActivity.
                    ToastUtil.showShort(ShareMemberWebActivity.this, "支付成功");
                    Intent intent = new Intent(ShareMemberWebActivity.this, PaySuccessActivity.class);
                    intent.putExtra("type", "zero");
                    intent.putExtra("difference", "支付");
                    intent.putExtra("total_amount", linkPayBean.getTotal_fee());
                    intent.putExtra("timestamp", linkPayBean.getTimestamp());
                    finish();
                    startActivity(intent);
                    break;

            }

            return false;
        }


    });


    public void Reload() {
        Log.e("AAAA", "第二页被走了");
        // Posting to the WebView runs the call on its thread whichever thread calls Reload. It
        // invokes the page function refreshReservedVoucher.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:refreshReservedVoucher('走了')");

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key asks the page to run returnUpPageReload('0') instead of running the
            // default handling. The page can then close this screen through the returnUpPage
            // bridge call. Other keys keep their default handling.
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
