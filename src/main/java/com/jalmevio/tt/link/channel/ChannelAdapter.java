/*
 * Keeps three lists in step: mList as displayed, plus recommendList and cityList as the pools, one
 * of which is copied into mList after the header. The constructor strips chosen names from every
 * pool. After that, each move edits mList, the pool and selectedSize together and tells
 * RecyclerView what moved, while setRecommend and the edit toggle rebind everything. Positions
 * follow fixed arithmetic: chosen channels at 1..selectedSize, the header at selectedSize + 1 and
 * the pool from selectedSize + 2, so selectedSize must match mList before any tap or drag.
 */
package com.jalmevio.tt.link.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevio.tt.link.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道选择. mList is the whole grid, shared with SelectChannelActivity (its span lookup reads it):
 * index 0 is the "my channels" title, 1..selectedSize the chosen channels, then the tab header
 * (adapter_tab) and after it the channels that can be added, from the recommended list or, when
 * setRecommend(false), the city list (which ends with the adapter_more_channel cell). The view
 * type of each cell is its ChannelBean's layoutId.
 * Tapping a channel below the header moves it to the end of the chosen ones; in edit mode
 * (setEdit(true)) tapping a chosen channel moves it back to the top of its own list. The first
 * fixSize chosen channels are fixed: they cannot be removed or dragged.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to the most recently constructed adapter; nothing in this class clears it.
     */
    public static ChannelAdapter instance = null;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Edited in place by every move, so any code holding the same list object sees the current
     * order.
     */
    public List<ChannelBean> mList;
    private List<ChannelBean> recommendList;
    private List<ChannelBean> cityList;
    /** 已选频道数量 */
    public int selectedSize;
    /** 前几个已选频道固定，不能删除也不能拖动 */
    private int fixSize;
    /** true: 下方显示推荐频道，false: 显示城市频道 */
    private boolean isRecommend = true;
    /** 编辑状态 */
    private boolean isEdit = false;
    private onItemRangeChangeListener onItemRangeChangeListener;

    public ChannelAdapter(Context context, List<ChannelBean> all, List<ChannelBean> recommend, List<ChannelBean> city) {
        instance = this;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mList = all;
        this.recommendList = recommend;
        this.cityList = city;
        // Runs once, before any binding, so a chosen channel does not also appear below the
        // header.
        removeChosenFromOthers();
    }

    /**
     * A channel already chosen is not offered again below the header.
     */
    private void removeChosenFromOthers() {
        // Entries from 1 up to the header are the chosen ones. Matching is by name, so a pool
        // entry that is a different object with the same name is removed too.
        List<String> chosen = new ArrayList<>();
        int tabIndex = getTabIndex();
        for (int i = 1; i < tabIndex; i++) {
            if (mList.get(i).getName() != null) {
                chosen.add(mList.get(i).getName());
            }
        }
        // Backward loops keep the remaining indexes valid while removing. The header index itself
        // is excluded, and without a header the loop does nothing.
        for (int i = mList.size() - 1; i > tabIndex; i--) {
            if (chosen.contains(mList.get(i).getName())) {
                mList.remove(i);
            }
        }
        // Entries with a null name match nothing, because chosen never holds a null.
        for (int i = recommendList.size() - 1; i >= 0; i--) {
            if (chosen.contains(recommendList.get(i).getName())) {
                recommendList.remove(i);
            }
        }
        for (int i = cityList.size() - 1; i >= 0; i--) {
            if (cityList.get(i).getName() != null && chosen.contains(cityList.get(i).getName())) {
                cityList.remove(i);
            }
        }
    }

    /**
     * The header is found by its layout id rather than at selectedSize + 1, so this works before
     * setSelectedSize is called. Without a header it returns mList.size(), which callers treat as
     * having no section below.
     */
    private int getTabIndex() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getLayoutId() == R.layout.adapter_tab) {
                return i;
            }
        }
        return mList.size();
    }

    public void setFixSize(int fixSize) {
        this.fixSize = fixSize;
    }

    /**
     * Only records the number; it must equal the count of chosen entries in mList, or taps and
     * drags act on the wrong section.
     */
    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    /**
     * Chooses which list is shown below the header and rebuilds that part of mList.
     */
    public void setRecommend(boolean recommend) {
        this.isRecommend = recommend;
        int tabIndex = getTabIndex();
        // With no header there is nowhere to place the pool, so only the flag changes.
        if (tabIndex >= mList.size()) {
            return;
        }
        // Trims everything after the header, then appends the pool's own objects, not copies.
        while (mList.size() > tabIndex + 1) {
            mList.remove(mList.size() - 1);
        }
        mList.addAll(getOtherList());
        notifyDataSetChanged();
    }

    private List<ChannelBean> getOtherList() {
        return isRecommend ? recommendList : cityList;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setOnItemRangeChangeListener(onItemRangeChangeListener listener) {
        this.onItemRangeChangeListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate straight from the
        // type.
        return mList.get(position).getLayoutId();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.adapter_channel) {
            return new ChannelHolder(view);
        } else if (viewType == R.layout.adapter_title) {
            return new TitleHolder(view);
        }
        // Any other layout gets an empty holder, and nothing is bound to it here.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelBean bean = mList.get(position);
        if (holder instanceof ChannelHolder) {
            final ChannelHolder channelHolder = (ChannelHolder) holder;
            channelHolder.tv_channel.setText(bean.getName());
            // position > fixSize keeps the fixed channels at 1..fixSize free of a delete mark.
            // Example: with fixSize 2 and selectedSize 5, edit mode shows marks at 3, 4 and 5.
            boolean removable = isEdit && isSelected(position) && position > fixSize;
            channelHolder.tv_delete.setVisibility(removable ? View.VISIBLE : View.GONE);
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because earlier moves shift items after
                    // binding; NO_POSITION means an update is still pending.
                    int p = channelHolder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isSelected(p)) {
                        //编辑状态下点击已选频道：移回下方
                        if (isEdit && p > fixSize) {
                            moveToOther(p);
                        }
                    } else if (p > selectedSize + 1) {
                        //点击下方频道：加入已选
                        moveToSelected(p);
                    }
                }
            });
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.tv_edit.setText(isEdit ? "完成" : "编辑");
            titleHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling rebinds every cell, so the delete marks and the button text change
                    // together.
                    isEdit = !isEdit;
                    notifyDataSetChanged();
                }
            });
        }
    }

    private boolean isSelected(int position) {
        // Position 0 is the title, so chosen channels start at 1.
        return position >= 1 && position <= selectedSize;
    }

    /**
     * 下方频道加入已选频道末尾
     */
    private void moveToSelected(int position) {
        // The bean also leaves its pool, so a later setRecommend does not bring it back below the
        // header.
        ChannelBean bean = mList.remove(position);
        getOtherList().remove(bean);
        // Example: with selectedSize 4, tapping position 8 moves the channel to 5, the old header
        // slot. The header shifts to 6, and selectedSize becomes 5.
        int target = selectedSize + 1;
        mList.add(target, bean);
        selectedSize++;
        // notifyItemMoved animates the move, and notifyItemChanged rebinds the cell so its delete
        // mark fits its new section.
        notifyItemMoved(position, target);
        notifyItemChanged(target);
        refreshItemDecoration();
    }

    /**
     * 已选频道移回它所属列表的最前面; if that list is not the one shown, the channel just
     * leaves the grid.
     */
    private void moveToOther(int position) {
        ChannelBean bean = mList.remove(position);
        selectedSize--;
        // isFlag picks the home pool: true means recommendList, false means cityList.
        List<ChannelBean> home = bean.isFlag() ? recommendList : cityList;
        home.add(0, bean);
        if (home == getOtherList()) {
            // Computed after the decrement, when the header sits at selectedSize + 1, so the
            // channel lands first in the pool. Example: selectedSize 5, removing position 4, gives
            // selectedSize 4 and target 6.
            int target = selectedSize + 2;
            mList.add(target, bean);
            notifyItemMoved(position, target);
            notifyItemChanged(target);
        } else {
            // The channel stays at the top of its pool and shows up again once setRecommend
            // switches to that list.
            notifyItemRemoved(position);
        }
        refreshItemDecoration();
    }

    /**
     * 拖动排序, only among the chosen channels that are not fixed.
     */
    boolean onItemMove(int fromPosition, int toPosition) {
        // Both ends must be non-fixed chosen channels, so a drag never crosses the header or a
        // fixed slot. false tells the caller the move was refused.
        if (!isSelected(fromPosition) || !isSelected(toPosition)
                || fromPosition <= fixSize || toPosition <= fixSize) {
            return false;
        }
        // Adjacent swaps shift the items in between by one, which matches what notifyItemMoved
        // tells the view. Example: moving 2 to 5 swaps 2-3, 3-4 and 4-5, so the item ends at 5 and
        // the old 3, 4 and 5 slide to 2, 3 and 4.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Lets the owner redo its decorations after a section changes size; with no listener set,
     * nothing happens.
     */
    void refreshItemDecoration() {
        if (onItemRangeChangeListener != null) {
            onItemRangeChangeListener.refreshItemDecoration();
        }
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        TextView tv_channel;
        View tv_delete;

        ChannelHolder(View itemView) {
            super(itemView);
            tv_channel = itemView.findViewById(R.id.tv_channel);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tv_edit;

        TitleHolder(View itemView) {
            super(itemView);
            tv_edit = itemView.findViewById(R.id.tv_edit);
        }
    }

    /**
     * Called after every move of a channel between the chosen section and the pool.
     */
    public interface onItemRangeChangeListener {
        void refreshItemDecoration();
    }
}
