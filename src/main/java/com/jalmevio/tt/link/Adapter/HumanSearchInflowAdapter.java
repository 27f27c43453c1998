/*
 * Binds communities found by search to rows with a title and title image. It uses the same view
 * ids as the hot community rows, and no read count or address is shown.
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

public class HumanSearchInflowAdapter extends CommonAdapter<SearchHumanBean.CommunitiesBean>{

    private Context context;
    public HumanSearchInflowAdapter(Context context, int layoutId, List<SearchHumanBean.CommunitiesBean> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, SearchHumanBean.CommunitiesBean communitiesBean, int position) {


        // These ids match the hot-community layout, so the layout given to this adapter must
        // contain them.
        ImageView imageView=holder.getConvertView().findViewById(R.id.icon_human_hot);
        holder.setText(R.id.title_human_hot,communitiesBean.getTitle());
        // The image path is relative to LinkHostUrl.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+communitiesBean.getTitleImageUrl()).into(imageView);

    }
}
