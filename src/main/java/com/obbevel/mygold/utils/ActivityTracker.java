package com.obbevel.mygold.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps screens, pages, dialogs and managers on the default event bus while they are live:
 * register, attach and track add a subscriber once, however often they are called; unregister
 * and detach remove it if it is there.
 */
public class ActivityTracker {

    public static void register(Object subscriber) {
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** An activity joins the bus when it starts. */
    public static void attach(Object activity) {
        register(activity);
    }

    /** An activity leaves the bus when it is destroyed. */
    public static void detach(Object activity) {
        unregister(activity);
    }

    /** A long-lived manager joins the bus when it is used. */
    public static void track(Object subscriber) {
        register(subscriber);
    }
}
