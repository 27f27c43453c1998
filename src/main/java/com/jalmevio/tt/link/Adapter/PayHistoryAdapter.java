/*
 * Shows payment records, each row with the user's nickname, type name, creation time, amount and a
 * status label. The status label's text colour is set from the status text itself, and it is left
 * unchanged when the status matches neither of the two known values.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalmevio.tt.link.Bean.GetPayHistoryBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PayHistoryAdapter extends CommonAdapter<GetPayHistoryBean.PayHistoriesBean> {

    private Context context;

    public PayHistoryAdapter(Context context, int layoutId, List<GetPayHistoryBean.PayHistoriesBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, GetPayHistoryBean.PayHistoriesBean payHistoriesBean, int position) {
        View view = holder.getConvertView();
        final TextView cash_pay_history = view.findViewById(R.id.cash_pay_history);
        // getUserEntity() must be non-null, or binding this row throws.
        holder.setText(R.id.name_pay_history, payHistoriesBean.getUserEntity().getNickName());
        holder.setText(R.id.type_pay_history, payHistoriesBean.getTypeName());
        holder.setText(R.id.time_pay_history, payHistoriesBean.getCreateTime());
        // The amount is shown after a yuan sign and a space, so a money string of "8.00" appears
        // as "¥ 8.00".
        holder.setText(R.id.price_pay_history, "¥ " + payHistoriesBean.getMoneyStr());
        cash_pay_history.setText(payHistoriesBean.getStatusValue());
        // Two fixed status texts get red (#fe2123) and green (#00e800). Rows are recycled, so any
        // other status keeps the colour the view had from its last bind. A null status throws at
        // equals.
        if (payHistoriesBean.getStatusValue().equals("已提现")) {
        cash_pay_history.setTextColor(Color.parseColor("#fe2123"));
        } else if (payHistoriesBean.getStatusValue().equals("未提现")) {
            cash_pay_history.setTextColor(Color.parseColor("#00e800"));
        }
    }
}
