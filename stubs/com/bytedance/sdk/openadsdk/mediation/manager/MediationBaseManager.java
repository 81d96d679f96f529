// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): the mediation manager of a loaded ad (the code reaches it only through getMediationManager()).
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final MediationAdEcpmInfo ecpm;
    private boolean shown;
    private boolean destroyed;

    public MediationBaseManager(MediationAdEcpmInfo ecpm) {
        this.ecpm = ecpm;
    }

    public MediationAdEcpmInfo getBestEcpm() {
        return ecpm;
    }

    /** The stand-in has one bidder, so the shown bid is the best one. */
    public MediationAdEcpmInfo getShowEcpm() {
        return ecpm;
    }

    public boolean isReady() {
        return !destroyed && !shown;
    }

    public void destroy() {
        destroyed = true;
    }

    public void markShown() {
        shown = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
