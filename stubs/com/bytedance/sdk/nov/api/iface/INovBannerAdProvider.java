// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): the reader's bottom banner view.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovBannerView;

public interface INovBannerAdProvider {
    AbsNovBannerView getView();
}
