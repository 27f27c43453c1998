/*
 * Lists a user's identities with avatar and nickname. Each row's update button opens
 * UpdateIdentityInfoActivity, prefilled with that identity's fields as string extras.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Activity.UpdateIdentityInfoActivity;
import com.jalmevio.tt.link.Bean.IdentityInfoBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class IdentityInfoAdapter extends CommonAdapter<IdentityInfoBean.UsersBean> {

    private Context context;
    public IdentityInfoAdapter(Context context, int layoutId, List<IdentityInfoBean.UsersBean> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, final IdentityInfoBean.UsersBean usersBean, int position) {

        ImageView icon=holder.getConvertView().findViewById(R.id.icon_item_identity_info);
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+usersBean.getHeadUrl()).into(icon);
        holder.setText(R.id.name_item_identity_info,usersBean.getNickName());
        // Tapping only the update view, not the whole row, opens the editor for this identity.
        holder.setOnClickListener(R.id.update_item_identity_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, UpdateIdentityInfoActivity.class);
                // The numeric id is passed as a string under "currentid".
                intent.putExtra("currentid",""+usersBean.getId());
                intent.putExtra("NickName",usersBean.getNickName());
                // Sends the full image URL, host included, rather than the relative path held by
                // the bean.
                intent.putExtra("HeadUrl",LinkAppUrl.LinkHostUrl+"/"+usersBean.getHeadUrl());
                intent.putExtra("link",usersBean.getAccount());
                // Sex is sent as text, so the receiver reads a string extra.
                intent.putExtra("sex",""+usersBean.getSex());
                context.startActivity(intent);
            }
        });
    }
}
