/*
 * Binds text-only rows for the knowledge-news bean, filling the shared image0 layout with the
 * title and creation time. KnowAdapter registers it first among its delegates.
 */
package com.jalmevio.tt.link.Adapter;

import com.jalmevio.tt.link.Bean.KnowNewsBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class TxtDelagatee implements ItemViewDelegate<KnowNewsBean.KnowNewsesBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_news_image0;
    }

    /**
     * Only items with title number exactly 0 match. The three-picture delegate takes 3, so each
     * count goes to one layout.
     */
    @Override
    public boolean isForViewType(KnowNewsBean.KnowNewsesBean item, int position) {
        return item.getTitleNumber() == 0;
    }

    /**
     * The source field of the layout holds the creation time for this bean type.
     */
    @Override
    public void convert(ViewHolder holder, KnowNewsBean.KnowNewsesBean dataBean, int position) {

        holder.setText(R.id.content_news_image0, dataBean.getTitle());
        holder.setText(R.id.from_news_image0, dataBean.getCreateTime());
    }
}
