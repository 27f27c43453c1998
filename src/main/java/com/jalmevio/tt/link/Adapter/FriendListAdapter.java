/*
 * Shows a checkable friend list and collects the checked friends for the caller to read. Each row
 * shows an avatar and nickname. Toggling a checkbox adds the friend's id to list and the nickname
 * to name_list, or removes them, and records the row's position in map. Each bind restores the
 * checkbox from map, because views are recycled across positions.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.FriendListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends CommonAdapter<FriendListBean.FriendsBean>{
    /**
     * Set by the constructor, so it refers to the last adapter created.
     */
    public static FriendListAdapter intance=null;
    /**
     * Ids of checked friends, stored as strings in the order they were checked.
     */
    public List list=new ArrayList();
    /**
     * Nicknames of checked friends, kept alongside list.
     */
    public List name_list=new ArrayList();
    private Context context;
    /**
     * Marks checked rows by adapter position, not by friend id. If the data is reordered, the
     * checks stay with the positions.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    public FriendListAdapter(Context context, int layoutId, List<FriendListBean.FriendsBean> datas) {
        super(context, layoutId, datas);
        this.context=context;
        intance=this;
    }

    @Override
    protected void convert(ViewHolder holder, final FriendListBean.FriendsBean friendsBean, final int position) {
        View view=holder.getConvertView();
        ImageView icon=view.findViewById(R.id.icon_friend_list);
        CheckBox checkBox=view.findViewById(R.id.checkbox_friend_list);
        // The head path is relative, so it is joined to the host with a slash.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+friendsBean.getHeadUrl()).into(icon);
        Log.e("AAA",friendsBean.getNickName()+"");
        holder.setText(R.id.name_friend_list,friendsBean.getNickName());
        // The listener is attached before setChecked below, so restoring state on a recycled row
        // also runs it; a state that map already holds for this row is such a restore, not a tap.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == map.containsKey(position)) {
                    return;
                }
                if (isChecked){
                    list.add(""+friendsBean.getId());
                    name_list.add(friendsBean.getNickName());
                    Log.e("AAA","我添加了"+friendsBean.getId());
                    map.put(position,true);
                }else {
                    // Removes every entry equal to this id. Stepping i back after a removal
                    // rechecks the shifted slot: for ["5","5"], index 0 is removed, i returns to
                    // 0, and the second "5" is removed too.
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).equals(""+friendsBean.getId())){
                            list.remove(i--);
                            Log.e("AAA","我移除了"+friendsBean.getId());
                        }
                    }
                    // Nicknames are matched by text, not by id.
                    for (int i=0;i<name_list.size();i++){
                        if (name_list.get(i).equals(friendsBean.getNickName())){
                            name_list.remove(i);
                            Log.e("AAA","我移除了"+friendsBean.getNickName());
                        }
                        if (list.size()==0){
                        }
                    }
                    // Forgetting the position makes later binds of this row show it unchecked.
                    map.remove(position);
                }
            }
        });
        // Positions missing from map are set unchecked, which also clears a check left on a
        // recycled view by its previous row.
        if (map != null && map.containsKey(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
