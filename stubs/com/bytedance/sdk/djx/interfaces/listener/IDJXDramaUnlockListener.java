// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): the unlock hooks of locked episodes.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

public interface IDJXDramaUnlockListener {
    interface UnlockCallback {
    }

    interface CustomAdCallback {
    }

    enum UnlockErrorStatus {
        NOT_UNLOCKED
    }

    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> extras);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus status, Map<String, ?> extras);
}
