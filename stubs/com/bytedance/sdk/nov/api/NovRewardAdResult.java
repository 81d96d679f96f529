// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): the result of the app's own reward ad, handed back to unlock a page.
package com.bytedance.sdk.nov.api;

import java.util.Map;

public class NovRewardAdResult {
    private final boolean rewardVerify;
    private final Map<String, Object> extra;

    public NovRewardAdResult(boolean rewardVerify, Map<String, Object> extra) {
        this.rewardVerify = rewardVerify;
        this.extra = extra;
    }

    public boolean isRewardVerify() {
        return rewardVerify;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
