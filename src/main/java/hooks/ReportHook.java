package hooks;

import com.obbevel.mygold.utils.Logger;

/**
 * Called by Reporter after each event is queued; notes it in the debug log.
 */
public final class ReportHook {

    private ReportHook() {
    }

    public static void onReport() {
        Logger.debug("ReportHook", "event queued");
    }
}
