// Stand-in for the ByteDance short-video SDK (com.bytedance.sdk.dp): a widget: a fragment the app adds to its screen.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void destroy();
}
