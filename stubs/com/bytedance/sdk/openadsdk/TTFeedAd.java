// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded feed ad, rendered as a plain express view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import stubdata.StubContent;

public class TTFeedAd {
    private final Context context;
    private final AdSlot slot;
    private final MediationNativeManager manager;
    private MediationExpressRenderListener renderListener;
    private TextView adView;

    TTFeedAd(Context context, AdSlot slot, MediationAdEcpmInfo ecpm) {
        this.context = context;
        this.slot = slot;
        this.manager = new MediationNativeManager(ecpm);
    }

    public MediationNativeManager getMediationManager() {
        return manager;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.renderListener = listener;
    }

    /** Builds the view and reports onRenderSuccess on the main looper; onAdShow follows when the view is attached. */
    public void render() {
        final View view = getAdView();
        StubContent.post(() -> {
            if (manager.isDestroyed()) {
                if (renderListener != null) {
                    renderListener.onRenderFail(view, "ad destroyed", 4001);
                }
                return;
            }
            if (renderListener != null) {
                renderListener.onRenderSuccess(view, slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(), true);
            }
        });
    }

    public View getAdView() {
        if (adView == null) {
            adView = new TextView(context);
            adView.setText("信息流广告 " + slot.getCodeId());
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.LTGRAY);
            adView.setMinHeight(120);
            adView.setOnClickListener(v -> {
                if (renderListener != null) {
                    renderListener.onAdClick();
                }
            });
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    manager.markShown();
                    if (renderListener != null) {
                        renderListener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return adView;
    }

    public void destroy() {
        manager.destroy();
    }
}
