/*
 * Loads the current user's chat groups from the server and lists them, and opens a RongIM group
 * conversation when a row is tapped. ObtainGroup posts the stored user id and a sign, then parses
 * the JSON reply with Gson in the response callback. It then sends message 1 to the handler, which
 * binds a new adapter or shows the empty frame. id and token are read in onCreateView before the
 * first fetch, and every later fetch, one per onResume, reuses those values.
 */
package com.jalmevio.tt.link.fragment;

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
import com.jalmevio.tt.link.Adapter.ObtainGroupAdapter;
import com.jalmevio.tt.link.Bean.ObtainGroupBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class GroupFragment extends Fragment {
    private RecyclerView rv_group;
    private FrameLayout nodata_group_fragment;
    private View view;
    private String id;
    private String token;
    private ObtainGroupBean obtainGroupBean;
    private ObtainGroupAdapter adapter;
    /**
     * Built with only a callback, so messages run on the looper of the thread that constructs the
     * fragment; message 1 reads the obtainGroupBean field set by the latest response.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // An empty group list only makes the no-data frame visible; rv_group keeps
                    // whatever adapter an earlier response set on it.
                    if (obtainGroupBean.getGroups().size()>0){
                        nodata_group_fragment.setVisibility(View.GONE);
                        // Layout manager and adapter are rebuilt on every successful response,
                        // because the fetch runs from both onCreateView and onResume. A tap reads
                        // the groups this adapter shows, whatever a later load brings.
                        final ObtainGroupBean shown = obtainGroupBean;
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
                        rv_group.setLayoutManager(layoutmanager);
                        adapter = new ObtainGroupAdapter(getActivity(), R.layout.item_obtain_group, obtainGroupBean.getGroups());
                        rv_group.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Log.e("AAA","我点击了"+shown.getGroups().get(position).getName());
                                // The group id is passed as a string built by appending an empty
                                // string, and the group name is passed as the conversation title.
                                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.GROUP, shown.getGroups().get(position).getId()+"", shown.getGroups().get(position).getName());
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                    }else {
                        nodata_group_fragment.setVisibility(View.VISIBLE);
                    }
                    break;

            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group, container, false);
        initView();
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        ObtainGroup();
        return view;
    }

    private void initView() {
        rv_group = view.findViewById(R.id.recycleview_group_fragment);
        nodata_group_fragment = view.findViewById(R.id.nodata_group_fragment);
    }

    private void ObtainGroup() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of LinkAppUrl.Appkey, LinkAppUrl.Secret and the token concatenated
        // in that order, recomputed on each call from the token field read in onCreateView.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.ObtainGroupUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                obtainGroupBean = gson.fromJson(result,ObtainGroupBean.class);
                // Only a positive code with a non-null group list reaches the handler as message
                // 1; a code of zero sends nothing, and the view keeps what it showed.
                if (obtainGroupBean.getCode()>0){
                    if (obtainGroupBean.getGroups()!=null){
                        handler.sendEmptyMessage(1);
                    }
                }else if (obtainGroupBean.getCode()<0){
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the first display of the fragment issues a second request
        // right after the one from onCreateView.
        ObtainGroup();
        super.onResume();
    }
}
