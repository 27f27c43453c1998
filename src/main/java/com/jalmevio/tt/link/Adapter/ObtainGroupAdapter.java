/*
 * Shows a list of groups, each row holding a picture and a name. The picture path is made absolute
 * by joining it to LinkAppUrl.LinkHostUrl with a slash. A tap listener is attached to the name on
 * each bind.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Bean.ObtainGroupBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ObtainGroupAdapter extends CommonAdapter<ObtainGroupBean.GroupsBean> {

    private Context context;

    public ObtainGroupAdapter(Context context, int layoutId, List<ObtainGroupBean.GroupsBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
        // Logs the list size at error level under the tag "AAA". A null list throws here, because
        // size() is called on it.
        Log.e("AAA", "数量" + datas.size());
    }

    @Override
    protected void convert(ViewHolder holder, final ObtainGroupBean.GroupsBean groupsBean, int position) {
        View view = holder.getConvertView();
        ImageView icon = view.findViewById(R.id.icon_obtain_group);
        // Glide is given the context saved at construction rather than the row's own context, so
        // that context must stay alive while rows load.
        Glide.with(context).load(LinkAppUrl.LinkHostUrl + "/" + groupsBean.getImageUrl()).into(icon);
        holder.setText(R.id.name_obtain_group, groupsBean.getName());
        // The listener's body is empty, so a tap on the name runs no code of its own.
        holder.setOnClickListener(R.id.name_obtain_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
