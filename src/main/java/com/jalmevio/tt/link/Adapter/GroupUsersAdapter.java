/*
 * Feeds a grid of group members. getCount reserves one extra position after the members, and
 * getView fills a recycled item_group_users cell either as a member (nickname plus an avatar
 * loaded by Glide from LinkHostUrl + "/" + headUrl) or as the add cell. Because cells are
 * recycled, each branch resets what the other branch sets.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.GroupUsersBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;

import java.util.List;

/**
 * 群成员宫格: one cell per member (avatar and nickname) and a last "+" cell for adding members.
 * No click listener is set on the cells, so the GridView's OnItemClickListener gets the taps.
 */
public class GroupUsersAdapter extends BaseAdapter {

    private List<GroupUsersBean.UsersBean> listData;
    private LayoutInflater inflater;
    private Context context;

    public GroupUsersAdapter(Context context, List<GroupUsersBean.UsersBean> listData) {
        this.context = context;
        this.listData = listData;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Members plus the "+" cell.
     */
    @Override
    public int getCount() {
        // A null list counts as empty and gives only the add cell. With 3 members this returns 4:
        // positions 0–2 are members and position 3 is the add cell.
        return (listData == null ? 0 : listData.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add cell, so callers must check before casting.
        return position < getCount() - 1 ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_users, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon_group_users);
            holder.add = convertView.findViewById(R.id.add_group_users);
            holder.name = convertView.findViewById(R.id.name_group_users);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == getCount() - 1) {
            //添加成员
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.add.setVisibility(View.VISIBLE);
            holder.name.setText("添加");
        } else {
            GroupUsersBean.UsersBean usersBean = listData.get(position);
            // The add marker has to be hidden here because a recycled add cell left it visible.
            holder.add.setVisibility(View.GONE);
            holder.name.setText(usersBean.getNickName());
            Glide.with(context).load(LinkAppUrl.LinkHostUrl + "/" + usersBean.getHeadUrl()).into(holder.icon);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView icon;
        private TextView add;
        private TextView name;
    }
}
