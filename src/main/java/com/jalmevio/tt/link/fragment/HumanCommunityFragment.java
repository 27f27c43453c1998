/*
 * Shows a paged list of communities for the label and root node passed in the "key" and
 * "rootNodeId" arguments, with pull-to-refresh and load-more, and opens HumanWebCommentActivity
 * for a tapped row. GetMoreData posts one page; for page 1 it first empties the shared list and
 * bumps reload. A positive-code response reaches the handler 500 ms later, tagged with the reload
 * value from when it was sent. The handler appends it only if that value still matches. The
 * adapter is created once over the same list object, so every change goes through list and
 * notifyDataSetChanged.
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

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalmevio.tt.link.Activity.HumanWebCommentActivity;
import com.jalmevio.tt.link.Adapter.HumanHotRvAdapter;
import com.jalmevio.tt.link.Bean.SomeHumanBean;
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

public class HumanCommunityFragment extends Fragment {
    private RecyclerView recycleview_human_community;
    private View view;
    private String labelName;
    private String rootNodeId;
    private HumanHotRvAdapter adapter;
    private List<SomeHumanBean.CommunitiesBean> list = new ArrayList<>();
    private String id;
    private String token;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page for load-more to ask for; it starts at 2 because onCreateView already asks for
     * page 1.
     */
    private int page = 2;
    /** Counts the page-1 loads; a page asked for before the latest one is dropped. */
    private int reload;
    private SomeHumanBean someHumanBean;
    private FrameLayout nodata_human_community;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // a page asked for before a refresh belongs to the old list
                    if (msg.arg1 != reload) {
                        break;
                    }
                    someHumanBean = (SomeHumanBean) msg.obj;
                    if (someHumanBean != null) {
                        // Appends the response this message carries. Clearing for a reload happens
                        // when the page-1 request is sent, not here.
                        list.addAll(someHumanBean.getCommunities());
                        // The check is on the whole accumulated list, so an empty later page
                        // leaves earlier rows in place; only an empty list after a matching
                        // response swaps the refresh layout for the no-data frame.
                        if (list.size() > 0) {
                            nodata_human_community.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            // The listener is set again on each response and reads list at tap
                            // time, so a position maps onto the rows shown now.
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                        Intent intent = new Intent(getActivity(), HumanWebCommentActivity.class);
                                        // The id is passed as a string built by appending an empty
                                        // string.
                                        intent.putExtra("communityId",list.get(position).getId()+"");
                                        intent.putExtra("title",list.get(position).getTitle());
                                        startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                        }else {
                            nodata_human_community.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_human_community, container, false);
        // The fragment must be created with arguments; getArguments() is null without them and
        // this line would throw.
        labelName = getArguments().getString("key");
        rootNodeId = getArguments().getString("rootNodeId");
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        initView();
        Listener();
        // This request is sent before the adapter below exists; the handler only touches adapter
        // from a message sent at least 500 ms after the response, on its looper.
        GetMoreData(labelName, rootNodeId, "1");
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        recycleview_human_community.setLayoutManager(layoutmanager);
        adapter = new HumanHotRvAdapter(getActivity(), list);
        recycleview_human_community.setAdapter(adapter);
        setSmartRefresh();
        return view;
    }

    private void initView() {
        recycleview_human_community = view.findViewById(R.id.recycleview_human_community);
        refreshLayout = view.findViewById(R.id.refreshLayout_human_community);
        nodata_human_community = view.findViewById(R.id.nodata_human_community);
    }

    private void Listener() {

    }

    private void setSmartRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list.clear();
                adapter.notifyDataSetChanged();
                // page 1 is reloaded here, so further loading continues at page 2
                page = 2;
                GetMoreData(labelName, rootNodeId, "1");
                // Ends the header animation after a fixed 2000 ms, independent of when the page-1
                // response arrives.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Sends the current page, then advances it: with page 2 the request asks for page
                // 2 and page becomes 3, even if that response fails or is dropped.
                GetMoreData(labelName, rootNodeId, page + "");
                page++;
                // As with the refresh, the footer is closed after a fixed delay, here 1000 ms.
                refreshlayout.finishLoadMore(1000);
            }
        });
    }

    private void GetMoreData(String labelName, String rootNodeId, String pageNo) {
        if (pageNo.equals("1")) {
            list.clear();
            reload++;
        }
        // Example: the first page-1 load makes reload 1, and a later load-more carries 1 too; a
        // refresh raises it to 2, so a page-2 reply tagged 1 that lands afterwards is dropped by
        // the handler.
        final int sent = reload;
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("pageNo", pageNo);
        map.put("labelName", labelName);
        map.put("rootNodeId", rootNodeId);
        // The sign is the MD5 of LinkAppUrl.Appkey, LinkAppUrl.Secret and the stored token, in
        // that order.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetCommunityListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAAA", "点击后的result" + result);

                someHumanBean = gson.fromJson(result, SomeHumanBean.class);
                // an empty body parses to null
                if (someHumanBean == null) {
                    return;
                }
                // A code of zero sends no message, so the handler never sees this response.
                if (someHumanBean.getCode() > 0) {
                    // The parsed bean travels in obj and the send-time reload value in arg1, so
                    // the handler uses this response even if another callback overwrites
                    // someHumanBean before the message runs.
                    handler.sendMessageDelayed(handler.obtainMessage(1, sent, 0, someHumanBean), 500);
                } else if (someHumanBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }
        });
    }
}
