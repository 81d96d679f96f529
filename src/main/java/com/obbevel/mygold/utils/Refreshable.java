package com.obbevel.mygold.utils;

import android.view.View;

/**
 * A screen, page or dialog that handles the clicks of its own views (onClick) and binds them with
 * viewClick(...); its content can also be reloaded. Both reloading and click handling are
 * optional: pages that bind no clicks (e.g. VideoFragment) keep the no-op onClick, and classes
 * with content to reload override refresh().
 */
public interface Refreshable extends View.OnClickListener {

    default void refresh() {
    }

    @Override
    default void onClick(View v) {
    }

    /** Makes this object the click listener of each view; null views are skipped. */
    default void viewClick(View... views) {
        ClickBinder.bind(this, views);
    }
}
