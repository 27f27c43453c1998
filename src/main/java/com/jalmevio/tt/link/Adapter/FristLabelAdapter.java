/*
 * Binds each top-level label to a row showing its name and a FlowView with one text view for each
 * child label. A filler view is visible only when the label has no children. The children list is
 * read without a null check.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalmevio.tt.link.Bean.FirstLabelBean;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.custem.FlowView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FristLabelAdapter extends CommonAdapter<FirstLabelBean.LabelsBean>{

    private LayoutInflater inflater;
    private Context context;
    public FristLabelAdapter(Context context, int layoutId, List<FirstLabelBean.LabelsBean> datas) {

        super(context, layoutId, datas);

        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    protected void convert(ViewHolder holder, FirstLabelBean.LabelsBean labelsBean, final int position) {

        FlowView flowView=holder.getConvertView().findViewById(R.id.flowview_label_item);

        holder.setText(R.id.first_label_item,labelsBean.getName());
        // Shows the filler only when there are no child labels to fill the row.
        if (labelsBean.getChildren().size()>0){
            holder.setVisible(R.id.tianchong_label_item,false);
        }else {
            holder.setVisible(R.id.tianchong_label_item,true);
        }
        // A recycled item still holds the labels of its previous binding
        flowView.removeAllViews();
        // Each child gets its own inflated view. It is inflated against flowView for layout params
        // but not attached, then added explicitly.
        for (int i=0;i<labelsBean.getChildren().size();i++){
            View view=inflater.inflate(R.layout.textview_select_tabel,flowView,false);
            TextView textView=view.findViewById(R.id.gridview_layout);
            textView.setText(labelsBean.getChildren().get(i).getLabelName());
            flowView.addView(view);
        }

    }
}
