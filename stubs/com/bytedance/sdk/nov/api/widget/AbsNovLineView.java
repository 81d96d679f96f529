// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): base of an ad line inside page text.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsNovLineView extends FrameLayout {
    public AbsNovLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateByTheme(int themeMode);

    public abstract int getRealMeasureHeight();
}
