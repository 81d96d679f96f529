package com.obbevel.mygold.utils.ItemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps in a grid: rowSpacing between rows, columnSpacing between columns. With includeEdge
 * the first row also gets rowSpacing above it. setEdges adds space before the first and after the
 * last column.
 */
public class GridSpaceItemDecoration3 extends RecyclerView.ItemDecoration {
    private final int rowSpacing;
    private final int columnSpacing;
    private final boolean includeEdge;
    private int startEdge;
    private int endEdge;

    public GridSpaceItemDecoration3(int rowSpacing, int columnSpacing, boolean includeEdge) {
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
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
        // Each column's width loss is the same: (spanCount - 1) gaps plus both edges, shared out.
        int total = columnSpacing * (spanCount - 1) + startEdge + endEdge;
        int each = total / spanCount;
        outRect.left = startEdge + column * (columnSpacing - each);
        outRect.right = each - outRect.left;
        if (position < spanCount) {
            outRect.top = includeEdge ? rowSpacing : 0;
        } else {
            outRect.top = rowSpacing;
        }
    }
}
