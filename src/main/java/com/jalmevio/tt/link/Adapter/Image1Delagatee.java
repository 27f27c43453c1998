/*
 * Renders a knowledge news item whose title image count is 1 using the one-image news layout. The
 * creation time goes in the slot the news row uses for its source. The image path is joined to
 * LinkHostUrl.
 */
package com.jalmevio.tt.link.Adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.KnowNewsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class Image1Delagatee implements ItemViewDelegate<KnowNewsBean.KnowNewsesBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image1;
    }

    @Override
    public boolean isForViewType(KnowNewsBean.KnowNewsesBean item, int position) {
        // A title image count of exactly 1 selects this row.
        return item.getTitleNumber()==1;
    }

    @Override
    public void convert(ViewHolder holder, KnowNewsBean.KnowNewsesBean dataBean, int position) {
        holder.setText(R.id.content_news_image1,dataBean.getTitle());
        // The creation time is shown in the source field of the shared layout.
        holder.setText(R.id.from_news_image1,dataBean.getCreateTime());

        ImageView icon=holder.getConvertView().findViewById(R.id.icon1_news_image1);
        // Loads with the row's own screen. Unlike the news row, the path here is relative
        // to LinkHostUrl.
        Glide.with(icon.getContext()).load(LinkAppUrl.LinkHostUrl+"/"+dataBean.getTitleUrl0()).into(icon);

    }
}
