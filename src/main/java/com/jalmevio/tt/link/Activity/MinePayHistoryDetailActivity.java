/*
 * Shows one payment record in detail, identified by the "payid" extra that the history list sends.
 * onCreate reads the stored user id and token, starts the request and then looks up the views. The
 * network callback stores the parsed bean in a field and posts either message 1, which fills the
 * text views from that field, or message 2, which toasts the server's result text.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.PayHistoryDetailBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class MinePayHistoryDetailActivity extends BaseActivity {

    private LinearLayout activity_mine_pay_history_detail;
    /**
     * id and token come from SharedUtil and payid from the launching intent; nickname is read but
     * not used here.
     */
    private String id,nickname,token,payid;
    private RelativeLayout back_history_detail;
    private TextView name_history_detail,price_history_detail,price2_history_detail,type_history_detail,time_history_detail,number_history_detail;
    private PayHistoryDetailBean payHistoryDetailBean;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_pay_history_detail);
        activity_mine_pay_history_detail=findViewById(R.id.activity_mine_pay_history_detail);
        HelperUtils.getStatusHeight(MinePayHistoryDetailActivity.this,activity_mine_pay_history_detail);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // Set by the history list as the string form of the clicked record's id; it is null if the
        // activity is started without that extra.
        payid=getIntent().getStringExtra("payid");

        getData();
        initView();
        Listener();
    }

    private void initView() {

        back_history_detail=findViewById(R.id.back_history_detail);
        name_history_detail=findViewById(R.id.name_history_detail);
        price_history_detail=findViewById(R.id.price_history_detail);
        price2_history_detail=findViewById(R.id.price2_history_detail);
        type_history_detail=findViewById(R.id.type_history_detail);
        time_history_detail=findViewById(R.id.time_history_detail);
        number_history_detail=findViewById(R.id.number_history_detail);
    }

    private void Listener() {

        back_history_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Both cases read the payHistoryDetailBean field rather than msg.obj, so they show whatever
     * response was last stored.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (payHistoryDetailBean!=null){

                        name_history_detail.setText(payHistoryDetailBean.getPayHistories().getUserEntity().getNickName());
                        // The same money string is shown twice: here with a leading "+ " and in
                        // price2 without it.
                        price_history_detail.setText("+ "+payHistoryDetailBean.getPayHistories().getMoneyStr());
                        price2_history_detail.setText(payHistoryDetailBean.getPayHistories().getMoneyStr()+"");
                        type_history_detail.setText(payHistoryDetailBean.getPayHistories().getTypeName());
                        time_history_detail.setText(payHistoryDetailBean.getPayHistories().getCreateTime());
                        // This getCode belongs to the nested record, unlike the response-level
                        // getCode that decides which message is posted.
                        number_history_detail.setText(payHistoryDetailBean.getPayHistories().getCode());

                    }
                    break;
                case 2:
                    // On failure, the toast text is the result field of the server's response.
                    ToastUtil.showShort(MinePayHistoryDetailActivity.this,payHistoryDetailBean.getResult());
                    break;
            }

            return false;
        }
    });

    private void getData(){

        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("payId",payid);
        // Uses the same sign as the list screen: the MD5 of Appkey, Secret and token joined
        // together.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));

        Xutils.getInstance().post(LinkAppUrl.GetPayHistoryUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取记录详情",result);

                Gson gson=new Gson();
                payHistoryDetailBean=gson.fromJson(result, PayHistoryDetailBean.class);
                // A positive code posts message 1 and a negative code posts message 2, each after
                // 5 ms; a code of 0 posts nothing, so the screen stays empty.
                if (payHistoryDetailBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,5);
                }else if (payHistoryDetailBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);

                }
            }
        });
    }
}
