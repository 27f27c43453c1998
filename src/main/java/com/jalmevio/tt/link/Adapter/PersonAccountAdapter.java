/*
 * Binds account rebate entries, each row showing the paying user's avatar, nickname, time and the
 * amount credited. The avatar path comes from the nested user entity and is joined to the host
 * URL.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.GetRebateListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 个人账户的recyclerview Adapter
 */

public class PersonAccountAdapter extends CommonAdapter<GetRebateListBean.RebateEntitiesBean> {

    private Context context;

    public PersonAccountAdapter(Context context, int layoutId, List<GetRebateListBean.RebateEntitiesBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, GetRebateListBean.RebateEntitiesBean rebateEntitiesBean, int position) {
        View view = holder.getConvertView();
        ImageView icon = view.findViewById(R.id.icon_person_account);
        // The nested user entity must be non-null, since it supplies both the avatar path and the
        // nickname. The saved construction context is used for Glide.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl + "/" + rebateEntitiesBean.getUserEntity().getHeadUrl()).into(icon);
        holder.setText(R.id.name_person_account, rebateEntitiesBean.getUserEntity().getNickName());
        holder.setText(R.id.time_person_account, rebateEntitiesBean.getCreateTime());
        // The money string is wrapped as a gain, for example "12.50" becomes "+12.50元".
        holder.setText(R.id.money_person_account, "+" + rebateEntitiesBean.getMoneyStr() + "元");
    }


}
