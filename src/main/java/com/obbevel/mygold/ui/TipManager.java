package com.obbevel.mygold.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Keeps at most one TipView on screen: a new tip replaces the one still showing. */
public class TipManager {
    private static final TipManager INSTANCE = new TipManager();
    private TipView current;

    public static TipManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, View anchor, String message, int side) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (current != null) {
            current.dismiss();
        }
        current = TipView.show((Activity) context, anchor, message, side, 3);
    }
}
