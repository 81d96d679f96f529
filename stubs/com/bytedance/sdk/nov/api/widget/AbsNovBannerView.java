// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): base of the reader's bottom banner slot.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsNovBannerView extends FrameLayout {
    public AbsNovBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateByTheme(int themeMode);

    public abstract int getRealMeasureHeight();
}
