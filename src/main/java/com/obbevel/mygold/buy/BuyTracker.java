/*
 * Every public logging method here goes through report, so a row's page is always the popup's
 * simple class name, with an empty second field and a zero third argument. register and unregister
 * keep SHOWING under the class lock.
 */
package com.obbevel.mygold.buy;

import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports the events of BuyTrackable popups (page = the popup's class name) and keeps the set of
 * popups that are showing: a popup registers when shown and unregisters when dismissed.
 */
public final class BuyTracker {

    /**
     * Identity-based, so two popups that are equal by equals() are still kept apart, and
     * registering the same instance twice leaves one entry.
     */
    private static final Set<Object> SHOWING = Collections.newSetFromMap(new IdentityHashMap<>());

    private BuyTracker() {
    }

    public static synchronized void register(Object popup) {
        SHOWING.add(popup);
    }

    public static synchronized void unregister(Object popup) {
        SHOWING.remove(popup);
    }

    /**
     * The popup's event or act name goes in the event slot, and the button or label text goes in
     * the action slot.
     */
    private static void report(Object popup, String event, String action, Map<String, String> params) {
        Reporter.logEventNoDuration(popup.getClass().getSimpleName(), "", 0L, TimeUtils.now(), event, action, params);
    }

    public static void logClick(BuyTrackable popup, String act, String ext) {
        // ImmutableMap.of rejects a null value, so a null ext sends no params map at all instead
        // of an entry with null.
        report(popup, act, "ButtonClick", ext == null ? null : ImmutableMap.of("ext", ext));
    }

    public static void logEvent(BuyTrackable popup, String base, String act, Map<String, String> ext) {
        report(popup, base, act, ext);
    }

    public static void track(BuyTrackable popup, String action, String label) {
        report(popup, action, label, null);
    }

    /**
     * Reports exactly what track reports.
     */
    public static void trackEvent(BuyTrackable popup, String action, String label) {
        report(popup, action, label, null);
    }

    public static void trackEventWithParams(BuyTrackable popup, String action, String label, Map<String, String> params) {
        report(popup, action, label, params);
    }

    /**
     * The class name appears twice, once as the page and once as the action.
     */
    public static void trackCreate(BuyTrackable popup) {
        report(popup, "onCreate", popup.getClass().getSimpleName(), null);
    }

    public static void trackDismiss(BuyTrackable popup) {
        report(popup, "onDismiss", popup.getClass().getSimpleName(), null);
    }
}
