/*
 * Shows the user's account balance and a list of rebate records, with a button that opens the
 * share-friend screen. onCreate reads the stored id and token, looks up the views, attaches the
 * adapter to the shared list and only then starts the single request. The callback parses the JSON
 * into a field and posts a message code to the handler. The handler sets the balance text and
 * either appends the rebate entries or shows the no-data view. There is no refresh or paging, so
 * the list is filled once per screen.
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.PersonAccountAdapter;
import com.jalmevio.tt.link.Bean.GetRebateListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinePersonAccountActivity extends BaseActivity {

    private LinearLayout activity_mine_person_account;
    private RelativeLayout back_person_account;
    private TextView money_person_account, cash_person_account, share_person_account;
    private RecyclerView recycleview_person_account;
    private FrameLayout nodata_person_account;
    /**
     * id is sent as userId and token only goes into the MD5 sign; nickname is stored but not used.
     */
    private String id, nickname, token;
    private GetRebateListBean getRebateListBean;
    /**
     * Backs the adapter directly; it is only ever appended to, so each successful response adds
     * its entries after any already shown.
     */
    private List<GetRebateListBean.RebateEntitiesBean> list = new ArrayList<>();
    private PersonAccountAdapter adapter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_person_account);
        activity_mine_person_account = findViewById(R.id.activity_mine_person_account);
        HelperUtils.getStatusHeight(MinePersonAccountActivity.this, activity_mine_person_account);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");

        initView();
        Listener();

        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recycleview_person_account.setLayoutManager(layoutmanager);
        // The adapter wraps this same list instance, which is why the handler can add entries with
        // addAll and then call notifyDataSetChanged.
        adapter = new PersonAccountAdapter(this, R.layout.item_person_account, list);
        recycleview_person_account.setAdapter(adapter);

        // The request starts after the views and adapter exist, so the handler always finds them
        // set when the response is applied.
        getData();
    }

    private void initView() {

        back_person_account = findViewById(R.id.back_person_account);
        money_person_account = findViewById(R.id.money_person_account);
        cash_person_account = findViewById(R.id.cash_person_account);
        share_person_account = findViewById(R.id.share_person_account);
        recycleview_person_account = findViewById(R.id.recycleview_person_account);
        nodata_person_account = findViewById(R.id.nodata_person_account);
    }

    private void Listener() {

        back_person_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cash_person_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击余额提现
            }
        });
        share_person_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share-friend screen with no extras.
                Intent intent = new Intent(MinePersonAccountActivity.this, MineShareFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Created during construction on the main looper, so the view updates triggered by the network
     * callback run on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (getRebateListBean != null) {

                        // The balance is the user entity's return-money string with the yuan sign
                        // and no space.
                        money_person_account.setText("\u00A5" + getRebateListBean.getUserEntity().getReturnMoneyStr());

                        // With at least one entry the no-data view is hidden and the rows are
                        // appended; an empty list shows the no-data view, and the balance is still
                        // set.
                        if (getRebateListBean.getRebateEntities().size() > 0) {

                            nodata_person_account.setVisibility(View.GONE);

                            list.addAll(getRebateListBean.getRebateEntities());
                            adapter.notifyDataSetChanged();
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });

                        } else {
                            nodata_person_account.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    break;
            }
            return false;
        }
    });

    private void getData() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of Appkey, Secret and token, computed the same way as on the
        // payment-history screens.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));

        Xutils.getInstance().post(LinkAppUrl.GetRebateListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取记录", result);

                Gson gson = new Gson();
                getRebateListBean = gson.fromJson(result, GetRebateListBean.class);
                // A positive code posts message 1 and a negative code posts message 2; a code of 0
                // posts nothing.
                if (getRebateListBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (getRebateListBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);

                }
            }
        });
    }
}
