package pay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Alipay app checks.
 */
public class AlipayUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** Whether the Alipay app is installed, so a sign URI can be opened in it. */
    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
