// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): options of the story home widget.
package com.bytedance.sdk.nov.api.params;

import com.bytedance.sdk.nov.api.iface.INovHomeListener;

public class NovWidgetHomeParams {
    public final NovReaderConfig readerConfig;
    public boolean canPullRefresh;
    public int topOffset;
    public INovHomeListener homeListener;

    public NovWidgetHomeParams(NovReaderConfig readerConfig) {
        this.readerConfig = readerConfig;
    }

    public void setCanPullRefresh(boolean can) {
        canPullRefresh = can;
    }

    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    public void setHomeListener(INovHomeListener listener) {
        homeListener = listener;
    }
}
