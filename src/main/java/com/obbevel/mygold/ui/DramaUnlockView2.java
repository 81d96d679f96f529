package com.obbevel.mygold.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obbevel.mygold.UnlockDialogCallback;
import com.obbevel.mygold.service.ReadTimerBackend;

/**
 * Unlock prompt of style 1. It behaves as DramaUnlockView (same texts, countdown and buttons).
 */
public class DramaUnlockView2 extends DramaUnlockView {
    public DramaUnlockView2(@NonNull Context context, String title, String coverUrl, ReadTimerBackend.TryUnlockDramaRes unlockInfo, UnlockDialogCallback unlockListener) {
        super(context, title, coverUrl, unlockInfo, unlockListener);
    }
}
