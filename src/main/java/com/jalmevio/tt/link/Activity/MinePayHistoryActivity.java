/*
 * Shows the signed-in user's payment history as a paged list with pull-to-refresh and load-more,
 * plus a running total amount. onCreate reads the stored user id and token, starts the first
 * request, then wires the views and the refresh layout. getData loads the first page and GetMore
 * loads later pages from the same URL. Both parse the JSON with Gson and post the parsed bean to
 * the handler, which updates the total, appends rows to the shared list and toggles the no-data
 * view. The page counter ties refresh, load-more and the empty-state check together.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalmevio.tt.link.Adapter.PayHistoryAdapter;
import com.jalmevio.tt.link.Bean.GetPayHistoryBean;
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

public class MinePayHistoryActivity extends BaseActivity {

    private LinearLayout activity_mine_get_money;
    private RelativeLayout back_get_money;
    private SmartRefreshLayout refreshLayout_get_money;
    private RecyclerView recycleview_get_money;
    private FrameLayout nodata_get_money;
    /**
     * Read from SharedUtil in onCreate; id is sent as userId and token only feeds the MD5 sign,
     * while nickname is stored but not used here.
     */
    private String id,nickname,token;
    private PayHistoryAdapter adapter;
    private GetPayHistoryBean getPayHistoryBean;
    private TextView countmoney_get_money;
    /**
     * Next page number GetMore will request, because the first load sends no pageNo. It starts at
     * 2 and is reset to 2 on refresh, so the first load-more asks for pageNo=2, the second for 3,
     * and so on.
     */
    private int page=2;
    /**
     * The same list instance backs the adapter, so rows change only by mutating this list and
     * calling notifyDataSetChanged; it is cleared on refresh and appended to on every successful
     * response.
     */
    private List<GetPayHistoryBean.PayHistoriesBean>list=new ArrayList<>();
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_get_money);
        activity_mine_get_money=findViewById(R.id.activity_mine_get_money);
        HelperUtils.getStatusHeight(MinePayHistoryActivity.this,activity_mine_get_money);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        getData();
        initView();
        Listener();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recycleview_get_money.setLayoutManager(layoutmanager);
        // The adapter is handed the list itself, not a copy, which is why later addAll and clear
        // calls on list show up after notifyDataSetChanged.
        adapter = new PayHistoryAdapter(this, R.layout.item_pay_history, list);
        recycleview_get_money.setAdapter(adapter);
        setSmartRefresh();
    }

    private void initView() {

        back_get_money=findViewById(R.id.back_get_money);
        refreshLayout_get_money=findViewById(R.id.refreshLayout_get_money);
        recycleview_get_money=findViewById(R.id.recycleview_get_money);
        nodata_get_money=findViewById(R.id.nodata_get_money);
        countmoney_get_money=findViewById(R.id.countmoney_get_money);

    }

    private void Listener() {

        back_get_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setSmartRefresh(){
        //设置 Header 为 经典 样式
        refreshLayout_get_money.setRefreshHeader(new ClassicsHeader(this));
        //设置 Footer 为 弹跳小球 样式
        refreshLayout_get_money.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

// 刷新监听 onRefresh / onLoadmore
        refreshLayout_get_money.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared before reloading so the refreshed first page replaces the
                // old rows instead of being appended after them.
                list.clear();
                adapter.notifyDataSetChanged();
                // Resetting page makes the next load-more start again from pageNo=2 and re-enables
                // the empty-state check in the handler.
                page=2;
                getData();
                // The header animation is closed after a fixed 2000 ms, whether or not the
                // response has arrived by then.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout_get_money.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                GetMore();
                refreshlayout.finishLoadMore(1000);
            }
        });


    }

    /**
     * Built during activity construction, so it runs on the main looper; the network callbacks
     * post parsed beans here instead of touching views themselves.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Takes the bean from msg.obj, shadowing the field, so each message applies
                    // the response it was sent with, even if a later response has already
                    // overwritten the field.
                    GetPayHistoryBean getPayHistoryBean = (GetPayHistoryBean) msg.obj;
                    if (getPayHistoryBean!=null){
                        // The total comes from every response, first page or later, and is
                        // prefixed with the yuan sign and a space.
                        countmoney_get_money.setText("\u00A5 "+getPayHistoryBean.getCountMoney());

                        if (getPayHistoryBean.getPayHistories().size()>0){
                            nodata_get_money.setVisibility(View.GONE);
                            list.addAll(getPayHistoryBean.getPayHistories());
                            adapter.notifyDataSetChanged();
                            // The listener is set again on each non-empty page and reads list at
                            // click time, so a position always maps to the accumulated rows, and
                            // the record id is passed on as a string extra.
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    Intent intent=new Intent(MinePayHistoryActivity.this,MinePayHistoryDetailActivity.class);
                                    intent.putExtra("payid",""+list.get(position).getId());
                                    startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });

                        }else {
                            // An empty page shows the no-data view only while page is still 2.
                            // GetMore raises page right after sending, so an empty load-more
                            // response (page 3 or more) leaves the existing rows visible, while an
                            // empty first load or refresh shows the view.
                            if (page==2){
                                nodata_get_money.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }

            return false;
        }
    });

    //第一次和刷新时执行的方法
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of Appkey, Secret and token joined together, so it stays the same
        // for every request made with the same token.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));

        // No pageNo is sent here, so this request gets whatever page the server returns by
        // default; GetMore covers pages 2 onward.
        Xutils.getInstance().post(LinkAppUrl.PayHistoryListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取记录",result);

                Gson gson=new Gson();
                getPayHistoryBean=gson.fromJson(result, GetPayHistoryBean.class);
                // A positive code posts the bean as message 1 after 5 ms. A negative code posts an
                // empty message 2. A code of exactly 0 posts nothing.
                if (getPayHistoryBean.getCode()>0){
                    handler.sendMessageDelayed(handler.obtainMessage(1, getPayHistoryBean),5);
                }else if (getPayHistoryBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);

                }
            }
        });
    }

    //加载更多时执行的方法
    private void GetMore( ){
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        map.put("pageNo",page+"");

        Xutils.getInstance().post(LinkAppUrl.PayHistoryListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取记录",result);

                Gson gson=new Gson();
                getPayHistoryBean=gson.fromJson(result, GetPayHistoryBean.class);
                if (getPayHistoryBean.getCode()>0){
                    // Load-more results are posted with a 1000 ms delay instead of 5 ms, so new
                    // rows appear about when the 1000 ms footer animation ends.
                    handler.sendMessageDelayed(handler.obtainMessage(1, getPayHistoryBean),1000);
                }else if (getPayHistoryBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);

                }
            }
        });
        // page is raised as soon as the request is sent, not in the callback. For example, the
        // first call sends pageNo=2 and leaves page at 3 before any response, and a failed request
        // still moves on to the next page.
        page++;
    }


}
