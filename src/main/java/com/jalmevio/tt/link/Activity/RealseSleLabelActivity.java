/*
 * Shows the labels under the node named by the rootNodeId extra and returns the one the user taps.
 * onCreate reads the stored user id, nickname and token, then requests the labels. The reply is
 * parsed into getThirdLabelBean, and a Handler message tells the main thread to do one of two
 * things. It either adds one TextView per label to the FlowView or shows the server's error text.
 * Tapping a label finishes the screen with result code 30 and the label text in the "str" extra.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.GetThirdLabelBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.FlowView;

import java.util.HashMap;
import java.util.Map;

public class RealseSleLabelActivity extends BaseActivity {
    private RelativeLayout back_sel_tabel;
    private FlowView flowview_sel_tabel;
    private String rootNodeId;
    private LayoutInflater inflater;
    private GetThirdLabelBean getThirdLabelBean;
    private LinearLayout activity_realse_sle_label;
    private String id;
    private String nickname;
    private String token;


    /**
     * Tells lint that onCreate needs API 21 or later. It does not stop the code from running on
     * older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realse_sle_label);
        activity_realse_sle_label = findViewById(R.id.activity_realse_sle_label);
        HelperUtils.getStatusHeight(this,activity_realse_sle_label);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        // The myToken value saved at login, not the user token, goes into the request sign.
        token = SharedUtil.getString("myToken");
        inflater = LayoutInflater.from(RealseSleLabelActivity.this);
        // Sent in the request exactly as received. If the caller passed no extra, this is null.
        rootNodeId = getIntent().getStringExtra("rootNodeId");
        initView();
        LisTener();
        GetFristLabel();


    }

    private void initView() {
        back_sel_tabel = findViewById(R.id.back_sel_tabel);
        flowview_sel_tabel = findViewById(R.id.flowview_sel_tabel);

    }

    private void LisTener() {
        back_sel_tabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void AddFlowView() {

        // Called only when the list is non-empty. Each pass inflates a new label view and adds it
        // to the FlowView.
        for (int i = 0; i < getThirdLabelBean.getLabels().size(); i++) {
            // attachToRoot is false, so the FlowView's layout params apply but addView below does
            // the attaching.
            final View view = inflater.inflate(R.layout.textview_select_tabel, flowview_sel_tabel, false);
            final TextView textView = view.findViewById(R.id.gridview_layout);
            textView.setText(getThirdLabelBean.getLabels().get(i).getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    // Takes the text from the tapped view, so the listener needs neither the bean
                    // nor the loop index.
                    String str = textView.getText().toString();
                    data.putExtra("str", str);
                    // The caller receives result code 30 and the label name under "str".
                    setResult(30, data);
                    RealseSleLabelActivity.this.finish();

                }

            });
            flowview_sel_tabel.addView(view);
        }
    }


    private void GetFristLabel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("rootNodeId", rootNodeId);
        // Unlike the login and register requests, this sign appends the stored token to Appkey and
        // Secret, so it differs per user.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Log.e("AAAA", "rootNodeId" + rootNodeId);
        Xutils.getInstance().post(LinkAppUrl.ThirdLabelsUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAAA", "标签是 ：" + result);
                getThirdLabelBean = gson.fromJson(result, GetThirdLabelBean.class);
                // A code of exactly 0 posts nothing, so the screen stays empty and shows no
                // message.
                if (getThirdLabelBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (getThirdLabelBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // An empty label list is accepted silently and adds no views.
                    if (getThirdLabelBean.getLabels().size() > 0) {
                        AddFlowView();
                    }


                    break;
                case 2:
                    ToastUtil.showShort(RealseSleLabelActivity.this, getThirdLabelBean.getResult());
                    break;

            }
            return false;
        }
    });


}
