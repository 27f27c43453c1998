/*
 * Shows the confirmation after a payment, taking the method label, amount and time from intent
 * extras. When "difference" is "充值", it also shows one of two full-screen, non-cancelable dialogs
 * chosen by ShareMemberFragment.instance.membertype, then resets that value to 0. Each dialog
 * closes through its own button and both are cancelled in onDestroy.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;

public class PaySuccessActivity extends BaseActivity {
    private RelativeLayout back_pay_success,distance_rech_member,distance_rech_member_bai;
    private TextView pay_type_success, pay_timestamp_success, pay_sure_success, pay_amount_success, pay_order_success;
    private String timestamp, total_amount, trade_no, type,difference;
    private LinearLayout bar_height_pay_success, activity_pay_success;
    private Dialog heiDialog,baiDialog;
    private View heiInflate,baiInflate;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        activity_pay_success = findViewById(R.id.activity_pay_success);
        HelperUtils.getStatusHeight(PaySuccessActivity.this, activity_pay_success);
        type = getIntent().getStringExtra("type");
       difference= getIntent().getStringExtra("difference");
        // The dialogs must exist before initView, which inflates their layouts and sets them as
        // content.
        heiDialog = new Dialog(this);
        heiDialog.setCancelable(false);
        heiDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        baiDialog = new Dialog(this);
        baiDialog.setCancelable(false);
        baiDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
        HelperUtils.setsetLayoutParams(this, bar_height_pay_success);
        Listener();

        // A constant-first comparison, so a missing "difference" extra simply skips the dialog
        // block.
        if (("充值".equals(difference)))
        {
            Log.e("AAA","会员是"+ShareMemberFragment.instance.membertype);
            // membertype 4 selects the first dialog and 5 the second; any other value shows
            // neither.
            if (ShareMemberFragment.instance.membertype==4){
                heiDialog.show();
            }else if (ShareMemberFragment.instance.membertype==5){
                baiDialog.show();
            }
            // Reset after use, so a later success screen does not show the dialog again unless
            // membertype is set anew.
            ShareMemberFragment.instance.membertype = 0;
            // Both dialog windows are stretched to fill the screen. This also runs when neither
            // dialog was shown.
            Window dialogWindow = heiDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.FILL_PARENT;   //宽度
            lp.height = WindowManager.LayoutParams.FILL_PARENT; //高度
            dialogWindow.setAttributes(lp);
            baiDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        }




        // Alipay passes "支付宝" as type and it is shown as the method. The zero-payment path passes
        // "zero" and is labelled as the savings account instead.
        if (!type.equals("zero")) {
            timestamp = getIntent().getStringExtra("timestamp");
            total_amount = getIntent().getStringExtra("total_amount");
            pay_type_success.setText(type);
            pay_amount_success.setText("￥"+total_amount);
            pay_timestamp_success.setText(timestamp);
        } else {
            pay_type_success.setText("储蓄账户");
            total_amount = getIntent().getStringExtra("total_amount");
            timestamp=getIntent().getStringExtra("timestamp");
            pay_amount_success.setText("￥" + total_amount);
            pay_timestamp_success.setText(timestamp);
        }
    }

    private void initView() {
        back_pay_success = findViewById(R.id.back_pay_success);
        pay_type_success = findViewById(R.id.pay_type_success);
        pay_timestamp_success = findViewById(R.id.pay_timestamp_success);
        pay_sure_success = findViewById(R.id.pay_sure_success);
        pay_amount_success = findViewById(R.id.pay_amount_success);
        bar_height_pay_success = findViewById(R.id.bar_height_pay_success);
        // The dialog layouts are inflated without a parent, and their close buttons are looked up
        // here so Listener can bind them.
        heiInflate = LayoutInflater.from(this).inflate(R.layout.dialog_recharge_member, null);
        heiDialog.setContentView(heiInflate);
        distance_rech_member = heiInflate.findViewById(R.id.distance_rech_member);
        baiInflate = LayoutInflater.from(this).inflate(R.layout.dialog_recharge_member_bai, null);
        baiDialog.setContentView(baiInflate);
        distance_rech_member_bai=baiInflate.findViewById(R.id.distance_rech_member_bai);

    }

    private void Listener() {
        back_pay_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pay_sure_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        distance_rech_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heiDialog.cancel();
            }
        });
        distance_rech_member_bai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiDialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy closes any dialog still showing together with the activity.
        heiDialog.cancel();
        baiDialog.cancel();
    }
}
