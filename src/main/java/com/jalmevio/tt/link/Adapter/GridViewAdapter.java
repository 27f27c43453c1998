/*
 * Serves one page of a paged grid of labels. mIndex is the zero-based page and mPagerSize the
 * items per page, so each grid position is offset by mIndex * mPagerSize into the shared listData.
 * Each cell shows a name and image, and a tap opens HumanCommunityActivity for that label.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.Activity.HumanCommunityActivity;
import com.jalmevio.tt.link.Bean.SomeHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private List<SomeHumanBean.LabelsBean> listData;
	private LayoutInflater inflater;
	private int mIndex; // 当前页，从0开始计数
	private int mPagerSize; // 每一页包含多少条数据
	private Context context;

	public GridViewAdapter(Context context, List<SomeHumanBean.LabelsBean> listData, int mIndex, int mPagerSize) {
		this.context=context;
		this.listData = listData;
		this.mIndex = mIndex;
		this.mPagerSize = mPagerSize;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 判断列表所剩数据与
		// 页面大小pagerSize
		return listData.size() > (mIndex + 1) * mPagerSize ? mPagerSize : (listData.size() - mIndex * mPagerSize);
	}

	@Override
	public Object getItem(int position) {
		// Translates a page-relative position to the index in the whole list, e.g. page 1,
		// position 2, size 8 gives 10.
		return listData.get(mIndex * mPagerSize + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is that same absolute index.
		return mIndex * mPagerSize + position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated only when there is no view to reuse; the holder is cached in the
		// view's tag so reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_table, parent, false);
			holder = new ViewHolder();
			holder.proName = convertView.findViewById(R.id.name_gridview_table);
			holder.icon = convertView.findViewById(R.id.icon_gridview_table);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Absolute index of this cell, computed as in getItem.
		int pos = position + mIndex * mPagerSize;
		holder.proName.setText(listData.get(pos).getName());
		Glide.with(context).load(LinkAppUrl.LinkHostUrl+"/"+listData.get(pos).getImageUrl()).into(holder.icon);

		// The listener is replaced on each bind, so a recycled cell always opens the label it
		// currently shows. The id is sent as a string.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, HumanCommunityActivity.class);
				intent.putExtra("id",""+listData.get(pos).getId());
				intent.putExtra("name",listData.get(pos).getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView proName;
	}
}
