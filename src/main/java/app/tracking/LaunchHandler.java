package app.tracking;

import org.json.JSONObject;

/**
 * Where the tracker hands launch data (AppLogApi.setDataSink / getLaunchHandler).
 */
public interface LaunchHandler {
    void onLaunch(JSONObject data);
}
