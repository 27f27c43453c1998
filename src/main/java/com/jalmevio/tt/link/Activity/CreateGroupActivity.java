/*
 * Lets the user pick friends and either create a new group from them or add them to an existing
 * group, depending on the "type" extra ("1" creates, "2" adds). onCreate reads the stored user id,
 * nickname and token, then getUsers fetches the friend list. The create button reads the
 * selections that FriendListAdapter keeps in its static lists and calls CreateGroup or
 * AddGroupUser. Every network callback only stores its parsed bean in a field and posts a numbered
 * message to handler after 500 ms; handler reads that field back to update the screen, so each
 * bean must be set before its message is handled. A successful create goes on to getGroup, which
 * saves the group locally and opens its chat.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.FriendListAdapter;
import com.jalmevio.tt.link.Bean.FriendListBean;
import com.jalmevio.tt.link.Bean.GetGroupBean;
import com.jalmevio.tt.link.Bean.GroupAddBean;
import com.jalmevio.tt.link.Bean.GroupBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.db.DBManager;
import com.jalmevio.tt.link.db.PersonBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupActivity extends BaseActivity {

    /**
     * Set in onCreate so other screens can reach the running instance; nothing here clears it.
     */
    public static CreateGroupActivity instance=null;

    private RelativeLayout back_group;
    private TextView title_create_group, name;
    public RelativeLayout create_btn;
    private LinearLayout activity_group;
    private FrameLayout nodata_ceate_group;
    private RecyclerView recycleview_create_group;
    private FriendListAdapter adapter;
    private GroupBean groupBean;
    private GroupAddBean groupAddBean;
    private FriendListBean friendListBean;
    /**
     * id, nickname and token come from SharedUtil; type and nametxt come from the intent; targetId
     * and title are read only when type is "2".
     */
    private String id, nickname, token, type, nametxt, title, targetId;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        instance=this;
        activity_group = findViewById(R.id.activity_group);
        // initView must run before the title text is set below, and id and token must be loaded
        // before getUsers, because every request uses them.
        HelperUtils.getStatusHeight(this, activity_group);
        initView();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        type = getIntent().getStringExtra("type");
        nametxt = getIntent().getStringExtra("nametxt");

        title_create_group.setText(nametxt);

        // targetId and title are used only by AddGroupUser and by handler case 5, so they are read
        // only for the add flow.
        if (type.equals("2")) {
            targetId = getIntent().getStringExtra("targetId");
            title = getIntent().getStringExtra("title");
        }
        getUsers();
        OnClickListener();

        Listener(back_group, 1);

    }

    /**
     * Only i == 1 has an action, which closes the screen; any other value leaves the click with no
     * effect.
     */
    private void Listener(View view, final int i) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == 1) {
                    finish();
                }
            }
        });
    }

    //    初始化
    private void initView() {
        create_btn = findViewById(R.id.group_create);
        title_create_group = findViewById(R.id.title_create_group);
        back_group = findViewById(R.id.back_group);
        recycleview_create_group = findViewById(R.id.recycleview_create_group);
        nodata_ceate_group = findViewById(R.id.nodata_ceate_group);
    }

    //点击事件
    private void OnClickListener() {

        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //选中的列表信息
                if (adapter == null) return;
                // adapter is built only in handler case 1 when there is at least one friend, so a
                // click before the list has loaded does nothing.
                if (friendListBean.getFriends().size() != 0) {
                    // ids and nicknames come from FriendListAdapter's static instance; an empty
                    // string from ListToString means nothing is selected.
                    String userIds = ListToString(FriendListAdapter.intance.list);
                    String userNickNames = ListToString(FriendListAdapter.intance.name_list);

                    if (!TextUtils.isEmpty(userIds) && !TextUtils.isEmpty(userNickNames)) {
                        if (type.equals("1")) {
                            String userNickNameStr = ListToStr(FriendListAdapter.intance.name_list);
                            Log.e("AAA", "人的id是 :" + userIds);
                            // The group name is the nicknames joined with "、", minus the trailing
                            // separator: ["A","B"] gives "A、B、", which becomes "A、B". userIds
                            // keeps its trailing comma, e.g. "3,7,".
                            CreateGroup(userIds, userNickNameStr.substring(0, userNickNameStr.length() - 1));
                        }
                        if (type.equals("2")) {
                            // For adding, nicknames are joined with commas by ListToString, so
                            // they keep a trailing comma, e.g. "A,B,".
                            AddGroupUser(userIds, userNickNames);
                        }
                    } else {
                        ToastUtil.showShort(CreateGroupActivity.this, "请选择好友");
                    }
                }

            }
        });
    }

    //    创建群组
    private void CreateGroup(String userIds, String userNickNames) {
        Map<String, String> map = new HashMap<>();
        map.put("groupName", userNickNames);
        map.put("userId", id);
        map.put("userIds", userIds);//群组成员Id(号分割)
        // The same sign is sent with every request: the MD5 of Appkey, Secret and the user's token
        // joined together.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.CreateGroupUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("建群", result);
                Gson gson = new Gson();
                groupBean = gson.fromJson(result, GroupBean.class);
                // A positive code leads to message 3 and a negative one to message 4; a code of 0
                // posts nothing, so the screen does not react.
                if (groupBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 500);
                }
                if (groupBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 500);
                }
            }
        });

    }

    //    添加群成员
    private void AddGroupUser(String userIds, String userNickNames) {
        Map<String, String> map = new HashMap<>();
        map.put("userIds", userIds);// 用户Id（多个id用,分隔）
        // targetId and title were read in onCreate only for type "2", the only path that calls
        // this method.
        map.put("groupId", targetId);
        map.put("groupName", title);
        map.put("userId", id);
        map.put("nickName", nickname);
        map.put("userNickNames", userNickNames);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GroupUserAddUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("添加群成员", result);
                Gson gson = new Gson();
                groupAddBean = gson.fromJson(result, GroupAddBean.class);
                // Message 5 handles success and message 6 handles failure; a code of 0 is ignored
                // here too.
                if (groupAddBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 500);
                }
                if (groupAddBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 500);
                }
            }
        });
    }

    //    获取好友列表
    private void getUsers() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetFriendListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取好友", result);
                Gson gson = new Gson();
                friendListBean = gson.fromJson(result, FriendListBean.class);
                // A non-positive code posts nothing, so the list stays empty and adapter stays
                // null, which leaves the create button with no effect.
                if (friendListBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });
    }

    //获取单个群组刷新列表
    private void getGroup(String group_id) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", group_id);
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetGroupUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("单个", result);
//                下面为了及时获取到群的信息并添加到本地的数据库里面
                GetGroupBean getGroupBean = gson.fromJson(result, GetGroupBean.class);
                if (getGroupBean.getCode() > 0) {
                    DBManager dbManager = new DBManager(CreateGroupActivity.this);
                    // Writes the group's id, name and image URL to the local database before the
                    // chat opens.
                    dbManager.addGroup(new PersonBean(getGroupBean.getGroup().getId(), getGroupBean.getGroup().getName(), getGroupBean.getGroup().getImageUrl()));
                    // The conversation id and name come from the create response in groupBean, not
                    // from this response; finish follows so that Back does not return to the
                    // picker.
                    RongIM.getInstance().startConversation(CreateGroupActivity.this, Conversation.ConversationType.GROUP, groupBean.getGroups().getId() + "", groupBean.getGroups().getName());
                    finish();

                }
                if (getGroupBean.getCode() < 0) {

                }

            }
        });
    }

    /**
     * Built with the Callback-only constructor, so it runs on the looper of the thread that
     * creates the activity, where view updates are allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the list, or the empty-state layout when the server returned no
                    // friends.
                    if (friendListBean.getFriends().size() > 0) {
                        nodata_ceate_group.setVisibility(View.GONE);
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(CreateGroupActivity.this);
                        recycleview_create_group.setLayoutManager(layoutmanager);
                        adapter = new FriendListAdapter(CreateGroupActivity.this, R.layout.item_friends_list, friendListBean.getFriends());
                        recycleview_create_group.setAdapter(adapter);
                    } else {
                        nodata_ceate_group.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // A successful create with no group object does nothing further, and the
                    // screen stays open.
                    if(groupBean.getGroups() != null){
                        getGroup(groupBean.getGroups().getId() + "");
                    }
                    break;
                case 4:
                    ToastUtil.showShort(CreateGroupActivity.this, groupBean.getResult());
                    break;
                case 5:
                    Intent intent = new Intent(CreateGroupActivity.this, GroupInfoActivity.class);
                    intent.putExtra("targetId", targetId);
                    intent.putExtra("title", title);
                    intent.putExtra("type", "GROUP");
                    // The new GroupInfoActivity is started before the old one in
                    // GroupInfoActivity.instance is finished, so the group info reopens with the
                    // new members; this screen then closes.
                    startActivity(intent);
                    GroupInfoActivity.instance.finish();
                    finish();
                    break;
                case 6:
                    ToastUtil.showShort(CreateGroupActivity.this, groupAddBean.getResult());
                    break;
            }
            return false;
        }
    });


    /**
     * list转String
     */
    public static String ListToString(List list) {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                /**
                 * 判断list集合中获取的每一项数据为空的时候，跳出本次循环
                 */
                if (list.get(i) == null || list.get(i) == "") {
                    continue;
                }
                /**
                 * 判断当前list集合中的每一项是否为list，如果是，则继续递归调用
                 */
                if (list.get(i) instanceof List) {
                    sb.append(ListToString((List) list.get(i)));
                    sb.append(",");
                } else {
                    sb.append(list.get(i));
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Same as ListToString but puts "、" after each item; nested lists still go through
     * ListToString, so their inner items are joined with commas.
     */
    public static String ListToStr(List list) {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                /**
                 * 判断list集合中获取的每一项数据为空的时候，跳出本次循环
                 */
                if (list.get(i) == null || list.get(i) == "") {
                    continue;
                }
                /**
                 * 判断当前list集合中的每一项是否为list，如果是，则继续递归调用
                 */
                if (list.get(i) instanceof List) {
                    sb.append(ListToString((List) list.get(i)));
                    sb.append("、");
                } else {
                    sb.append(list.get(i));
                    sb.append("、");
                }
            }
        }
        return sb.toString();
    }
}
