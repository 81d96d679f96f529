// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): base of the reader's menu panel.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AbsNovMenuDialogView extends FrameLayout {
    public AbsNovMenuDialogView(Context context) {
        super(context);
    }

    public void onMenuDialogShow() {
    }

    public void onMenuDialogHide() {
    }
}
