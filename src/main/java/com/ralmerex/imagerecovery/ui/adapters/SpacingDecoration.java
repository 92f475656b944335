/*
 * Gives every RecyclerView item the same inset on all four sides, taken either as raw pixels or
 * from a dimension resource.
 */
package com.ralmerex.imagerecovery.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Item decoration with equal spacing on every side
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingDecoration(Context context, int spacingId) {
        this(context.getResources().getDimensionPixelSize(spacingId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Insets add up between neighbours: with spacing 8, two adjacent items sit 16 pixels apart
        // while outer edges get 8.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
