/*
 * Runs the checkout screen for buying a membership ("member") or paying a shop ("diacount"),
 * chosen by the "type" intent extra. onCreate reads the user id and token, registers the WeChat
 * API and fills the price rows from the extras. The two checkboxes apply an optional deduction to
 * the displayed price, and that text is what the pay buttons parse and send. A zero price goes to
 * NotPay; otherwise the Alipay or WeChat method posts an order request. Every response is parsed
 * into a field and signalled through the shared handler, which starts the SDK payment or opens
 * PaySuccessActivity.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.AliPayBean;
import com.jalmevio.tt.link.Bean.AliResultBean;
import com.jalmevio.tt.link.Bean.DefaultBean;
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
import java.util.Map;

public class PayMemberActivity extends BaseActivity {
    private RelativeLayout back_pay_member, price_pay_member_rel;
    private TextView alipay_pay_member, wechat_pay_member;
    /**
     * Value of Message.what for the Alipay SDK result, so it is handled by case 3 of the handler.
     */
    private static final int SDK_PAY_FLAG = 3;
    private IWXAPI iwxapi;
    private String comId,shopid;
    private AliPayBean aliPayBean;
    /**
     * The strings are intent extras kept as text and parsed again when needed. price is always the
     * amount before any deduction, so a checkbox can be cleared and the original amount restored.
     */
    private String id, token, nickname, memberId, coin, price, rule, returnMoney, deduction, type,total_fee;
    private TextView rule_pay_member, number_pay_member, price_pay_member, account_pay_member;
    private RelativeLayout number_pay_member_rel, rule_pay_member_rel, account_pay_member_rel;
    private CheckBox checkbox_number_pay_member, checkbox_account_pay_member;
    private WeChatPayBean weChatPayBean;
    /**
     * Set in onCreate so that other code can reach the running screen; it keeps the last created
     * activity.
     */
    public static PayMemberActivity instance = null;
    private AliResultBean aliResultBean;
    /**
     * 0 means no deduction, 1 means the coin deduction and 2 means the account balance; the value
     * is sent to the server as deductionType.
     */
    private int deductionType = 0;
    private DefaultBean defaultBean;
    private LinearLayout activity_pay_member;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must be inflated before initView and Listener look them up, and
        // regWX must run before any pay click can reach WeChatPlay.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_member);
        instance = this;
        activity_pay_member = findViewById(R.id.activity_pay_member);
        HelperUtils.getStatusHeight(PayMemberActivity.this, activity_pay_member);
        // Stored login values; id and token are sent with every request below, and token is also
        // part of the MD5 sign.
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        regWX();
        initView();
        Listener();
        type = getIntent().getStringExtra("type");
        // The type extra decides which rows are visible and which extras are read. The same type
        // is checked again when each request is built.
        if (type.equals("member")) {
            memberId = getIntent().getStringExtra("memberId");
            coin = getIntent().getStringExtra("coin");
            price = getIntent().getStringExtra("price");
            rule = getIntent().getStringExtra("rule");
            returnMoney = getIntent().getStringExtra("returnMoney");
            deduction = getIntent().getStringExtra("deduction");
            number_pay_member_rel.setVisibility(View.VISIBLE);
            rule_pay_member_rel.setVisibility(View.VISIBLE);
            price_pay_member_rel.setVisibility(View.VISIBLE);
            account_pay_member_rel.setVisibility(View.GONE);
            number_pay_member.setText("金币可抵扣: " + deduction + "元");
            account_pay_member.setText("账户可抵扣: " + returnMoney + "元");
            // The rule text shows how many coins are worth one unit, e.g. rule "100" produces a
            // line saying 100 coins deduct 1 and fewer than 100 deduct nothing.
            rule_pay_member.setText(rule + "金币可抵扣1人民币，未满" + rule + "金币不予抵扣");
            price_pay_member.setText(price + "");
        } else if (type.equals("diacount")) {
            account_pay_member_rel.setVisibility(View.VISIBLE);
            price_pay_member_rel.setVisibility(View.VISIBLE);
            // Only the diacount path fills shopid and comId, and the request builders send them
            // only for that type.
            shopid = getIntent().getStringExtra("shopid");
            comId=getIntent().getStringExtra("comId");
            returnMoney = getIntent().getStringExtra("returnMoney");
            price = getIntent().getStringExtra("price");
            account_pay_member.setText("账户可抵扣: " + returnMoney + "元");
            price_pay_member.setText(price + "");
        }
    }

    private void initView() {
        back_pay_member = findViewById(R.id.back_pay_member);
        alipay_pay_member = findViewById(R.id.alipay_pay_member);
        wechat_pay_member = findViewById(R.id.wechat_pay_member);
        number_pay_member_rel = findViewById(R.id.number_pay_member_rel);
        rule_pay_member_rel = findViewById(R.id.rule_pay_member_rel);
        rule_pay_member = findViewById(R.id.rule_pay_member);
        number_pay_member = findViewById(R.id.number_pay_member);
        price_pay_member = findViewById(R.id.price_pay_member);
        account_pay_member = findViewById(R.id.account_pay_member);
        checkbox_number_pay_member = findViewById(R.id.checkbox_number_pay_member);
        checkbox_account_pay_member = findViewById(R.id.checkbox_account_pay_member);
        account_pay_member_rel = findViewById(R.id.account_pay_member_rel);
        price_pay_member_rel = findViewById(R.id.price_pay_member_rel);
    }

    /*
    * 注册微信支付
     */
    private void regWX() {
        // The app id comes from LinkAppUrl; registering it lets WeChatPlay send PayReq through
        // this same iwxapi.
        iwxapi = WXAPIFactory.createWXAPI(this, LinkAppUrl.WeChat_Appid, false);
        iwxapi.registerApp(LinkAppUrl.WeChat_Appid);
    }

    /*
    * 监听事件
     */

    private void Listener() {
        back_pay_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        alipay_pay_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The displayed price is parsed rather than the price field, so any checkbox
                // deduction is included. Both "0.0" and "0.00" parse to 0 and route to the
                // zero-price endpoint.
                Double price_dou = Double.parseDouble(price_pay_member.getText().toString().trim());
                if (price_dou == 0) {
                    NotPay();
                } else
                    GetAliInfo(memberId, price_dou);
            }
        });
        wechat_pay_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double price_dou = Double.parseDouble(price_pay_member.getText().toString().trim());
                if (price_dou == 0) {
                    NotPay();
                } else
                    GetWeChatInfo(memberId, price_dou);
            }
        });
        // The two checkboxes exclude each other. Each one unchecks the other first, and that fires
        // the other listener's reset to price and deductionType 0. The price and type set
        // afterwards therefore win.
        checkbox_number_pay_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkbox_account_pay_member.setChecked(false);
                    // Example: price "30" and deduction "5" give 25, shown as "25.00". A deduction
                    // of "40" exceeds 30, so the price is shown as "0.0" instead of going
                    // negative.
                    if (Double.parseDouble(deduction)>Double.parseDouble (price)){
                        price_pay_member.setText("0.0" );
                    }else
                    price_pay_member.setText(doubleToString(Double.parseDouble(price) - Double.parseDouble(deduction)));
                    // Set after the text so the pay buttons and request builders see which
                    // deduction produced the shown price.
                    deductionType = 1;
                } else {
                    deductionType = 0;
                    price_pay_member.setText(price + "");
                }
            }
        });
        checkbox_account_pay_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkbox_number_pay_member.setChecked(false);
                    // Example: price "50" and returnMoney "12.5" show "37.50". An equal balance
                    // shows "0.00", which still counts as a zero payment.
                    deductionType = 2;
                    if (Double.parseDouble(returnMoney)>Double.parseDouble (price)){
                        price_pay_member.setText("0.0" );
                    }else
                    price_pay_member.setText(doubleToString(Double.parseDouble(price) - Double.parseDouble(returnMoney)));
                } else {
                    price_pay_member.setText(price + "");
                    deductionType = 0;
                }
            }
        });
    }

    /*
  * 转换double型数据为保留两位小数的字符型
  * */
    public static String doubleToString(double num) {
        //使用0.00不足位补0
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * 支付宝充值
     */
    public void GetAliInfo(String memberId, Double price_dou) {
        // Builds the order request. sign is the MD5 of app key, secret and token.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id); //用户ID
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)); //加密键
        if (type.equals("member")) {
            map.put("memberId", memberId);  //充值金额ID
            // total_fee is the amount after deduction, e.g. "25.0" for price 30 less a deduction
            // of 5.
            map.put("total_fee", price_dou + "");
            map.put("deductionType", deductionType + "");
            // With deductionType 1 the coin amount is sent; with 0 or 2 the account balance
            // returnMoney is sent.
            map.put("deductionMoney", Double.parseDouble(deductionType == 1 ? deduction : returnMoney) + "");
        } else if (type.equals("diacount")) {
            map.put("shopId", shopid);
            map.put("total_fee", price_dou + "");
            map.put("comId", comId);
            map.put("deductionType", deductionType + "");
            // The diacount path always sends returnMoney, whichever checkbox is set.
            map.put("deductionMoney", Double.parseDouble(returnMoney) + "");
        }
        Xutils.getInstance().post(LinkAppUrl.AliPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取alipay", result);
                //解析json
                Gson gson = new Gson();
                aliPayBean = gson.fromJson(result, AliPayBean.class);
                // A positive code means the order string is in aliPayBean; a negative code
                // triggers message 2, which does nothing. A code of exactly 0 sends no message.
                if (aliPayBean.getCode() > 0) {
                    // Posting through the handler runs EasyPlay from the handler's thread with the
                    // freshly stored aliPayBean.
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (aliPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }


    /**
     * Top-up request to TopUpUrl, carrying only user, sign, amount and shop. It reuses aliPayBean
     * and messages 1 and 2, so a successful reply starts the same Alipay flow as GetAliInfo.
     */
    public void GetAliInfo2(String type, String shopId, String money) {
        Log.e("AAA","我被地阿偶用了");
        Map<String, String> map = new HashMap<>();
        map.put("userId", id); //用户ID
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)); //加密键
        map.put("total_fee", money);
        map.put("shopId", shopId);
        Xutils.getInstance().post(LinkAppUrl.TopUpUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取alipay", result);
                //解析json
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

    /**
     * 微信充值
     */
    private void GetWeChatInfo(String memberId, Double price_dou) {
        // Mirrors GetAliInfo field for field but posts to the WeChat order endpoint and stores the
        // reply in weChatPayBean.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id); //用户ID
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)); //加密键
        if (type.equals("member")) {
            map.put("memberId", memberId);  //充值金额ID
            map.put("total_fee", price_dou + "");
            map.put("deductionType", deductionType + "");
            map.put("deductionMoney", Double.parseDouble(deductionType == 1 ? deduction : returnMoney) + "");
        } else if (type.equals("diacount")) {
            map.put("shopId", shopid);
            map.put("total_fee", price_dou + "");
            map.put("comId", comId);
            map.put("deductionType", deductionType + "");
            map.put("deductionMoney", Double.parseDouble(returnMoney) + "");
        }
        Xutils.getInstance().post(LinkAppUrl.WeChatPayUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取wechatpay", result);
                //解析json
                Gson gson = new Gson();
                weChatPayBean = gson.fromJson(result, WeChatPayBean.class);
                // Positive code leads to message 5, which launches the WeChat client; a negative
                // code leads to message 6, a failure toast.
                if (weChatPayBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 5);
                }
                if (weChatPayBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 5);
                }
            }
        });
    }

    /*
    * 零元支付
     */
    private void NotPay() {
        // Used when the deduction covers the whole amount, so no payment SDK is involved.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id); //用户ID
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token)); //加密键
        if (type.equals("member")) {
            map.put("memberId", memberId);
            map.put("deductionType", deductionType + "");
            // deductionMoney is the full undiscounted price, because the deduction pays all of it.
            map.put("deductionMoney", Double.parseDouble(price) + "");
        } else if (type.equals("diacount")) {
            map.put("shopId", shopid);
            map.put("total_fee", total_fee);
            map.put("comId", comId);
            // The diacount zero payment always reports type 2, the account balance.
            map.put("deductionType", "2");
            map.put("deductionMoney", Double.parseDouble(price) + "");
        }
        Xutils.getInstance().post(LinkAppUrl.PayByZeroUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取wechatpay", result);
                //解析json
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // Message 7 opens the success screen; message 8 is ignored.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(7, 5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(8, 5);
                }
            }
        });
    }


    /*
    * handler消息处理区域
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message codes: 1 and 2 are Alipay order results, 3 is the Alipay SDK result, 5 and 6
            // are WeChat order results, 7 and 8 are zero-payment results. Cases 2, 4 and 8 do
            // nothing.
            switch (message.what) {
                case 1:
                    if (aliPayBean != null) {
                        EasyPlay(aliPayBean.getInfo());
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // EasyPlay puts the Map returned by payV2 in msg.obj, which makes this cast
                    // hold.
                    PayResult payResult = new PayResult((Map<String, String>) message.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //解析json
                        Gson gson = new Gson();
                        // On success the result string is JSON holding the trade number, timestamp
                        // and amount passed to PaySuccessActivity.
                        aliResultBean = gson.fromJson(payResult.getResult(), AliResultBean.class);
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(PayMemberActivity.this, PaySuccessActivity.class);
                        intent.putExtra("trade_no", aliResultBean.getAlipay_trade_app_pay_response().getTrade_no());
                        intent.putExtra("timestamp", aliResultBean.getAlipay_trade_app_pay_response().getTimestamp());
                        intent.putExtra("total_amount", aliResultBean.getAlipay_trade_app_pay_response().getTotal_amount());
                        // The label tells PaySuccessActivity whether this was a recharge; only
                        // "充值" makes it show a membership dialog.
                        intent.putExtra("difference", type.equals("member") ? "充值" : "支付");
                        intent.putExtra("type", "支付宝");
                        startActivity(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showShort(PayMemberActivity.this, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.showShort(PayMemberActivity.this, "支付失败");
                        }
                    }
                    break;
                case 4:
                    break;
                case 5:
                    if (weChatPayBean != null) {
                        // The order number, creation time and amount go into the shared
                        // ShareMemberFragment instance before WeChat is called, because sendReq
                        // returns no result to this activity.
                        ShareMemberFragment.instance.out_trade_no = weChatPayBean.getOrder_no();
                        ShareMemberFragment.instance.create_at = weChatPayBean.getCreateTime();
                        ShareMemberFragment.instance.total_amount = weChatPayBean.getTotal_amount();
                        WeChatPlay();
                    }
                    break;
                case 6:
                    ToastUtil.showShort(PayMemberActivity.this, "支付失败");
                    break;
                case 7:
                    ToastUtil.showShort(PayMemberActivity.this, "支付成功");
                    Intent intent = new Intent(PayMemberActivity.this, PaySuccessActivity.class);
                    intent.putExtra("type", "zero");
                    // The zero path has no trade data, so the undiscounted price is shown as the
                    // amount.
                    intent.putExtra("total_amount", price);
                    intent.putExtra("difference", type.equals("member") ? "充值" : "支付");
                    startActivity(intent);
                    finish();
                    break;
                case 8:
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    /**
     * 用于支付宝支付业务的入口。
     */

    private void EasyPlay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes in Alipay, so it runs on payThread. Its
                // result map reaches the UI only through the handler message.
                PayTask alipay = new PayTask(PayMemberActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The toast appears right after the thread starts, before the payment result is known.
        ToastUtil.showShort(this, "正在调用支付宝");
    }

    /*
    * 微信支付
     */
    private void WeChatPlay() {
        PayReq request = new PayReq();
        // Every PayReq field comes from the server's order reply. The timestamp is turned into a
        // string because PayReq.timeStamp is a String.
        request.appId = weChatPayBean.getInfo().getAppid();
        request.partnerId = weChatPayBean.getInfo().getPartnerid();
        request.prepayId = weChatPayBean.getInfo().getPrepayid();
        request.packageValue = weChatPayBean.getInfo().getPackageX();
        request.nonceStr = weChatPayBean.getInfo().getNoncestr();
        request.timeStamp = weChatPayBean.getInfo().getTimestamp() + "";
        request.sign = weChatPayBean.getInfo().getSign();
        // Uses the iwxapi registered in regWX; the payment result is not delivered back to this
        // method.
        iwxapi.sendReq(request);
    }
}
