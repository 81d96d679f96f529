// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): decides which reader pages are locked.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovPage;

public interface INovLockerInterceptor {
    boolean onInterceptPage(NovPage page);
}
