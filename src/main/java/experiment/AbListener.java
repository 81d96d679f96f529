package experiment;

import org.json.JSONObject;

/**
 * Told when the tracker's A/B configs change (AppLogApi.setAbListener).
 */
public interface AbListener {
    void onAbConfigChanged(boolean changed, JSONObject abConfig);
}
