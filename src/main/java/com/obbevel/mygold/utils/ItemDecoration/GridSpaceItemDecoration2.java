package com.obbevel.mygold.utils.ItemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps in a grid: spacing between rows and between columns; the column count comes from
 * the list's GridLayoutManager (one column otherwise). With includeEdge the first row also gets
 * spacing above it. setEdges adds space before the first and after the last column.
 */
public class GridSpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;
    private int startEdge;
    private int endEdge;

    public GridSpaceItemDecoration2(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void setEdges(int startEdge, int endEdge) {
        this.startEdge = startEdge;
        this.endEdge = endEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        // Each column gives up the same width: the gaps between columns plus both edges, shared.
        int total = spacing * (spanCount - 1) + startEdge + endEdge;
        int each = total / spanCount;
        outRect.left = startEdge + column * (spacing - each);
        outRect.right = each - outRect.left;
        if (position < spanCount) {
            outRect.top = includeEdge ? spacing : 0;
        } else {
            outRect.top = spacing;
        }
    }
}
