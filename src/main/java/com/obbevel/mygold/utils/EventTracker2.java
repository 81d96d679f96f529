package com.obbevel.mygold.utils;

import java.util.Map;

/**
 * Event logging for the story reader's views and ad helpers: the page is the class name of the
 * object that logs, followed by the event, the action and the parameters.
 */
public class EventTracker2 {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void logEvent(Object source, String event, String action, Map params) {
        String page = source == null ? "" : source.getClass().getName();
        Reporter.logEventNoDuration(page, "", 0L, TimeUtils.now(), event, action, (Map<String, String>) params);
    }

    public static void track(Object source, String event, String action, Map params) {
        logEvent(source, event, action, params);
    }

    public static void trackEvent(Object source, String event, String action, Map params) {
        logEvent(source, event, action, params);
    }

    public static void report(Object source, String event, String action, Map params) {
        logEvent(source, event, action, params);
    }
}
