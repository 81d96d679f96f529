/*
 * Yields null when StringUtils.isEmpty(key) holds, else whatever AppLogApi ConfigParser.parse(key)
 * returns.
 */
package app.tracking;

import androidx.annotation.Nullable;

import util.ConfigParser;
import util.StringUtils;

public final class EventTrackerFactory {

    @Nullable
    public static AppLogApi createTracker(String key) {
        return StringUtils.isEmpty(key) ? null : ConfigParser.parse(key);
    }
}
