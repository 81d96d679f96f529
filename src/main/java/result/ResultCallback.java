package result;

import org.json.JSONObject;

/**
 * Receives the processed JSON of AppLogApi.processResult / processPayload.
 */
public interface ResultCallback {
    void onResult(JSONObject result);
}
