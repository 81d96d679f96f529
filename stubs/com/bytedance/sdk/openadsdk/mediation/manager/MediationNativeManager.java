// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): the mediation manager of a feed ad; the stand-in's feed ads are express (template) ads.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager extends MediationBaseManager {
    public MediationNativeManager(MediationAdEcpmInfo ecpm) {
        super(ecpm);
    }

    public boolean isExpress() {
        return true;
    }
}
