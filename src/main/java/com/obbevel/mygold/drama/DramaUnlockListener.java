/*
 * Implements the ByteDance drama SDK's unlock listener with all three hooks left empty, so the
 * drama, the unlock and custom ad callbacks, and the extras passed in are never used.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

public class DramaUnlockListener implements IDJXDramaUnlockListener {

    @Override
    public void unlockFlowStart(@NonNull DJXDrama drama, @NonNull UnlockCallback callback, @Nullable Map<String, ?> extras) {

    }

    @Override
    public void showCustomAd(@NonNull DJXDrama drama, @NonNull CustomAdCallback callback) {

    }

    @Override
    public void unlockFlowEnd(@NonNull DJXDrama drama, @Nullable UnlockErrorStatus status, @Nullable Map<String, ?> extras) {

    }
}
