package configcenter;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

/**
 * Holds the remote config the app stored last (MMKV key appConfig27com.obbevel.spdq) and hands
 * it to the listener that is set.
 */
public final class ConfigCenter {
    public static final String CONFIG_KEY = "appConfig27com.obbevel.spdq";

    /** Receives the stored config once a listener is set. */
    public interface Listener {
        void onConfig(JSONObject config);
    }

    private static Context context;
    private static Listener listener;

    private ConfigCenter() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setListener(Listener l) {
        listener = l;
        if (l != null) {
            l.onConfig(getConfig());
        }
    }

    /** The stored config, or an empty object when none was stored or it does not parse. */
    public static JSONObject getConfig() {
        if (context == null) {
            return new JSONObject();
        }
        try {
            String json = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString(CONFIG_KEY, "");
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
