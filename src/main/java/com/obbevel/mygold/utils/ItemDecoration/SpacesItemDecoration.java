/*
 * hasDivider is the one rule that both getItemOffsets and onDraw use. Because of that, the
 * reserved gap and the painted line always fall on the same items. Orientation decides whether the
 * gap goes below or to the right. Until setParam is called, dividerSize is 0, so no space is
 * reserved and nothing is drawn.
 */
package com.obbevel.mygold.utils.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between the items of a linear list: below each item in a vertical list, to the right
 * of each in a horizontal one, none after the last item. The first headerCount and the last
 * footerCount items get none. setParam gives the divider's colour, its thickness in pixels and
 * its start and end insets in dp; the gap is painted in that colour.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    /**
     * Only LinearLayoutManager.VERTICAL selects the vertical layout; any other value is treated as
     * horizontal.
     */
    private final int orientation;
    private final int headerCount;
    private final int footerCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dividerSize;
    private int marginStart;
    private int marginEnd;

    public SpacesItemDecoration(Context context, int orientation, int headerCount, int footerCount) {
        this.context = context;
        this.orientation = orientation;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
    }

    public SpacesItemDecoration setParam(int colorRes, int dividerSize, float marginStartDp, float marginEndDp) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        this.dividerSize = dividerSize;
        float density = context.getResources().getDisplayMetrics().density;
        // dp values are converted to pixels and rounded to the nearest pixel. For example, 5dp at
        // density 2.75 gives 13.75 + 0.5 and is stored as 14.
        this.marginStart = (int) (marginStartDp * density + 0.5f);
        this.marginEnd = (int) (marginEndDp * density + 0.5f);
        return this;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A view with no adapter position reports a negative value and gets no divider.
        if (position < 0 || adapter == null) {
            return false;
        }
        int count = adapter.getItemCount();
        // With 10 items, headerCount 1 and footerCount 2, only positions 1 to 7 get a divider.
        // When footerCount is 0, the last condition still leaves the final item without one.
        return position >= headerCount && position < count - footerCount && position < count - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(parent, parent.getChildAdapterPosition(view))) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = dividerSize;
        } else {
            outRect.right = dividerSize;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Drawing is skipped when the divider has no thickness or its colour is fully transparent.
        if (dividerSize <= 0 || paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line fills the gap just below the child, starting at its bottom edge.
                int top = child.getBottom();
                // The insets pull the line in from the parent's padded edges: marginStart from the
                // left and marginEnd from the right. In a horizontal list they apply to the top
                // and bottom instead.
                c.drawRect(parent.getPaddingLeft() + marginStart, top,
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, top + dividerSize, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + marginStart,
                        left + dividerSize, parent.getHeight() - parent.getPaddingBottom() - marginEnd, paint);
            }
        }
    }
}
