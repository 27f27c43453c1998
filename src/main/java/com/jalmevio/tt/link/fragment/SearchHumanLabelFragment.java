/*
 * Shows the communities from the result that SearchHumanActivity keeps in its static instance, and
 * shows nothing of its own fetching. onCreateView builds the list and adapter and fills them once
 * through Get. Get can be called again later, through the static instance field, to refresh after
 * a new search. The list is shared with the adapter, so Get changes it in place and then notifies
 * the adapter. Either the list or the empty-state frame is visible, never both.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalmevio.tt.link.Activity.HumanWebCommentActivity;
import com.jalmevio.tt.link.Activity.SearchHumanActivity;
import com.jalmevio.tt.link.Adapter.HumanSearchInflowAdapter;
import com.jalmevio.tt.link.Bean.SearchHumanBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果 "综合": the communities found by SearchHumanActivity's last search. A tap opens the
 * community's page.
 */
public class SearchHumanLabelFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroy only when it still points at this fragment, so
     * a newer fragment that has already replaced it is not wiped by an older one being destroyed.
     */
    public static SearchHumanLabelFragment instance = null;
    private RecyclerView recycleview_search_inflow;
    private View view;
    private HumanSearchInflowAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it must only be cleared and refilled,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<SearchHumanBean.CommunitiesBean> list = new ArrayList<>();
    private FrameLayout frame_gone_inflow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_human_inflow, container, false);
        // Published before Get runs, so a caller can reach the fragment as soon as its view
        // exists.
        instance = this;
        initView();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        recycleview_search_inflow.setLayoutManager(layoutmanager);
        adapter = new HumanSearchInflowAdapter(getActivity(), R.layout.item_human_hot, list);
        recycleview_search_inflow.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), HumanWebCommentActivity.class);
                // The id is turned into a String by appending "", because the next screen reads
                // "communityId" as a string extra.
                intent.putExtra("communityId", list.get(position).getId() + "");
                intent.putExtra("title", list.get(position).getTitle());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Must come after the adapter is created, because Get calls notifyDataSetChanged on it;
        // calling Get before onCreateView would throw a NullPointerException.
        Get();
        return view;
    }

    private void initView() {
        recycleview_search_inflow = view.findViewById(R.id.recycleview_search_inflow);
        frame_gone_inflow = view.findViewById(R.id.frame_gone_inflow);
    }

    /**
     * Rebuilds the list from the activity's current search result and picks what to show: with 3
     * communities the list is shown and the frame hidden; with none, or with no activity, result
     * or community list, the frame is shown instead.
     */
    public void Get() {
        // Clearing first means repeated calls replace the rows rather than add them again.
        list.clear();
        // No search has answered yet: show the empty state.
        if (SearchHumanActivity.instance != null && SearchHumanActivity.instance.searchHumanBean != null
                && SearchHumanActivity.instance.searchHumanBean.getCommunities() != null) {
            list.addAll(SearchHumanActivity.instance.searchHumanBean.getCommunities());
        }
        Log.e("AAA", "社区是  :" + list.size());
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            frame_gone_inflow.setVisibility(View.GONE);
            recycleview_search_inflow.setVisibility(View.VISIBLE);
        } else {
            frame_gone_inflow.setVisibility(View.VISIBLE);
            recycleview_search_inflow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
