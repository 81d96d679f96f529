package com.obbevel.mygold.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber on the default EventBus at most once, and unregisters it only when it
 * is registered, so paired show/stop callbacks may run in any order without throwing.
 */
public final class EventBusUtil {

    private EventBusUtil() {
    }

    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
