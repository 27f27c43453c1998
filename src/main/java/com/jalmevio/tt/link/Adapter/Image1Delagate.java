/*
 * Renders a news item that has exactly one image as a row with title, source and that image. It
 * uses the context of the last FlowNewsAdapter built, so such an adapter must exist before any row
 * binds.
 */
package com.jalmevio.tt.link.Adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.GetNewsLlistBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class Image1Delagate implements ItemViewDelegate<GetNewsLlistBean.NewesBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image1;
    }

    @Override
    public boolean isForViewType(GetNewsLlistBean.NewesBean item, int position) {
        // Only an image count of exactly 1 selects this row.
        return item.getImgNumber()==1;
    }

    @Override
    public void convert(ViewHolder holder, GetNewsLlistBean.NewesBean dataBean, int position) {
        holder.setText(R.id.content_news_image1,dataBean.getTitle());
        holder.setText(R.id.from_news_image1,dataBean.getSource());

        ImageView icon=holder.getConvertView().findViewById(R.id.icon1_news_image1);
        // The image URL is used as given, with no host prefix.
        Glide.with(FlowNewsAdapter.instance.context).load(dataBean.getImgUrl1()).into(icon);

    }
}
