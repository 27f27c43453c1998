/*
 * Fetches the user's friend list from the server and shows it in a RecyclerView; tapping a friend
 * opens a private RongIM conversation. getUsers posts userId and an MD5 sign, and on a positive
 * reply code it posts message 1 to the handler. The handler then builds the list, or shows the
 * empty placeholder when the list is empty. getUsers runs from both onCreateView and onResume, so
 * each time the fragment is shown the list reloads.
 */
package com.jalmevio.tt.link.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.UsersListAdapter;
import com.jalmevio.tt.link.Bean.FriendListBean;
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

public class FriendFragment extends Fragment {
    private View view;
    private RecyclerView rv_friend;
    private FrameLayout nodata_friend_fragment;
    private String id;
    private String token;
    private FriendListBean friendListBean;
    private UsersListAdapter adapter;
    /**
     * Static reference to the fragment whose view was created most recently; onCreateView assigns
     * it.
     */
    public static FriendFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend, container, false);
        instance = this;
        initView();

        // Read before getUsers because the request uses both values.
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");

        getUsers();
        return view;
    }

    private void initView() {
        rv_friend = view.findViewById(R.id.recycleview_friend_fragment);
        nodata_friend_fragment = view.findViewById(R.id.nodata_friend_fragment);
    }


    private void getUsers() {

        Map map = new HashMap<>();
        map.put("userId", id);
        // Same sign form as the other requests: MD5 of Appkey + Secret + token.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetFriendListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // Overwritten by every reply; the handler reads whichever reply is stored when
                // message 1 is handled.
                friendListBean = gson.fromJson(result, FriendListBean.class);
                if (friendListBean.getCode() > 0) {
                    // A code of zero or below sends no message, so the screen keeps its previous
                    // state.
                    handler.sendEmptyMessageDelayed(1, 5);
                }
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With zero friends the placeholder becomes visible, and the list keeps any
                    // adapter it already had.
                    if (friendListBean.getFriends().size() > 0) {
                        nodata_friend_fragment.setVisibility(View.GONE);
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
                        rv_friend.setLayoutManager(layoutmanager);
                        // A new layout manager and adapter are built on every successful load,
                        // replacing the earlier ones. A tap reads the friends this adapter shows,
                        // whatever a later load brings.
                        final FriendListBean shown = friendListBean;
                        adapter = new UsersListAdapter(getActivity(), R.layout.item_users_list, friendListBean.getFriends());
                        rv_friend.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                // The conversation target id is the friend's numeric id as a
                                // string, and the title is the nickname. position indexes the list
                                // this adapter shows.
                                RongIM.getInstance().startConversation(getActivity(),
                                        Conversation.ConversationType.PRIVATE,
                                        shown.getFriends().get(position).getId() + "",
                                        shown.getFriends().get(position).getNickName());

                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                // Returning false leaves the long press unconsumed.
                                return false;
                            }
                        });
                    } else {
                        nodata_friend_fragment.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        // Runs right after onCreateView on first display, so two requests go out; each positive
        // reply rebuilds the list.
        getUsers();
        super.onResume();
    }
}
