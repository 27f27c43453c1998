/*
 * Builds the list for a news feed of one item type, where each row's layout is chosen per item by
 * registered delegates. A public static field keeps a reference to the adapter built last.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;

import com.jalmevio.tt.link.Bean.KnowNewsBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class KnowAdapter extends MultiItemTypeAdapter<KnowNewsBean.KnowNewsesBean> {
    public static KnowAdapter instance=null;
    public Context context;
    public KnowAdapter(Context context, List<KnowNewsBean.KnowNewsesBean> datas) {
        super(context, datas);
        this.context = context;
        // Holds the most recently built adapter until its page's view is destroyed.
        this.instance = this;
        // The text-only delegate takes items with title number 0, and the three-picture one takes
        // title number 3.
        addItemViewDelegate(new TxtDelagatee());
        addItemViewDelegate(new Image1Delagatee());
        addItemViewDelegate(new Image3Delagatee());
    }
}
