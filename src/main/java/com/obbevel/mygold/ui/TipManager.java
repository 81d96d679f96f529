package com.obbevel.mygold.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.content.Context;
import android.view.View;

/** Keeps at most one TipView on screen: a new tip replaces the one still showing. */
public class TipManager {
    private static final TipManager INSTANCE = new TipManager();
    private TipView current;
    private Activity owner;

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
        releaseOnDestroy((Activity) context);
    }

    private void releaseOnDestroy(final Activity activity) {
        if (owner == activity) {
            return;
        }
        owner = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a != activity) {
                    return;
                }
                if (owner == activity) {
                    current = null;
                    owner = null;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }
}
