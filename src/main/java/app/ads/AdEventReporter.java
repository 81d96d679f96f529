package app.ads;

import com.obbevel.mygold.ad.DialogAdManager;

public final class AdEventReporter {

    public static void logAdEvent(final DialogAdManager.AdCallback adCallback, String res) {
    }



}
