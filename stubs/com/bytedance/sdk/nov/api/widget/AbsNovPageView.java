// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): base of a full ad page between pages.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsNovPageView extends FrameLayout {
    public AbsNovPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateByTheme(int themeMode);
}
