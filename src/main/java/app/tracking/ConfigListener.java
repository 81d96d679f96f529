package app.tracking;

import org.json.JSONObject;

/**
 * Told when the tracker's remote config arrives (AppLogApi.addCustomListener).
 */
public interface ConfigListener {
    void onConfigUpdate(JSONObject config);
}
