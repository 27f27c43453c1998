/*
 * Binds text-only news rows for the news-list bean type, showing the title and source. It claims
 * only items that carry no images.
 */
package com.jalmevio.tt.link.Adapter;

import com.jalmevio.tt.link.Bean.GetNewsLlistBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class TxtDelagate implements ItemViewDelegate<GetNewsLlistBean.NewesBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image0;
    }

    /**
     * Only items whose getImgNumber() is 0 are claimed. Items with images need other delegates in
     * the same adapter.
     */
    @Override
    public boolean isForViewType(GetNewsLlistBean.NewesBean item, int position) {
        return item.getImgNumber() == 0;
    }

    /**
     * The second text field shows the source, whereas the matching delegate for the other news
     * bean shows the creation time in the same place.
     */
    @Override
    public void convert(ViewHolder holder, GetNewsLlistBean.NewesBean dataBean, int position) {
        holder.setText(R.id.content_news_image0, dataBean.getTitle());
        holder.setText(R.id.from_news_image0, dataBean.getSource());
    }
}
