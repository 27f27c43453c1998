/*
 * Shows a paged news list in a RecyclerView with pull-to-refresh and load-more. GetNews asks for
 * page 1 on creation and on refresh, and GetMoreNews asks for the page held in page and then
 * advances it. Both parse the reply with Gson in the network callback and post the result to
 * handler, which appends the rows to list and updates the adapter. reload ties each reply to the
 * page-1 load it follows, so replies sent before a refresh are dropped. Tapping a row opens
 * KnowWebActivity with that row's id and title.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalmevio.tt.link.Activity.KnowWebActivity;
import com.jalmevio.tt.link.Adapter.KnowAdapter;
import com.jalmevio.tt.link.Bean.KnowNewsBean;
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

/**
 * 获取新闻资讯
 * */
public class KnowFragment extends Fragment {

    private View view;
    private RecyclerView recycleview_know;
    /**
     * Backs the adapter directly; rows are only appended or cleared, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<KnowNewsBean.KnowNewsesBean> list = new ArrayList<>();
    private KnowAdapter adapter;
    private String id;
    private String token;
    /**
     * Last parsed reply, overwritten by both callbacks and by the handler; what is shown comes
     * from the message object, not from this field.
     */
    private KnowNewsBean knowNewsBean;
    private FrameLayout nodata_know;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page 1 always comes from GetNews, so load-more starts at 2.
     */
    private int page = 2;
    /** Counts the page-1 loads; a page asked for before the latest one is dropped. */
    private int reload;
    private LinearLayout bar_height_know;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_know, container, false);
        id = SharedUtil.getString ("id");
        token = SharedUtil.getString ("myToken");
        initView();

        // 设置顶部状态栏的高度
        HelperUtils.setsetLayoutParams(getActivity(),bar_height_know);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        recycleview_know.setLayoutManager(layoutmanager);
        adapter = new KnowAdapter(getActivity(),list);
        recycleview_know.setAdapter(adapter);
        setSmartRefresh();
        // Runs after the adapter exists because it sets the click listener on that adapter.
        Listener();
        GetNews();
        return view;
    }

    private void initView() {
        recycleview_know = view.findViewById(R.id.recycleview_know);
        nodata_know = view.findViewById(R.id.nodata_know);
        refreshLayout = view.findViewById(R.id.refreshLayout_know);
        bar_height_know = view.findViewById(R.id.bar_height_know);
    }

    private void Listener() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(),KnowWebActivity.class);
                // The row id is sent as a string under "urlid"; position indexes list, which the
                // adapter shows in order.
                intent.putExtra("urlid","" +list.get(position).getId());
                intent.putExtra("title",list.get(position).getTitle());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    // Smart刷新
    private void setSmartRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter( getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the list so the page-1 response replaces the old rows instead of being
                // added after them; the rows go at once, so a tap meanwhile finds none.
                list.clear();
                adapter.notifyDataSetChanged();
                // 重新从第一页加载，下一次加载更多从第二页开始
                page = 2;
                GetNews();
                // The header closes after 2 seconds whatever the request does, so the reply may
                // land before or after that.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                GetMoreNews();
                // The footer closes after 1 second, independent of when the next page arrives.
                refreshlayout.finishLoadMore(1000);
            }
        });
    }

    // 请求第一页新闻资讯
    private void GetNews() {
        Map<String,String> map = new HashMap<>();
        map.put("userId",id);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        map.put("pageNo","1");
        // Raising reload before sending gives every reply still in flight an older number. For
        // example, creation sets reload to 1, a load-more is sent with 1, and a refresh raises it
        // to 2; that page-2 reply then arrives carrying 1 and is dropped.
        final int sent = ++reload;
        Xutils.getInstance().post(LinkAppUrl.KnowNewsListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                knowNewsBean = gson.fromJson(result,KnowNewsBean.class);
                if (knowNewsBean != null) {
                    // The message carries its own response and load, so overlapping requests each
                    // show their own page.
                    handler.sendMessageDelayed(handler.obtainMessage(1, sent, 0, knowNewsBean),5);
                }else {
                    // A null parse posts what 2, which the handler has no case for, so nothing on
                    // screen changes.
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });
    }

    // 请求更多新闻资讯
    private void GetMoreNews() {
        Map<String,String> map = new HashMap<>();
        map.put("userId",id);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        map.put("pageNo",page+"");
        // Load-more does not raise the counter, so its reply belongs to the current list unless a
        // refresh follows before it arrives.
        final int sent = reload;
        Xutils.getInstance().post(LinkAppUrl.KnowNewsListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("的 加载分页的新闻资讯： ",result);
                Gson gson = new Gson();
                knowNewsBean = gson.fromJson(result,KnowNewsBean.class);
                if (knowNewsBean != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, sent, 0, knowNewsBean),5);
                }else {
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });
        // page advances as soon as the request is sent, not when it succeeds. Two quick load-mores
        // ask for pages 2 and 3, and their rows are appended in the order the replies arrive.
        page ++;
    }

    // 异步加载数据
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // a page asked for before a refresh belongs to the old list
                    if (msg.arg1 != reload) {
                        break;
                    }
                    knowNewsBean = (KnowNewsBean) msg.obj;
                    if (knowNewsBean != null) {
                        // Any non-null reply hides the empty view, even one without rows; nothing
                        // here makes it visible again.
                        nodata_know.setVisibility(View.GONE);
                        // A missing or empty row list leaves the current rows as they are.
                        if (knowNewsBean.getKnowNewses() != null && knowNewsBean.getKnowNewses().size() > 0) {
                            list.addAll(knowNewsBean.getKnowNewses());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter's static instance only while it still points at this fragment's
        // adapter, so one set by a newer view is kept.
        if (KnowAdapter.instance == adapter) KnowAdapter.instance = null;
    }
}
