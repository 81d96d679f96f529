package app.ads;

import android.app.Activity;

import com.obbevel.mygold.utils.NativeAdData;

/**
 * Supplies a preloaded native ad to the red-packet popups. getNativeAd is null until an ad has
 * loaded; the listener set last is told when one has.
 */
public interface AdProvider {

    interface AdLoadListener {
        void onAdLoaded(AdProvider provider);
    }

    /** The activity the ad's view is shown in. */
    void bindActivity(Activity activity);

    NativeAdData getNativeAd();

    void setListener(AdLoadListener listener);
}
