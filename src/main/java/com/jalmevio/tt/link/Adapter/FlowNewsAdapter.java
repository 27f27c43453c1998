/*
 * Adapts a list of news items for a RecyclerView and registers three delegates that each pick a
 * row layout per item. The constructor stores itself in the static instance so the image delegates
 * can reach its context.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;

import com.jalmevio.tt.link.Bean.GetNewsLlistBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class FlowNewsAdapter extends MultiItemTypeAdapter<GetNewsLlistBean.NewesBean> {

    public Context context;
    /**
     * Holds the most recently constructed adapter. Image1Delagate and Image3Delagate read its
     * context, so one must be built before rows bind.
     */
    public static FlowNewsAdapter instance=null;
    public FlowNewsAdapter(Context context, List<GetNewsLlistBean.NewesBean> datas) {
        super(context, datas);
        this.context=context;
        instance=this;
        addItemViewDelegate(new TxtDelagate());
        addItemViewDelegate(new Image1Delagate());
        addItemViewDelegate(new Image3Delagate());
    }

}
