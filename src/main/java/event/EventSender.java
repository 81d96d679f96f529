package event;

import org.json.JSONObject;

/**
 * Sends one tracked event (AppLogApi.getEventSender).
 */
public interface EventSender {
    void send(String event, JSONObject params);
}
