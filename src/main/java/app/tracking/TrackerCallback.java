/*
 * Three callbacks for an event's start, end and error, each given nullable JSON.
 */
package app.tracking;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface TrackerCallback {

    void onEventStart(@Nullable JSONObject jsonObject);

    void onEventEnd(@Nullable JSONObject jsonObject);

    void onEventError(@Nullable JSONObject jsonObject);
}
