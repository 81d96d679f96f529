/*
 * A tab title for a MagicIndicator navigator that keeps the parent's color transition and adds
 * scaling: it starts at minScale, grows to full size over 150 ms when selected and returns to
 * minScale when deselected.
 */
package com.obbevel.mygold.drama;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Tab title that grows when selected and shrinks back when deselected.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setScaleX(minScale);
        setScaleY(minScale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        animate().scaleX(minScale).scaleY(minScale).setDuration(150).start();
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * A new value only takes effect at the next deselection; the current scale stays as it is
     * until then.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
