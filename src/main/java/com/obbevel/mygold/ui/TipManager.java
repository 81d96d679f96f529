package com.obbevel.mygold.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps at most one TipView on screen: a new tip replaces the one still showing. The tip is held
 * weakly; while it shows, its window holds it, so a destroyed screen's tip is not kept alive here.
 */
public class TipManager {
    private static final TipManager INSTANCE = new TipManager();
    private WeakReference<TipView> current = new WeakReference<>(null);

    public static TipManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, View anchor, String message, int side) {
        if (!(context instanceof Activity)) {
            return;
        }
        TipView shown = current.get();
        if (shown != null) {
            shown.dismiss();
        }
        current = new WeakReference<>(TipView.show((Activity) context, anchor, message, side, 3));
    }
}
