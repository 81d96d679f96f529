/*
 * Carries a fetched UpdateModel and the callback that received it, so the update dialog can be
 * opened on the UI thread with that callback's manager and activity.
 */
package app.update;

import com.obbevel.mygold.update.UpdateModel;

public class UpdateApplyRunnable implements Runnable {

    public final UpdateCheckCallback callback;
    public final UpdateModel model;

    public UpdateApplyRunnable(UpdateCheckCallback callback, UpdateModel model) {
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void run() {
        UpdateManager.showUpdateDialog(callback.manager, callback.activity, model);
    }

}
