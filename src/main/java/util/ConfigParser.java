package util;

import app.tracking.AppLogApi;

/**
 * Turns a tracker key into a tracker. The app ships no AppLog tracker implementation (the AppLog
 * SDK is not part of the build), so every key parses to no tracker; EventTrackerFactory's callers
 * null-check the result.
 */
public final class ConfigParser {

    private ConfigParser() {
    }

    public static AppLogApi parse(String key) {
        return null;
    }
}
