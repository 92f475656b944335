/*
 * Sets per-item insets in a RecyclerView grid from the item's adapter position, its column and the
 * span count fixed at construction. Horizontal insets are split so every column loses the same
 * total width while adjacent gaps still add up to spacing; with edges, the first row also gets top
 * spacing and every item gets bottom spacing.
 */
package com.ralmerex.imagerecovery.ui.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int gridSpanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int gridSpanCount, int spacing, boolean includeEdge) {
        this.gridSpanCount = gridSpanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % gridSpanCount; // item column

        if (includeEdge) {
            // Integer math: with 3 spans and spacing 30, columns 0, 1 and 2 get left/right 30/10,
            // 20/20 and 10/30, so every inner gap is 30 and both outer edges are 30.
            outRect.left = spacing - column * spacing / gridSpanCount; // spacing - column * ((1f / gridSpanCount) * spacing)
            outRect.right = (column + 1) * spacing / gridSpanCount; // (column + 1) * ((1f / gridSpanCount) * spacing)

            if (position < gridSpanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges the same example gives 0/20, 10/10 and 20/0, so the outer edges stay
            // flush.
            outRect.left = column * spacing / gridSpanCount; // column * ((1f / gridSpanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / gridSpanCount; // spacing - (column + 1) * ((1f /
            // gridSpanCount) * spacing)
            if (position >= gridSpanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
