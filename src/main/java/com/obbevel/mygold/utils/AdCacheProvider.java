package com.obbevel.mygold.utils;

import java.util.Map;

/**
 * The story reader's ad pieces (views and caches). Each logs its events under its own class name.
 */
public interface AdCacheProvider {
    default void trackEvent(String event, String action, Map<String, String> params) {
        EventTracker2.trackEvent(this, event, action, params);
    }

    default void logEvent(String event, String action, Map params) {
        EventTracker2.logEvent(this, event, action, params);
    }
}
