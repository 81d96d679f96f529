// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): unlock hooks; in custom mode the app shows its own reward ad and answers through CustomAdCallback.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.NovRewardAdResult;
import com.bytedance.sdk.nov.api.model.NovPage;
import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovUnlockListener {
    interface CustomAdCallback {
        void onShow(String ecpm);

        void onRewardVerify(NovRewardAdResult result);
    }

    enum UnlockErrorStatus {
        REWARD_NOT_VERIFIED
    }

    void onShowCustomAd(CustomAdCallback callback);

    void onUnlockStart(NovStory story, NovPage page);

    void onUnlockEnd(boolean success, UnlockErrorStatus errorStatus, NovStory story, NovPage page);
}
