/*
 * Binds identities to rows with an avatar and nickname for a selection window. The avatar is
 * loaded from LinkHostUrl joined with the relative head path, and the rows have no click handling.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.IdentityInfoBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class IdentityWindowAdapter extends CommonAdapter<IdentityInfoBean.UsersBean> {

    private Context context;
    public IdentityWindowAdapter(Context context, int layoutId, List<IdentityInfoBean.UsersBean> datas) {
        super(context, layoutId, datas);
        this.context=context;

    }

    @Override
    protected void convert(ViewHolder holder, IdentityInfoBean.UsersBean usersBean, int position) {

        ImageView icon=holder.getConvertView().findViewById(R.id.icon_item_identity_window);
        // The head path is relative, so the host and a slash are prepended.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+usersBean.getHeadUrl()).into(icon);
        holder.setText(R.id.name_item_identity_window,usersBean.getNickName());
    }
}
