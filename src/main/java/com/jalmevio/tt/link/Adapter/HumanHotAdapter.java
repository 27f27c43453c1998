/*
 * Binds each community to a row with its title, read count, address and title image. The image
 * path is relative to LinkHostUrl and joined with a slash.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.SomeHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HumanHotAdapter extends CommonAdapter<SomeHumanBean.CommunitiesBean>{

    private Context context;
    public HumanHotAdapter(Context context, int layoutId, List<SomeHumanBean.CommunitiesBean> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, SomeHumanBean.CommunitiesBean communitiesBean, int position) {

        ImageView imageView=holder.getConvertView().findViewById(R.id.icon_human_hot);
        holder.setText(R.id.title_human_hot,communitiesBean.getTitle());
        // Concatenating with an empty string turns the numeric read count into text for setText.
        holder.setText(R.id.number_human_hot,communitiesBean.getReadNumber()+"");
        holder.setText(R.id.area_human_hot,communitiesBean.getAddress());
        // The title image path is stored relative, so it is prefixed with the host and a slash.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+communitiesBean.getTitleImageUrl()).into(imageView);
    }
}
