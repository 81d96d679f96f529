// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): base of the locker shown over a locked page; the reader sets its unlock button's click.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbsNovLockerView extends FrameLayout {
    public AbsNovLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateByTheme(int themeMode);

    public abstract int getRealMeasureHeight();

    public abstract View getUnlockButton();

    public abstract void setUnlockButton(View button);
}
