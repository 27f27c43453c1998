/*
 * Lets long-press drag reorder only a band of adapter positions, from the larger of fixPosition
 * and 1 up to the adapter's selectedSize. The same canDrag test gates picking a cell up, hovering
 * over a target and the actual move, and only then is the adapter's onItemMove asked to reorder.
 * Swiping is off.
 */
package com.jalmevio.tt.link.channel;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag of the chosen channels. Cells before fixPosition (the title and the fixed
 * channels) and everything after the chosen channels neither move nor take a dragged cell.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private ChannelAdapter mAdapter;
    private int mFixPosition;

    public ItemDragCallback(ChannelAdapter adapter, int fixPosition) {
        this.mAdapter = adapter;
        this.mFixPosition = fixPosition;
    }

    private boolean canDrag(int position) {
        // Example: with fixPosition 3 and selectedSize 8, positions 3 to 8 can be dragged.
        // Position 0 never can, and neither can -1, which getAdapterPosition returns for a holder
        // without a position.
        return position >= mFixPosition && position >= 1 && position <= mAdapter.selectedSize;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            // Empty flags keep the touch helper from picking this cell up at all.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Checking the target as well keeps a dragged channel from being dropped onto a fixed cell
        // or past the chosen ones.
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!canDrag(from) || !canDrag(to)) {
            return false;
        }
        // The adapter's answer is passed back; a true result tells ItemTouchHelper the swap
        // happened.
        return mAdapter.onItemMove(from, to);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setAlpha(0.7f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The held view is reused by the list, so its alpha must go back to full or it would stay
        // faded; the adapter call comes only after the drop, when positions are final.
        viewHolder.itemView.setAlpha(1f);
        mAdapter.refreshItemDecoration();
    }
}
