// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a SimplePagerTitleView that fades between its two colours.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    private void fadeTo(int color) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getCurrentTextColor(), color);
        animator.setDuration(150);
        animator.addUpdateListener(a -> setTextColor((Integer) a.getAnimatedValue()));
        animator.start();
        setTextColor(color);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        fadeTo(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        fadeTo(mNormalColor);
    }
}
