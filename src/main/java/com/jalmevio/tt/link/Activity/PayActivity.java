/*
 * Takes an amount from the user, applies a discount supplied by the server, and pays the result
 * through Alipay or WeChat Pay. onCreate reads the user id and token, registers with WeChat and
 * requests the discount for the content passed in the "str" extra. The amount watcher is attached
 * only after that reply comes back with a positive code. Each pay button sends the discounted
 * amount and the content to the server, and the handler routes the reply by message code. Code 1
 * runs the Alipay task on a worker thread that posts 3 with the result, and code 5 stores the
 * order on ShareMemberFragment.instance before sending the WeChat request.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.AliPayBean;
import com.jalmevio.tt.link.Bean.AliResultBean;
import com.jalmevio.tt.link.Bean.GetDiscountBean;
import com.jalmevio.tt.link.Bean.WeChatPayBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PayResult;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择第三方支付
public class PayActivity extends BaseActivity {
    private LinearLayout activity_pay;
    private RelativeLayout back_pay;
    private TextView alipay_pay, wechat_pay, actual_amount_pay;
    private EditText intput_money_pay;
    /**
     * The content string from the launching intent. It is sent unchanged with all three server
     * requests.
     */
    public String content;
    private String id, token, nickname;
    private AliPayBean aliPayBean;
    private AliResultBean aliResultBean;
    private GetDiscountBean getDiscountBean;
    private IWXAPI iwxapi;
    private WeChatPayBean weChatPayBean;
    /**
     * Points at the most recently created PayActivity so other classes can reach it. Nothing in
     * this class resets it.
     */
    public static PayActivity instance=null;
    /**
     * The handler takes these codes: 1 means the Alipay order is ready, 3 is the Alipay result, 5
     * means the WeChat order is ready and 7 means the discount is ready. Codes 2, 6 and 8, posted
     * for negative server codes, match no case and are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (aliPayBean != null) {
                        EasyPlay(aliPayBean.getInfo());
                    }
                    break;
                case 3://支付宝
                    // msg.obj is the Map that payV2 returns in EasyPlay, which is why the cast is
                    // unchecked.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Gson gson = new Gson();
                        // The synchronous result is a JSON string. Its
                        // alipay_trade_app_pay_response supplies the trade number, time and amount
                        // that are passed on to PaySuccessActivity.
                        aliResultBean = gson.fromJson(payResult.getResult(), AliResultBean.class);
                        Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("trade_no", aliResultBean.getAlipay_trade_app_pay_response().getTrade_no());
                        intent.putExtra("timestamp", aliResultBean.getAlipay_trade_app_pay_response().getTimestamp());
                        intent.putExtra("total_amount", aliResultBean.getAlipay_trade_app_pay_response().getTotal_amount());
                        intent.putExtra("difference", "支付");
                        intent.putExtra("type", "支付宝");
                        startActivity(intent);
                        // Finishing removes the pay screen, so going back from the success screen
                        // does not return here.
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因，还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showShort(PayActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.showShort(PayActivity.this, "支付失败");
                        }
                    }
                    break;
                case 5:
                    if (weChatPayBean != null) {
                        // ShareMemberFragment.instance must already exist or this throws. The
                        // order number, creation time and amount are stored on it, and isWeiChat
                        // is set to 0, before the request goes to WeChat.
                        ShareMemberFragment.instance.out_trade_no = weChatPayBean.getOrder_no();
                        ShareMemberFragment.instance.create_at = weChatPayBean.getCreateTime();
                        ShareMemberFragment.instance.total_amount = weChatPayBean.getTotal_amount();
                        ShareMemberFragment.instance.isWeiChat = 0;
                        WeChatPlay();
                    }
                    break;
                case 7:
                    // The watcher is registered only after the discount arrives, so an amount
                    // typed earlier is not converted until the text changes again. GetData runs
                    // once, so message 7 and this registration happen at most once.
                    intput_money_pay.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Example: with a discount of 0.8, input "50" gives 40.0, shown as
                            // "40.00". Empty or unparsable input stays 0 and clears the field, and
                            // so does an input of 0.
                            double intputmoney = 0.00;
                            String str = intput_money_pay.getText().toString().trim();
                            if(!str.equals("")){
                                intputmoney = convertToDouble(str, 0.0);
                            }
                            Log.e("AAA",str);
                            if (intputmoney!=0){
                                actual_amount_pay.setText("" + doubleToString(getDiscountBean.getShop().getDiscount() * intputmoney));
                            }else {
                                actual_amount_pay.setText("");
                            }
                        }
                    });
                    break;
            }
            return false;
        }
    });

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        activity_pay = findViewById(R.id.activity_pay);
        HelperUtils.getStatusHeight(this, activity_pay);
        instance=this;

        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        content = getIntent().getStringExtra("str");
        initView();
        regWX();
        Listener();

        //获优惠券折扣
        GetData(content);
    }

    private void initView() {
        back_pay = findViewById(R.id.back_pay);
        alipay_pay = findViewById(R.id.alipay_pay);
        wechat_pay = findViewById(R.id.wechat_pay);
        intput_money_pay = findViewById(R.id.intput_money_pay);
        actual_amount_pay = findViewById(R.id.actual_amount_pay);
    }

    private void regWX() {
        // The app id must be registered with the WeChat API before WeChatPlay calls sendReq.
        iwxapi = WXAPIFactory.createWXAPI(this, LinkAppUrl.WeChat_Appid, false);
        iwxapi.registerApp(LinkAppUrl.WeChat_Appid);
    }

    private void Listener() {
        back_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//退出当前界面

            }
        });

        alipay_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount sent is the discounted figure from actual_amount_pay, not the typed
                // one. When nothing has been entered it is an empty string, and that is sent as it
                // is.
                String str = actual_amount_pay.getText().toString().trim();
                if (str != null) {
                    GetAliInfo(str, content);
                }
            }
        });

        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed-package scan runs on every WeChat tap. Without the client only a
                // toast is shown and no order is requested.
                boolean isWxInstall = isWXAppInstalledAndSupported(PayActivity.this);
                String str = actual_amount_pay.getText().toString().trim();
                if (isWxInstall) {
                    if (str != null) {
                        GetWeChatInfo(str, content);
                    }
                } else {
                    ToastUtil.showShort(PayActivity.this, "请下载微信客户端");
                }
            }
        });

    }

    //支付宝数据
    private void GetAliInfo(String strpirce, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("content", content);
        map.put("total_fee", strpirce);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.AliPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取alipay", result);
                Gson gson = new Gson();
                aliPayBean = gson.fromJson(result, AliPayBean.class);
                // Only a positive code leads to payment. A negative code posts 2, 0 posts nothing,
                // and neither has any visible effect.
                if (aliPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (aliPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    //微信数据
    private void GetWeChatInfo(String strpirce, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("total_fee", strpirce);
        map.put("content", content);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.WeChatPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取wechatpay", result);
                Gson gson = new Gson();
                weChatPayBean = gson.fromJson(result, WeChatPayBean.class);
                if (weChatPayBean.getCode() > 0) {
                    // A positive code posts 5, which starts WeChatPlay. Negative and zero codes
                    // leave the screen unchanged.
                    handler.sendEmptyMessageDelayed(5, 5);
                }
                if (weChatPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 5);
                }
            }
        });
    }

    //获取费用
    private void GetData(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("content", content);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetDiscountUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // A positive code posts 7, which attaches the amount watcher. Without it
                // actual_amount_pay stays empty and the pay buttons send an empty amount.
                Log.e("获取alipay", result);
                Gson gson = new Gson();
                getDiscountBean = gson.fromJson(result, GetDiscountBean.class);
                if (getDiscountBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(7, 5);
                }
                if (getDiscountBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(8, 5);
                }
            }
        });
    }


    //---------------------------EasyPla 支付宝-------------------------

    /***************************************************
     * 支付宝调用接口
     ******************************************************/
    private void EasyPlay(final String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and passes its
        // result Map to the main thread as message 3. The second argument, true, lets the SDK show
        // its own loading view.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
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
        ToastUtil.showShort(this, "正在调用支付宝");
    }


    //---------------WeChatPlay------------------------------------
    private void WeChatPlay() {
        PayReq payReq = new PayReq();
        payReq.appId = weChatPayBean.getInfo().getAppid();
        payReq.partnerId = weChatPayBean.getInfo().getPartnerid();
        payReq.prepayId = weChatPayBean.getInfo().getPrepayid();
        payReq.packageValue = weChatPayBean.getInfo().getPackageX();
        payReq.nonceStr = weChatPayBean.getInfo().getNoncestr();
        // PayReq.timeStamp is a String, so the numeric timestamp is turned into text. Every other
        // field is copied as the server sent it in info.
        payReq.timeStamp = weChatPayBean.getInfo().getTimestamp() + "";
        payReq.sign = weChatPayBean.getInfo().getSign();
        iwxapi.sendReq(payReq);
    }

    //-------------------isWXAppInstalledAndSupported----------------
    //当前手机是否安装微信
    public static boolean isWXAppInstalledAndSupported(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        // Flag 0 lists every installed package without extra detail. The method returns true only
        // on an exact match of the package name, and false when the list is null or has no match.
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //-----------------------------format保留2为小数
    /**
     * double转换String
     * @param num 要保留的数字
     * @return 返回String
     */
    public static String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null, empty or unparsable input returns
     * defaultValue. For example, "12.5" gives 12.5 and "abc" gives the default. Catching Exception
     * covers the NumberFormatException thrown by parseDouble.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (!TextUtils.isEmpty(number)) {
            try {
                defaultValue = Double.parseDouble(number);
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }
}
