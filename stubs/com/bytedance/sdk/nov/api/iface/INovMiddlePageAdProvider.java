// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): a full ad page inserted between reader pages every getPageInterval() pages.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovPageView;

public interface INovMiddlePageAdProvider {
    AbsNovPageView getView();

    int getPageInterval();
}
