// Stand-in for the RecyclerView adapter library's ItemViewDelegate: one row kind (layout, which
// items it shows, how it binds them).
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
