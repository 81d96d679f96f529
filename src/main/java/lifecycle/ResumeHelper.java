package lifecycle;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obbevel.mygold.utils.DjxSdkManager;

/**
 * Run when the main screen resumes: starts the ad and content SDKs again if they are not
 * running yet (DjxSdkManager checks the privacy consent).
 */
public final class ResumeHelper {
    private ResumeHelper() {
    }

    public static void check() {
        if (!TTAdSdk.isSdkReady() || !DJXSdk.isStartSuccess()) {
            DjxSdkManager.tryInit("ResumeHelper.check");
        }
    }
}
