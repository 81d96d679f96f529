/*
 * getItemOffsets reserves a share of horizontalSpan on each side of an item and verticalSpan below
 * it. onDraw recomputes those same offsets for each visible child and paints the reserved strips,
 * so what is drawn always matches the space left. Builder collects the settings, and a built
 * decoration cannot change them.
 */
package com.obbevel.mygold.utils.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid divider built with Builder: horizontalSpan between columns, verticalSpan between rows,
 * drawn in color. Without showLastLine the last row gets no line below it.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder builder) {
        horizontalSpan = builder.horizontalSpan;
        verticalSpan = builder.verticalSpan;
        showLastLine = builder.showLastLine;
        paint.setColor(builder.color);
    }

    /**
     * Any layout manager other than GridLayoutManager is treated as a single column.
     */
    private int spanCount(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        return 1;
    }

    private boolean isLastRow(int position, int count, int spanCount) {
        // Rows are found by ceiling division. With 10 items in 3 columns there are 4 rows, so
        // position 9 (9 / 3 = 3) is in the last row and position 8 is not.
        int rows = (count + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, reports a negative value and
        // gets no offsets.
        if (position < 0) {
            return;
        }
        int spanCount = spanCount(parent);
        int column = position % spanCount;
        // With horizontalSpan 30 and 3 columns, the left/right offsets are 0/20, 10/10 and 20/0.
        // Each item gives up 20 pixels, so the columns stay equal in width, and each gap between
        // neighbours adds up to 30.
        outRect.left = horizontalSpan * column / spanCount;
        outRect.right = horizontalSpan - (column + 1) * horizontalSpan / spanCount;
        // With no adapter the count is 0, so no position matches the last row and every item gets
        // verticalSpan.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.bottom = (!showLastLine && isLastRow(position, count, spanCount)) ? 0 : verticalSpan;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect offsets = new Rect();
            // The offsets are recomputed per child so the painted strips cover exactly the space
            // reserved for it.
            getItemOffsets(offsets, child, parent, state);
            int bottom = child.getBottom() + lp.bottomMargin;
            // This draws the strip below the child. It is widened by the left and right offsets so
            // the corners where the gaps cross are filled.
            c.drawRect(child.getLeft() - offsets.left, bottom, child.getRight() + offsets.right, bottom + offsets.bottom, paint);
            // This draws the strip to the right of the child, down to the top of the bottom strip.
            c.drawRect(child.getRight() + lp.rightMargin, child.getTop(), child.getRight() + offsets.right, bottom, paint);
        }
    }

    public static class Builder {
        private int horizontalSpan;
        private int verticalSpan;
        /**
         * If setColor is never called, the colour stays 0, which Android draws as fully
         * transparent.
         */
        private int color;
        /**
         * This defaults to true, so the last row keeps its bottom gap unless it is switched off.
         */
        private boolean showLastLine = true;

        public Builder(Context context) {
        }

        public Builder setHorizontalSpan(int horizontalSpan) {
            this.horizontalSpan = horizontalSpan;
            return this;
        }

        public Builder setVerticalSpan(int verticalSpan) {
            this.verticalSpan = verticalSpan;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
