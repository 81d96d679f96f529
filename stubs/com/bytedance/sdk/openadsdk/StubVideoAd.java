// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): what a loaded video ad shares; showing it opens the SDK's portrait page.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;

import stubdata.StubAdActivity;

abstract class StubVideoAd {
    final AdSlot slot;
    private final MediationBaseManager manager;

    StubVideoAd(AdSlot slot, MediationAdEcpmInfo ecpm) {
        this.slot = slot;
        this.manager = new MediationBaseManager(ecpm);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    abstract void shown();

    /** The user watched to the end and is closing the page. */
    abstract void watched();

    abstract void closed(boolean watched);

    /** The user tapped the ad's bar. */
    void clicked() {
    }

    void show(Activity activity, String title) {
        manager.markShown();
        StubAdActivity.launch(activity, Stub_Standard_Portrait_Activity.class, new StubAdActivity.Session() {
            @Override
            public String title() {
                return title + " " + slot.getCodeId();
            }

            @Override
            public void onShown(Activity page) {
                shown();
            }

            @Override
            public void onWatchedAndClosing() {
                watched();
            }

            @Override
            public void onClicked() {
                clicked();
            }

            @Override
            public void onClosed(boolean watched) {
                closed(watched);
            }
        });
    }
}
