/*
 * Lists friends, each row showing an avatar loaded with Glide and a nickname. The avatar's
 * relative path is joined to LinkAppUrl.LinkHostUrl. A public static field keeps the adapter built
 * last so other code can reach it.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.FriendListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UsersListAdapter extends CommonAdapter<FriendListBean.FriendsBean> {


    private Context context;
    public List list=new ArrayList();
    /**
     * Each construction overwrites this, so it refers to the newest adapter, and it holds its
     * context for as long as it stays set.
     */
    public static UsersListAdapter intance=null;
    public UsersListAdapter(Context context, int layoutId, List<FriendListBean.FriendsBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
        intance=this;
    }

    @Override
    protected void convert(ViewHolder holder, FriendListBean.FriendsBean friendsBean, int position) {
        View view = holder.getConvertView();
        ImageView icon = view.findViewById(R.id.icon_users_list);
        // The avatar uses the construction context, and the row's other text comes from the same
        // friend bean.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl + "/" + friendsBean.getHeadUrl()).into(icon);
        holder.setText(R.id.name_users_list, friendsBean.getNickName());
    }
}
