/*
 * Shows second-level labels as a single-choice list. A list of flags, parallel to the data,
 * records which row is selected, and the first row starts selected. Tapping a row asks
 * LabelFragment.instance to load that label's children, moves the selection to the tapped row and
 * redraws every row. The selected row is then painted white and the others light grey.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalmevio.tt.link.Bean.SecondLabelBean;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.fragment.LabelFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelAdapter extends CommonAdapter<SecondLabelBean.LabelsBean> {

    /**
     * 标识item是否被点击
     */
    private List<Boolean> isClicks = new ArrayList<>();

    public SelectLabelAdapter(Context context, int layoutId, List<SecondLabelBean.LabelsBean> datas) {
        super(context, layoutId, datas);
        // Flags are sized once from the list given here. convert reads them by position, so the
        // data must not grow after construction.
        for (int i = 0; i < datas.size(); i++) {
            isClicks.add(false);
        }
        // An empty list leaves no flags, so nothing is preselected and set(0) is not called.
        if (!isClicks.isEmpty()) {
            isClicks.set(0, true);
        }
    }

    @Override
    protected void convert(ViewHolder holder, final SecondLabelBean.LabelsBean labelsBean, final int position) {
        holder.setText(R.id.name_select_label, labelsBean.getName());
        View view = holder.getConvertView();
        final TextView textView = view.findViewById(R.id.name_select_label);
        holder.setOnClickListener(R.id.name_select_label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LabelFragment.instance must already be set. The id is turned into a string by
                // concatenation with an empty string.
                LabelFragment.instance.GetThirdLabel(""+labelsBean.getId());
                // All flags are cleared before the tapped one is set, so at most one row stays
                // selected.
                for (int i = 0; i < isClicks.size(); i++) {
                    isClicks.set(i, false);
                }
                isClicks.set(position, true);
                // A full refresh is needed, because the previously selected row must also rebind
                // to lose its white background.
                notifyDataSetChanged();
            }
        });
        if (isClicks.get(position)) {
            textView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            textView.setBackgroundColor(Color.parseColor("#F7F7F7"));
        }
    }
}
