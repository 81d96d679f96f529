/*
 * Turns a LinearLayoutManager into a pager that moves one page at a time. While the RecyclerView
 * is on screen, a PagerSnapHelper snaps every scroll to a single child. When scrolling goes idle,
 * the snapped child's adapter position is compared with the last one reported, so onPageSelected
 * fires once per newly settled page. A child-attach listener, registered next to the snap helper,
 * reports onInitComplete and onPageRelease. onAttachedToWindow and onDetachedFromWindow must run
 * as a pair: they add and remove both helpers and set and clear the shared recyclerView field.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that snaps one full page at a time, like a ViewPager, and reports which
 * page settled.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageChangeListener pageChangeListener;
    private RecyclerView recyclerView;
    /**
     * Starts at NO_POSITION (-1), so the first settled page, such as position 0, differs from it
     * and is reported.
     */
    private int lastPosition = RecyclerView.NO_POSITION;

    public interface PageChangeListener {
        void onInitComplete();

        void onPageRelease(boolean isNext, int position);

        void onPageSelected(int position, boolean isBottom);
    }

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires only while exactly one child is attached, which is the case when the first
            // page arrives after an empty layout.
            if (pageChangeListener != null && getChildCount() == 1) {
                pageChangeListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (pageChangeListener != null && recyclerView != null) {
                int position = recyclerView.getChildAdapterPosition(view);
                // isNext compares against the last settled page. With lastPosition 3, detaching 4
                // gives true and detaching 2 gives false. Before any page settles, lastPosition is
                // -1, so every detach gives true.
                pageChangeListener.onPageRelease(position >= lastPosition, position);
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        // Passing null detaches the snap helper from the old view so it stops snapping it.
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Picks the child nearest the snap point; it is null when nothing is laid out, and then no
        // page is reported.
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        if (position != lastPosition) {
            lastPosition = position;
            if (pageChangeListener != null) {
                // isBottom is true only for the adapter's last item; for example, position 9 of 10
                // items.
                pageChangeListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }
}
