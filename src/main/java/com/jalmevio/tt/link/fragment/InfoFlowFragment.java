/*
 * Shows a paged news list for the label passed as the "key" argument, with pull-to-refresh and
 * load-more, and opens NewsWebActivity with the tapped item's url and title. GetNews asks for page
 * 1 and starts a new reload generation; GetMoreNews asks for the page held in page and advances
 * it. Both pass any non-null parsed response to the handler 5 ms later, tagged with the reload
 * value at send time. The handler appends it to the one list the adapter was built on, but only if
 * that tag is still current. frame_info_flow stays visible until a matching response is handled,
 * and onCreateView starts a frame animation on imageviewkkk.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalmevio.tt.link.Activity.NewsWebActivity;
import com.jalmevio.tt.link.Adapter.FlowNewsAdapter;
import com.jalmevio.tt.link.Bean.GetNewsLlistBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoFlowFragment extends Fragment {
    private RecyclerView recycleview_info_flow;
    private View view;
    private String labelName;
    private FlowNewsAdapter adapter;
    private List<GetNewsLlistBean.NewesBean> list = new ArrayList<>();
    private FrameLayout frame_info_flow;
    private String id;
    private String token;
    private RefreshLayout refreshLayout;
    private GetNewsLlistBean getNewsLlistBean;
    /**
     * Next page for load-more; it is 2 because onCreateView already loads page 1 through GetNews.
     */
    private int page = 2;
    /** Counts the page-1 loads; a page asked for before the latest one is dropped. */
    private int reload;
    private ImageView imageviewkkk;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // a page asked for before a refresh belongs to the old list
                    if (msg.arg1 != reload) {
                        break;
                    }
                    // The message carries its own response. The frame is hidden for any parsed
                    // response, even one with no news.
                    getNewsLlistBean = (GetNewsLlistBean) msg.obj;
                    if (getNewsLlistBean != null) {
                        frame_info_flow.setVisibility(View.GONE);
                        // An empty page adds nothing and leaves rows from earlier pages in place.
                        if (getNewsLlistBean.getNewes().size()>0){
                            list.addAll(getNewsLlistBean.getNewes());
                            adapter.notifyDataSetChanged();
                            // Set again on each matching response; it reads list at tap time, so a
                            // position maps onto the current rows.
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    Intent intent = new Intent(getActivity(),NewsWebActivity.class);
                                    intent.putExtra("url",list.get(position).getUrl());
                                    intent.putExtra("title",list.get(position).getTitle());
                                    startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_flow, container, false);
        initView();
        // The cast below needs flower_rotation to be an animation-list drawable; any other
        // drawable type makes the cast fail with ClassCastException.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
        // Requires arguments; getArguments() is null when none were set, and this line would
        // throw.
        labelName = getArguments().getString("key");
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        recycleview_info_flow.setLayoutManager(layoutmanager);
        adapter = new FlowNewsAdapter(getActivity(), list);
        recycleview_info_flow.setAdapter(adapter);
        // The adapter is already set on the list above, so replies to this first request find it
        // ready.
        GetNews(labelName);
        setSmartRefresh();
        return view;
    }

    private void setSmartRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // GetNews does not clear the list itself, so this clear keeps a refresh from
                // appending page 1 a second time. The rows go at once.
                list.clear();
                adapter.notifyDataSetChanged();
                // page 1 is reloaded here, so further loading continues at page 2
                page = 2;
                GetNews(labelName);
                // Closes the header after a fixed 2000 ms, whenever the page-1 reply comes.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // GetMoreNews advances page itself, so this listener does not touch it.
                GetMoreNews(labelName);
                refreshlayout.finishLoadMore(1000);
            }
        });
    }

    private void initView() {
        recycleview_info_flow = view.findViewById(R.id.recycleview_info_flow);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        frame_info_flow = view.findViewById(R.id.frame_info_flow);
        imageviewkkk = view.findViewById(R.id.imageviewkkk);
    }

    private void GetNews(final String labelName) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("labelName", labelName);
        map.put("pageNo", "1");
        // Pages are requested 10 items at a time, and GetMoreNews sends the same size.
        map.put("pageSize", "10");
        // Example: the call from onCreateView makes reload 1; a refresh makes it 2, so any reply
        // still tagged 1, whether from page 1 or a load-more, is dropped by the handler.
        final int sent = ++reload;
        Xutils.getInstance().post(LinkAppUrl.GetNewsListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e(labelName + "的 新闻是： ", result);
                Gson gson = new Gson();
                getNewsLlistBean = gson.fromJson(result, GetNewsLlistBean.class);
                // No response code is checked; any body Gson can parse goes to the handler as
                // message 1 after 5 ms. The bean travels in obj, so a later callback that
                // overwrites getNewsLlistBean does not change it.
                if (getNewsLlistBean != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, sent, 0, getNewsLlistBean), 5);
                }else {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    private void GetMoreNews(final String labelName) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("labelName", labelName);
        map.put("pageNo", page + "");
        map.put("pageSize", "10");
        // No increment here: a load-more belongs to the current reload generation, so it is
        // dropped only if a refresh starts before its reply is handled.
        final int sent = reload;
        Xutils.getInstance().post(LinkAppUrl.GetNewsListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                getNewsLlistBean = gson.fromJson(result, GetNewsLlistBean.class);
                if (getNewsLlistBean != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, sent, 0, getNewsLlistBean), 5);
                }else {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
        // Runs after post returns, and the map was already filled with the old value: with page 2,
        // page 2 is sent and page becomes 3, whether or not that reply arrives.
        page++;
    }
}
