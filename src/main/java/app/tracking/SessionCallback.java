/*
 * Receives a long and a non-null session id on session start.
 */
package app.tracking;

import androidx.annotation.NonNull;

public interface SessionCallback {

    void onSessionStart(long at, @NonNull String sessionId);
}
