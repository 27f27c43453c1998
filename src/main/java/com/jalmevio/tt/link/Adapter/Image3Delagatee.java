/*
 * Fills a news row that carries three pictures. It shows the item's title and creation time and
 * loads its three image paths into three image views. The surrounding multi-type adapter picks
 * this delegate by calling isForViewType, so it only binds items whose title number is exactly 3.
 */
package com.jalmevio.tt.link.Adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.KnowNewsBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class Image3Delagatee implements ItemViewDelegate<KnowNewsBean.KnowNewsesBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image3;
    }

    /**
     * Items whose getTitleNumber() is 0 or any other value fall to the adapter's other delegates,
     * so only a count of exactly 3 uses this three-picture layout.
     */
    @Override
    public boolean isForViewType(KnowNewsBean.KnowNewsesBean item, int position) {
        return item.getTitleNumber() == 3;
    }

    @Override
    public void convert(ViewHolder holder, KnowNewsBean.KnowNewsesBean dataBean, int position) {
        holder.setText(R.id.content_news_image3, dataBean.getTitle());
        holder.setText(R.id.from_news_image3,dataBean.getCreateTime());
        // The three image views are looked up on the row's root view on each bind, because the
        // holder's setText helpers only cover text.
        View view = holder.getConvertView();
        ImageView icon1 = view.findViewById(R.id.icon1_news_image3);
        ImageView icon2 = view.findViewById(R.id.icon2_news_image3);
        ImageView icon3 = view.findViewById(R.id.icon3_news_image3);
        // Image paths are relative, so each is joined to LinkAppUrl.LinkHostUrl with a slash. The
        // context is the row's own screen.
        Glide.with(view.getContext()).load(LinkAppUrl.LinkHostUrl+"/"+dataBean.getTitleUrl0()).into(icon1);
        Glide.with(view.getContext()).load(LinkAppUrl.LinkHostUrl+"/"+dataBean.getTitleUrl1()).into(icon2);
        Glide.with(view.getContext()).load(LinkAppUrl.LinkHostUrl+"/"+dataBean.getTitleUrl2()).into(icon3);
    }
}
