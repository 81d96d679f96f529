package app.ads;

import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.UUID;

/**
 * One ad load, from request to show: a trace id, the load time in milliseconds (adTime) and the
 * loaded ad, whose eCPM info the bidding reports read. It rides with the request as "ref".
 */
public class AdTrace {
    public final String traceId = UUID.randomUUID().toString();
    public final long startTime = SystemClock.elapsedRealtime();
    /** Milliseconds from the request to the load; 0 until loaded. */
    public long adTime;
    private MediationBaseManager manager;

    public void markLoaded() {
        adTime = SystemClock.elapsedRealtime() - startTime;
    }

    public void onLoaded() {
        markLoaded();
    }

    public void bindAd(CSJSplashAd ad) {
        manager = ad != null ? ad.getMediationManager() : null;
    }

    public void bindAd(TTFullScreenVideoAd ad) {
        manager = ad != null ? ad.getMediationManager() : null;
    }

    public void setAd(TTRewardVideoAd ad) {
        manager = ad != null ? ad.getMediationManager() : null;
    }

    /** The shown bid when the ad was shown, otherwise the best bid; null before an ad is bound. */
    public MediationAdEcpmInfo getEcpmInfo() {
        if (manager == null) {
            return null;
        }
        MediationAdEcpmInfo show = manager.getShowEcpm();
        return show != null ? show : manager.getBestEcpm();
    }
}
