// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded splash ad: a plain view with a skip button that closes itself after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import stubdata.StubContent;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** Close reasons passed to onSplashAdClose. */
    public static final int CLOSE_SKIP = 1;
    public static final int CLOSE_COUNTDOWN = 2;

    private static final long SHOW_MS = 3000;

    private final Context context;
    private final AdSlot slot;
    private final MediationBaseManager manager;
    private SplashAdListener listener;
    private FrameLayout view;
    private boolean closed;
    private final Runnable countdown = () -> close(CLOSE_COUNTDOWN);

    CSJSplashAd(Context context, AdSlot slot, MediationAdEcpmInfo ecpm) {
        this.context = context;
        this.slot = slot;
        this.manager = new MediationBaseManager(ecpm);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.setBackgroundColor(Color.DKGRAY);
            TextView text = new TextView(context);
            text.setText("开屏广告 " + slot.getCodeId());
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSplashAdClick(CSJSplashAd.this);
                }
            });
            view.addView(text, new FrameLayout.LayoutParams(-1, -1));
            Button skip = new Button(context);
            skip.setText("跳过");
            skip.setOnClickListener(v -> close(CLOSE_SKIP));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = Gravity.TOP | Gravity.END;
            view.addView(skip, lp);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (closed || manager.isDestroyed()) {
                        return;
                    }
                    manager.markShown();
                    if (listener != null) {
                        listener.onSplashAdShow(CSJSplashAd.this);
                    }
                    StubContent.cancel(countdown);
                    StubContent.postDelayed(countdown, SHOW_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    StubContent.cancel(countdown);
                }
            });
        }
        return view;
    }

    private void close(int reason) {
        if (closed) {
            return;
        }
        closed = true;
        StubContent.cancel(countdown);
        if (listener != null) {
            listener.onSplashAdClose(this, reason);
        }
    }
}
