/*
 * Sets the outer spacing of each grid cell from its column and span, so the gaps between
 * neighbours come out equal. The column comes from the GridLayoutManager layout params when
 * present, and otherwise from the adapter position modulo spanCount. Each cell's left and right
 * shares are chosen so that two neighbouring cells together always add up to one spacing.
 */
package com.jalmevio.tt.link.channel;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid. Cells that take the whole row (the section headers)
 * get no side spacing. With includeEdge the outer columns also get spacing on their outer side,
 * so n columns have n + 1 equal gaps.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column;
        int spanSize = 1;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (params instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
            column = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        } else {
            // The fallback assumes every cell spans one column.
            column = parent.getChildAdapterPosition(view) % spanCount;
        }
        // getChildAdapterPosition gives -1 for a view without an adapter position, and in Java -1
        // % spanCount stays -1, so such a view is treated as the first column.
        if (column < 0) {
            column = 0;
        }
        if (spanSize >= spanCount) {
            //整行的标题
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (includeEdge) {
            // Worked example with 4 columns and spacing 20: columns 0 to 3 get left 20, 15, 10, 5
            // and right 5, 10, 15, 20, so each inner gap is 5+15, 10+10 or 15+5, that is 20.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + spanSize) * spacing / spanCount;
            // Half the spacing above and half below makes rows one spacing apart.
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        } else {
            // Same 4 columns and spacing 20 with no edge: left 0, 5, 10, 15 and right 15, 10, 5,
            // 0, so the outer sides get nothing and inner gaps stay 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + spanSize) * spacing / spanCount;
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
}
