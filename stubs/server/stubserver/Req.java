// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One parsed request: query parameters, JSON body, login token and the caller's address. */
final class Req {
    String method;
    String path;
    Map<String, String> query = new LinkedHashMap<>();
    JsonObject body = new JsonObject();
    byte[] raw = new byte[0];
    String token;
    String ip;

    /** A query parameter, or null. */
    String q(String key) {
        return query.get(key);
    }

    int qi(String key, int def) {
        return toInt(query.get(key), def);
    }

    /** A body field as a string, or null. */
    String b(String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    boolean bb(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
