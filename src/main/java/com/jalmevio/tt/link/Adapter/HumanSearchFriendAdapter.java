/*
 * Binds searched users to rows with a nickname and an avatar, loading the avatar from LinkHostUrl
 * joined with the user's relative head path.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.SearchHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HumanSearchFriendAdapter extends CommonAdapter<SearchHumanBean.UsersBean>{

    private Context context;
    public HumanSearchFriendAdapter(Context context, int layoutId, List<SearchHumanBean.UsersBean> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, SearchHumanBean.UsersBean usersBean, int position) {

        ImageView imageView=holder.getConvertView().findViewById(R.id.icon_human_friend);
        holder.setText(R.id.name_human_friend,usersBean.getNickName());
        // The head path is relative, so the host and a slash are prepended.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+usersBean.getHeadUrl()).into(imageView);

    }
}
