package com.obbevel.mygold.buy;

import java.util.Map;

/**
 * A popup whose clicks and events BuyTracker reports under the popup's class name.
 */
public interface BuyTrackable {

    default void trackClick(String act, String ext) {
        BuyTracker.logClick(this, act, ext);
    }

    default void trackEvent(String base, String act, Map<String, String> ext) {
        BuyTracker.logEvent(this, base, act, ext);
    }

    default void trackEvent(String action, String label) {
        BuyTracker.track(this, action, label);
    }

    /** Joins BuyTracker's set of showing popups; called when the popup is shown. */
    default void registerEventBus() {
        BuyTracker.register(this);
    }

    /** Leaves BuyTracker's set of showing popups; called when the popup is dismissed. */
    default void unregisterEventBus() {
        BuyTracker.unregister(this);
    }
}
