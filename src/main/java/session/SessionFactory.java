package session;

import java.util.UUID;

import app.tracking.SessionInfo;

/**
 * Builds a fresh SessionInfo for SessionInfo.forType: a new session id, tagged with the type.
 */
public final class SessionFactory {

    private SessionFactory() {
    }

    public static SessionInfo create(int scale) {
        return new SessionInfo.Builder()
                .setSessionId(UUID.randomUUID().toString())
                .setTags(new String[]{String.valueOf(scale)})
                .build();
    }
}
