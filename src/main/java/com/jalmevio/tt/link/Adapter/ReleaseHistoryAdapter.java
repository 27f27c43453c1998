/*
 * Lists a user's published items with their title, creation time and audit state. The creation
 * time arrives as epoch milliseconds and is turned into text by a static helper.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;

import com.jalmevio.tt.link.Bean.GetUserNewsListBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReleaseHistoryAdapter extends CommonAdapter<GetUserNewsListBean.UsernewesBean> {

    public ReleaseHistoryAdapter(Context context, int layoutId, List<GetUserNewsListBean.UsernewesBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, GetUserNewsListBean.UsernewesBean usernewesBean, int position) {
        holder.setText(R.id.title_item_history, usernewesBean.getTitle());
        // The bean's time is read as milliseconds since the epoch and shown as, for example,
        // "2021-03-04 05:06:07".
        holder.setText(R.id.time_item_history, getDateToString(usernewesBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.setText(R.id.state_item_history, usernewesBean.getAuditStateValue());
    }

    /**
     * Date类型转String类型
     */
    public static String getDateToString(long milSecond, String pattern) {
        // A new SimpleDateFormat is made on each call, using the device's default time zone and
        // locale. For instance, an input of 0 gives "1970-01-01 00:00:00" only when the zone is
        // UTC.
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }
}
