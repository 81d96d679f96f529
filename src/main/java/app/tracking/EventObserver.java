/*
 * Receives events as a non-null name with nullable JSONObject parameters.
 */
package app.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventObserver {

    void onEventV3(@NonNull String event, @Nullable JSONObject params);
}
