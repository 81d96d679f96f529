// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): a widget: a fragment the app adds to its screen.
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();

    void scrollToTop();
}
