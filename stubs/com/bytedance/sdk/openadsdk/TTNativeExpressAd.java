// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded express (banner) ad with a plain view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import stubdata.StubContent;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TextView view;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity argument is ignored. The SDK shows its own dislike dialog in that activity,
     * while here a long press reports onShow and then onSelected with the first choice at once.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** The view reports onRenderSuccess and onAdShow when attached; a long press opens the dislike choice. */
    public View getExpressAdView() {
        if (destroyed) {
            return null;
        }
        if (view == null) {
            view = new TextView(context);
            view.setText("横幅广告 " + slot.getCodeId());
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.LTGRAY);
            // The SDK also reports the click type of the element tapped; here any tap on the view
            // reports type 1.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, 1);
                }
            });
            view.setOnLongClickListener(v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                }
                return true;
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    // The SDK reports onRenderSuccess only after render() is called, and this stub
                    // has no render(). Here attaching the view to a window alone reports
                    // onRenderSuccess and then onAdShow on the next posted turn.
                    StubContent.post(() -> {
                        if (listener != null && !destroyed) {
                            listener.onRenderSuccess(v, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                            listener.onAdShow(v, 1);
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public void destroy() {
        destroyed = true;
    }
}
