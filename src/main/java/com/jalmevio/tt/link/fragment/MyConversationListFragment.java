/*
 * Shows the chat conversation list inside a child fragment and lets the user switch between a main
 * identity and its sub-identities through a drop-down popup. On creation it reads the stored id
 * and token, embeds the list, wires the header buttons and requests every identity of the user.
 * The network callbacks never touch views; they post handler messages instead: 1 fills the popup
 * and 3 applies a completed switch. Picking an identity logs out of RongIM and reconnects with
 * that identity's token. Once connected, it posts a switch request whose success stores the new
 * account, rebuilds the list, closes the popup and calls MainActivity.instance.addFragment().
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Activity.IdentityInfoActivity;
import com.jalmevio.tt.link.Activity.ToHumanActivity;
import com.jalmevio.tt.link.Adapter.IdentityWindowAdapter;
import com.jalmevio.tt.link.Bean.CutAccountBean;
import com.jalmevio.tt.link.Bean.IdentityInfoBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.RongHelper.RongCloudUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class MyConversationListFragment extends Fragment implements View.OnClickListener {


    private RelativeLayout setting_identity_pop;
    private RelativeLayout mian_idemtity_pop;
    private TextView name_mian;
    private ImageView icon_mian;
    /**
     * Parsed reply of the all-identities request; null until that reply arrives, so the popup's
     * identity clicks depend on it having loaded.
     */
    private IdentityInfoBean identityInfoBean;
    private View popview;
    /**
     * Recreated on every showPopupWindow call; handler case 3 dismisses whichever one is current.
     */
    private PopupWindow window;
    private RelativeLayout change_conlist;
    private RecyclerView rv_identity_pop;
    private IdentityWindowAdapter adapter; //主副身份切换
    private RelativeLayout to_contacts_list;
    private View view;
    /**
     * The id and token fields keep the values read in onCreateView; a switch writes new values to
     * SharedUtil but not to these fields, so later requests still sign with the first token.
     */
    private String id;
    private String token;
    private CutAccountBean cutAccountBean;
    private LinearLayout popupwindow_identity;

    public MyConversationListFragment() {
    }


    /**
     * Cached by initConversationList so every call hands back the same list fragment.
     */
    private ConversationListFragment mConversationFragment = null;
    private Fragment mConversationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        initView();
        // These must be read before getMyUserInfo, which sends them, and before any switch
        // request, which signs with token.
        id = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        setConversationList();
        Listener();
        getMyUserInfo();
        return view;
    }

    //会话列表
    private void setConversationList() {
        // After a switch this replaces the container with the same cached instance, not a fresh
        // one.
        mConversationList = initConversationList();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_conversation, mConversationList);
        transaction.commit();
    }

    private void Listener() {
        change_conlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });
        to_contacts_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ToHumanActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        change_conlist = view.findViewById(R.id.change_conlist);
        // The popup layout is inflated once here and reused by every PopupWindow built in
        // showPopupWindow, so its views keep the identity data bound by handler case 1.
        popview = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_identity, null);
        popview.setBackgroundColor(Color.GRAY);
        rv_identity_pop = popview.findViewById(R.id.rv_identity_pop);
        mian_idemtity_pop = popview.findViewById(R.id.mian_idemtity_pop);
        setting_identity_pop = popview.findViewById(R.id.setting_identity_pop);
        popupwindow_identity = popview.findViewById(R.id.popupwindow_identity);
        name_mian = popview.findViewById(R.id.name_mian_idemtity_pop);
        icon_mian = popview.findViewById(R.id.icon_mian_idemtity_pop);
        to_contacts_list = view.findViewById(R.id.to_contacts_list);
    }

    private Fragment initConversationList() {
        if (mConversationFragment == null) {
            ConversationListFragment listFragment = new ConversationListFragment();
            // The URI encodes display options: per the inline comments, "false" shows each
            // private, group and public-service conversation on its own, while "true" folds system
            // and discussion conversations into one aggregated entry.
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                    .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//系统
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "true")//讨论组
                    .build();
            listFragment.setUri(uri);
            mConversationFragment = listFragment;
            return listFragment;
        } else {
            return mConversationFragment;
        }
    }

    private void showPopupWindow() {
        mian_idemtity_pop.setOnClickListener(this);
        setting_identity_pop.setOnClickListener(this);
        // A transparent background with focusable and outside-touchable set lets a tap outside the
        // popup or the back key dismiss it; it drops below change_conlist shifted 10 and 3 pixels.
        window = new PopupWindow(getActivity());
        window.setContentView(popview);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAsDropDown(change_conlist, 10, 3);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Delivers the network results on the thread that created the fragment. 1 carries a loaded
     * identity list, 3 a successful switch; 2 and 4, posted on negative codes, reach the default
     * branch.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // the screen closed before the answer arrived
                    if (getActivity() == null) {
                        break;
                    }
                    // The main identity fills the popup header; its avatar URL is the host, a
                    // slash, then the relative head path, e.g. host + "/" + "img/a.png".
                    if (identityInfoBean.getUser() != null) {
                        Glide.with(getActivity()).load(LinkAppUrl.LinkHostUrl + "/" + identityInfoBean.getUser().getHeadUrl()).into(icon_mian);
                        name_mian.setText(identityInfoBean.getUser().getNickName());
                    }
                    // The sub-identity list is bound only when non-empty; each tap drops the
                    // current RongIM session and reconnects with that sub-identity's token.
                    if (identityInfoBean.getUsers().size() > 0) {
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
                        rv_identity_pop.setLayoutManager(layoutmanager);
                        adapter = new IdentityWindowAdapter(getActivity(), R.layout.item_identity_window, identityInfoBean.getUsers());
                        rv_identity_pop.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                RongIM.getInstance().logout();
                                connect(identityInfoBean.getUsers().get(position).getToken());
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                    }
                    break;
                }
                case 3: {
                    // Persists the switched-to account: "token" takes the user's own token and
                    // "myToken" the reply's top-level token, which getMyUserInfo reads on the next
                    // creation. The popup must exist here, which holds because a switch can only
                    // start from a click inside it.
                    if (cutAccountBean.getUser() != null) {
                        SharedUtil.putString("id", cutAccountBean.getUser().getId() + "");
                        SharedUtil.putString("token", cutAccountBean.getUser().getToken());
                        SharedUtil.putString("nickname", cutAccountBean.getUser().getNickName());
                        SharedUtil.putString("myToken", cutAccountBean.getToken());
                        setConversationList();
                        window.dismiss();
                        MainActivity.instance.addFragment();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the main identity follows the same logout-then-connect path as a
            // sub-identity, using the main user's token from identityInfoBean.
            case R.id.mian_idemtity_pop: {
                RongIM.getInstance().logout();
                connect(identityInfoBean.getUser().getToken());
                break;
            }
            case R.id.setting_identity_pop: {
                Intent intent = new Intent(getActivity(), IdentityInfoActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    private void getMyUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The signature is the MD5 of the app key, secret and user token concatenated in that
        // order; Change builds the same value.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.getAllUserUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取主副账号", result);
                Gson gson = new Gson();
                // A positive code posts message 1 and a negative one posts 2; a code of exactly
                // zero posts nothing. The 5 ms delay only queues handling onto the handler's
                // thread.
                identityInfoBean = gson.fromJson(result, IdentityInfoBean.class);
                if (identityInfoBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (identityInfoBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * Tells the server that userId is switching to cutUserId; only a positive reply code leads to
     * message 3, where the switch is stored locally.
     */
    private void Change(String userId, String cutUserId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("cutUserId", cutUserId);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.CutAccountUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("切换账号", result);
                Gson gson = new Gson();
                cutAccountBean = gson.fromJson(result, CutAccountBean.class);
                if (cutAccountBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                } else if (cutAccountBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }

    //连接融云  小号
    private void connect(String token) {
        // Connect-then-report order matters: the server switch request is sent only after the
        // RongCloud connection for the new token succeeds, passing the current stored id as userId
        // and the id returned by the connection as cutUserId.
        RongCloudUtils.getInstance().ConnectRongCloud(getActivity(), token, new RongCloudUtils.CallBack() {
            @Override
            public void onResponse(String id) {
                Log.e("登录子账号", "--成功 id是：   " + id);
                Change(MyConversationListFragment.this.id, id);
            }
        });
    }

}
