package compat;

import android.os.Build;
import android.view.WindowManager;

public class CutoutHelper {
    /**
     * Sets how the window uses the display cutout (1: draw into the short edges), on Android 9
     * and later; earlier versions have no cutout setting.
     */
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (lp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
