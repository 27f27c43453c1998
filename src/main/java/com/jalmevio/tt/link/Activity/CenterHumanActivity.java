/*
 * Lists the top-level labels for the current user and opens SelectLabelActivity for the tapped
 * one. GetFristLabel posts the user id and a signed token hash, and the reply is parsed into
 * firstLabelBean. handler then builds the list on the UI thread from that shared field. The
 * request runs from onCreate and again in every onResume, so both the first display and each
 * return to this screen reload the list.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.FristLabelAdapter;
import com.jalmevio.tt.link.Bean.FirstLabelBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.Map;

public class CenterHumanActivity extends BaseActivity {

    private RelativeLayout back_center_human;
    private String id, nickname, token;
    private FirstLabelBean firstLabelBean;
    private RecyclerView recycleview_center_human;
    private FristLabelAdapter adapter;
    private LinearLayout activity_center_human;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_human);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");

        activity_center_human = findViewById(R.id.activity_center_human);
        HelperUtils.getStatusHeight(this, activity_center_human);

        initView();
        Listener();
        GetFristLabel();
    }


    private void initView() {
        back_center_human = findViewById(R.id.back_center_human);
        recycleview_center_human = findViewById(R.id.recycleview_center_human);
    }

    private void Listener() {
        back_center_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取顶层标签
     */
    private void GetFristLabel() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of the app key, secret and token joined in that order; id and token
        // were read from SharedUtil in onCreate.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetRootNodeLabeltUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                firstLabelBean = gson.fromJson(result, FirstLabelBean.class);
                // A positive code posts message 1 and a negative one posts 2. handler has no case
                // for 2, and a code of zero posts nothing, so only a success changes the screen.
                if (firstLabelBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (firstLabelBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty label list leaves any adapter already set in place; a non-empty one
                    // gets a new layout manager and adapter on every reply, replacing the previous
                    // list.
                    if (firstLabelBean.getLabels().size() > 0) {
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(CenterHumanActivity.this);
                        recycleview_center_human.setLayoutManager(layoutmanager);
                        adapter = new FristLabelAdapter(CenterHumanActivity.this, R.layout.item_first_label, firstLabelBean.getLabels());
                        recycleview_center_human.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Intent intent = new Intent(CenterHumanActivity.this, SelectLabelActivity.class);
                                // The label id is passed as a string extra, and position indexes
                                // the same list that was given to the adapter.
                                intent.putExtra("labelId", firstLabelBean.getLabels().get(position).getId() + "");
                                startActivity(intent);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                                // Returning false leaves long presses unhandled.
                                return false;
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first showing sends the request twice; each
        // reply redraws the list.
        GetFristLabel();
    }
}
