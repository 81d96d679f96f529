/*
 * Callback carrying a duration, a stop notice, or a nullable JSON result.
 */
package app.tracking;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface DurationListener {

    void onDuration(long duration);

    void onStop();

    void onResult(@Nullable JSONObject jsonObject);
}
