/*
 * Renders a news item with exactly three images as a row with title, source and three images. The
 * images load with the context of the last FlowNewsAdapter built, using the item's URLs as given.
 */
package com.jalmevio.tt.link.Adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.GetNewsLlistBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class Image3Delagate implements ItemViewDelegate<GetNewsLlistBean.NewesBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image3;
    }

    @Override
    public boolean isForViewType(GetNewsLlistBean.NewesBean item, int position) {
        // Only an image count of exactly 3 selects this row.
        return item.getImgNumber()==3;
    }

    @Override
    public void convert(ViewHolder holder, GetNewsLlistBean.NewesBean dataBean, int position) {
        holder.setText(R.id.content_news_image3,dataBean.getTitle());
        holder.setText(R.id.from_news_image3,dataBean.getSource());
        View view=holder.getConvertView();
        ImageView icon1=view.findViewById(R.id.icon1_news_image3);
        ImageView icon2=view.findViewById(R.id.icon2_news_image3);
        ImageView icon3=view.findViewById(R.id.icon3_news_image3);
        // Each URL goes straight to Glide with no host prefix, and each image view is filled from
        // its own URL.
        Glide.with(FlowNewsAdapter.instance.context).load(dataBean.getImgUrl1()).into(icon1);
        Glide.with(FlowNewsAdapter.instance.context).load(dataBean.getImgUrl2()).into(icon2);
        Glide.with(FlowNewsAdapter.instance.context).load(dataBean.getImgUrl3()).into(icon3);
    }
}
