/*
 * Lays out communities in a RecyclerView with two row types chosen by content image count. A count
 * of 0 uses a text-only layout, and any positive count uses a layout with the title image. Both
 * rows show title, read count and address. The delegates are inner classes, so the image row uses
 * this adapter's context.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.SomeHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HumanHotRvAdapter extends MultiItemTypeAdapter<SomeHumanBean.CommunitiesBean> {

    public Context context;
    /**
     * Set to the most recently constructed adapter.
     */
    public static HumanHotRvAdapter instance=null;
    public HumanHotRvAdapter(Context context, List<SomeHumanBean.CommunitiesBean> datas) {
        super(context, datas);
        this.context=context;
        instance=this;

        // Inside this class these names refer to the inner delegates below, not to the
        // package-level news delegates of the same names.
        addItemViewDelegate(new TxtDelagate());
        addItemViewDelegate(new Image1Delagate());
    }


    /**
     * Inner, non-static class, bound to the enclosing adapter instance.
     */
    class TxtDelagate implements ItemViewDelegate<SomeHumanBean.CommunitiesBean> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_human_hot_0;
        }

        @Override
        public boolean isForViewType(SomeHumanBean.CommunitiesBean item, int position) {
            // Exactly 0 images selects this row; a negative count matches neither delegate.
            return item.getContentImageNumber()==0;
        }

        @Override
        public void convert(ViewHolder holder, SomeHumanBean.CommunitiesBean dataBean, int position) {

            holder.setText(R.id.title_human_hot,dataBean.getTitle());
            holder.setText(R.id.number_human_hot,dataBean.getReadNumber()+"");
            holder.setText(R.id.area_human_hot,dataBean.getAddress());
        }
    }
    /**
     * Inner so that context below resolves to the enclosing adapter's field.
     */
    class Image1Delagate implements ItemViewDelegate<SomeHumanBean.CommunitiesBean> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_human_hot;
        }

        @Override
        public boolean isForViewType(SomeHumanBean.CommunitiesBean item, int position) {
            // Any positive count, not only 1, selects the image row.
            return item.getContentImageNumber()>0;
        }

        @Override
        public void convert(ViewHolder holder, SomeHumanBean.CommunitiesBean dataBean, int position) {

            ImageView imageView=holder.getConvertView().findViewById(R.id.icon_human_hot);
            holder.setText(R.id.title_human_hot,dataBean.getTitle());
            holder.setText(R.id.number_human_hot,dataBean.getReadNumber()+"");
            holder.setText(R.id.area_human_hot,dataBean.getAddress());
            // Only the title image is shown, whatever the image count.
            Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+dataBean.getTitleImageUrl()).into(imageView);
        }
    }
}
