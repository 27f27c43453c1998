/*
 * Shows a report screen with five reason checkboxes and sends nothing over the network. Each box
 * drives its own boolean flag through setCheckedListener. The submit button only checks that at
 * least one flag is true, then shows a success toast and closes the screen. With no flag set it
 * shows a prompt and stays open.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;

/**
 * 举报
 */
public class HumanReportActivity extends BaseActivity {
    private RelativeLayout back_human_report;
    private TextView submit_human_report;
    private CheckBox checkbox_polity_report, checkbox_sexy_report, checkbox_vulgar_report,
            checkbox_abuse_report, checkbox_other_report;

    //设置一些布尔值，用来判断举报的多少
    private boolean boolean_polity = false, boolean_sexy = false, boolean_vulgar = false,
            boolean_abuse = false, boolean_other = false;
    /**
     * Root layout, handed to HelperUtils.getStatusHeight in onCreate.
     */
    private LinearLayout activity_human_report;

    /**
     * The annotation tells lint that onCreate needs API 21; it does not stop the method from
     * running on older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_report);
        activity_human_report= findViewById(R.id.activity_human_report);
        // Called after setContentView and the lookup, so the root layout already exists when it is
        // handed over.
        HelperUtils.getStatusHeight(this,activity_human_report);
        initView();
        Listener();
    }

    private void initView() {
        back_human_report = findViewById(R.id.back_human_report);
        submit_human_report = findViewById(R.id.submit_human_report);
        checkbox_polity_report = findViewById(R.id.checkbox_polity_report);
        checkbox_sexy_report = findViewById(R.id.checkbox_sexy_report);
        checkbox_vulgar_report = findViewById(R.id.checkbox_vulgar_report);
        checkbox_abuse_report = findViewById(R.id.checkbox_abuse_report);
        checkbox_other_report = findViewById(R.id.checkbox_other_report);
    }

    private void Listener() {
        // The numbers 1 to 5 pick which flag each box drives. They must match the checks in
        // setCheckedListener.
        setCheckedListener(checkbox_polity_report, 1);
        setCheckedListener(checkbox_sexy_report, 2);
        setCheckedListener(checkbox_vulgar_report, 3);
        setCheckedListener(checkbox_abuse_report, 4);
        setCheckedListener(checkbox_other_report, 5);
        back_human_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit_human_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any single checked reason is enough. The flags are not sent anywhere, so which
                // reasons were chosen does not change the outcome.
                if (boolean_polity != false || boolean_sexy != false || boolean_vulgar != false
                        || boolean_abuse != false || boolean_other != false) {
                    ToastUtil.showShort(HumanReportActivity.this, "举报成功！后台审核中");
                    finish();
                } else {
                    ToastUtil.showShort(HumanReportActivity.this, "请选择举报原因");
                }
            }
        });

    }

    //进行左右多选CheckBox的判断
    private void setCheckedListener(CheckBox checkBox, final int i) {
        // Each change sets the flag to the box's new state, so unchecking clears it again. For
        // example, checking the second box and then unchecking it leaves boolean_sexy false. A
        // number outside 1 to 5 changes nothing.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (i == 1) {
                        boolean_polity = true;
                    }
                    if (i == 2) {
                        boolean_sexy = true;
                    }
                    if (i == 3) {
                        boolean_vulgar = true;
                    }
                    if (i == 4) {
                        boolean_abuse = true;
                    }
                    if (i == 5) {
                        boolean_other = true;
                    }
                } else {
                    if (i == 1) {
                        boolean_polity = false;
                    }
                    if (i == 2) {
                        boolean_sexy = false;
                    }
                    if (i == 3) {
                        boolean_vulgar = false;
                    }
                    if (i == 4) {
                        boolean_abuse = false;
                    }
                    if (i == 5) {
                        boolean_other = false;
                    }
                }
            }
        });
    }
}
