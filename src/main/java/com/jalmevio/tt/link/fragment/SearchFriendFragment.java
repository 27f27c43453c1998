/*
 * Lists the users found by a search that SearchHumanActivity.instance has already completed,
 * swapping an empty-state frame for the list when results exist. The static instance lets other
 * code call Get() to refresh the shown results after a new search. Get() copies the users into the
 * list the adapter was built on, so the adapter must exist before the first call. Tapping a row
 * opens that user's detail screen.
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

import com.jalmevio.tt.link.Activity.SearchHumanActivity;
import com.jalmevio.tt.link.Activity.UsersDetailActivity;
import com.jalmevio.tt.link.Adapter.HumanSearchFriendAdapter;
import com.jalmevio.tt.link.Bean.SearchHumanBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroy only when it still points to this fragment, so
     * a newer fragment's reference is kept.
     */
    public static SearchFriendFragment instance = null;
    private RecyclerView recycleview_search_human;
    private View view;
    private HumanSearchFriendAdapter adapter;
    /**
     * Shared by reference with the adapter; Get changes it in place rather than replacing it so
     * the adapter sees the new rows.
     */
    private List<SearchHumanBean.UsersBean> list = new ArrayList<>();
    private FrameLayout frame_gone_human;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_human_label, container, false);
        instance = this;
        initView();
        Listener();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        recycleview_search_human.setLayoutManager(layoutmanager);
        adapter = new HumanSearchFriendAdapter(getActivity(), R.layout.item_human_friend, list);
        recycleview_search_human.setAdapter(adapter);
        // Runs after the adapter is attached, since Get notifies it; it needs
        // SearchHumanActivity.instance and its searchHumanBean to be set.
        Get();
        return view;
    }


    private void Listener() {
    }

    private void initView() {
        recycleview_search_human = view.findViewById(R.id.recycleview_search_human);
        frame_gone_human = view.findViewById(R.id.frame_gone_human);
    }
    public void Get() {
        Log.e("AAA", "wo zou l   :");
        list.clear();
        // E.g. three found users give a visible list of three rows; zero users show
        // frame_gone_human instead.
        list.addAll(SearchHumanActivity.instance.searchHumanBean.getUsers());
        if (list.size() > 0) {
            frame_gone_human.setVisibility(View.GONE);
            recycleview_search_human.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            Log.e("AAA", "标签是  :" + list.size());
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Intent intent = new Intent(getActivity(), UsersDetailActivity.class);
                    // The detail screen receives the target id as a string, e.g. id 42 becomes
                    // "42".
                    intent.putExtra("targetId",list.get(position).getId() + "");
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }else {
            frame_gone_human.setVisibility(View.VISIBLE);
            recycleview_search_human.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
