package com.obbevel.mygold.utils.ItemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing: every row gets topSpacing above it, and the horizontal gap between neighbouring
 * columns is horizontalSpacing, shared between their left and right offsets.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int topSpacing;
    public int horizontalSpacing;

    public GridSpaceItemDecoration(int spanCount, int spacing, int itemDivider) {
        this.spanCount = spanCount;
        this.topSpacing = spacing;
        this.horizontalSpacing = itemDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        outRect.left = horizontalSpacing * column / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        outRect.top = topSpacing;
    }
}
