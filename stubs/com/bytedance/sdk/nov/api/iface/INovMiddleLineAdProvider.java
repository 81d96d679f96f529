// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): an ad line shown inside the text of a page.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovLineView;

public interface INovMiddleLineAdProvider {
    AbsNovLineView getView();

    Integer getInsertInterval(int position);

    int getStartLineNumber();
}
