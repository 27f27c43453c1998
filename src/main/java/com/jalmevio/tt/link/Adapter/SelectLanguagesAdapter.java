/*
 * Binds a list of languages, showing only each language's name in a caller-supplied row layout.
 */
package com.jalmevio.tt.link.Adapter;

import android.content.Context;

import com.jalmevio.tt.link.Bean.SelectLanguagesBean;
import com.jalmevio.tt.link.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 页面：选择语言的recyclerview adapter
 */

public class SelectLanguagesAdapter extends CommonAdapter<SelectLanguagesBean.LanguagesBean> {

    public SelectLanguagesAdapter(Context context, int layoutId, List<SelectLanguagesBean.LanguagesBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, SelectLanguagesBean.LanguagesBean languagesBean, int position) {
        // The row layout must contain name_select_languages, since this is the only view filled.
        holder.setText(R.id.name_select_languages, languagesBean.getName());
    }
}
