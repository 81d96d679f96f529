/*
 * Contract for receiving the Application at setup and overlay views to add.
 */
package app.overlay;

import android.app.Application;

public interface OverlayCallback {

    void initialize(Application app);

    void addOverlay(OverlayView<?> overlay);
}
