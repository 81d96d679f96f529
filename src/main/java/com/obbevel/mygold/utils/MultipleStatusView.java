/*
 * Switches a frame between a content view and loading, error and no-network state views, showing
 * one at a time. Layout ids come from XML attributes, with default layouts as fallback. Each state
 * view is inflated on first use, added at index 0, has its id recorded in hiddenViewIds, and is
 * reused afterwards. Showing a state stores its code in viewStatus and leaves visible only the
 * children whose id matches that view. showContent instead reveals every child whose id is not
 * recorded.
 */
package com.obbevel.mygold.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.obbevel.spdq.R;

import java.util.ArrayList;

public class MultipleStatusView extends FrameLayout {
    public int noNetworkStatus;
    public int errorStatus;
    public int emptyStatus;
    public int loadingStatus;
    public int contentStatus;
    /**
     * The code of the last requested state. The constructor sets the codes to 0 for content, 1
     * loading, 2 empty, 3 error and 4 no network.
     */
    public int viewStatus;
    public View contentView;
    public View loadingView;
    /**
     * Sentinel for an unset content layout. While contentLayoutId equals it, showContent inflates
     * nothing.
     */
    public int noLayoutId;
    public View errorView;
    public int emptyLayoutId;
    public int errorLayoutId;
    public int loadingLayoutId;
    public int noNetworkLayoutId;
    public int contentLayoutId;
    public View noNetworkView;
    public View.OnClickListener retryClickListener;
    public LayoutInflater layoutInflater;
    // Ids of the state views, hidden while the content is shown
    public ArrayList<Integer> hiddenViewIds;
    public FrameLayout.LayoutParams fullLayoutParams;

    public MultipleStatusView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Sets and starts a downloaded animation. A null composition leaves the view unchanged.
     */
    public static void applyComposition(LottieAnimationView view, LottieComposition composition) {
        if (composition != null) {
            view.setComposition(composition);
            view.playAnimation();
        }
    }

    /**
     * State views are centred at their own size, while the content view fills the frame.
     */
    private FrameLayout.LayoutParams getViewLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public final void checkNotNull(Object view, String message) {
        if (view == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * With a null root, the layout root's own layout_ attributes are not applied, so callers hand
     * parameters to addView separately.
     */
    public final View inflateLayout(int resource) {
        return this.layoutInflater.inflate(resource, (ViewGroup) null);
    }

    public void showContent() {
        this.viewStatus = this.contentStatus;
        // Inflates the content layout once, and only when one is set and no content view exists
        // yet. Adding it at index 0 draws it behind earlier children.
        if (this.contentView == null && this.contentLayoutId != this.noLayoutId) {
            this.contentView = this.layoutInflater.inflate(this.contentLayoutId, (ViewGroup) null);
            this.addView(this.contentView, 0, this.fullLayoutParams);
        }
        this.updateChildVisibility();
    }

    /**
     * Used for content mode: every child whose id is not recorded becomes visible, including
     * children declared in XML, and the state views become GONE.
     */
    public final void updateChildVisibility() {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int visibility = this.hiddenViewIds.contains(child.getId()) ? GONE : VISIBLE;
            child.setVisibility(visibility);
        }

    }

    public void showError() {
        this.showErrorLayout(this.errorLayoutId, this.getViewLayoutParams());
    }

    public int getViewStatus() {
        return this.viewStatus;
    }

    public void showErrorLayout(int resource, ViewGroup.LayoutParams layoutParams) {
        this.showErrorView(this.inflateLayout(resource), layoutParams);
    }

    /**
     * Only the first view passed in is kept. Later calls reuse the stored errorView and discard
     * their argument, although showErrorLayout still inflates a new view each time.
     */
    public void showErrorView(View view, ViewGroup.LayoutParams layoutParams) {
        this.checkNotNull(view, "Error View is null!");
        this.viewStatus = this.errorStatus;
        if (this.errorView == null) {
            this.errorView = view;
            if (this.retryClickListener != null && this.errorView != null) {
                this.errorView.setOnClickListener(this.retryClickListener);
            }

            this.hiddenViewIds.add(this.errorView.getId());
            this.addView(this.errorView, 0, layoutParams);
        }

        // Matching is by id, so children that share the error view's id, such as several with no
        // id, are shown together.
        this.setVisibleChild(this.errorView.getId());
    }

    public void showLoading() {
        this.showLoadingLayout(this.loadingLayoutId, this.getViewLayoutParams());
    }

    public void showLoadingLayout(int resource, ViewGroup.LayoutParams layoutParams) {
        // Passes no background size and no animation URL, so the layout keeps its own sizes and
        // nothing is fetched.
        this.showLoadingView(this.inflateLayout(resource), layoutParams, 0, 0, "");
    }

    /**
     * bgWidth and bgHeight apply only when both are positive, and lottieUrl only when it is
     * non-empty. Both take effect only on the first call, when the view is created. The layout
     * must contain progressLoading, and when sizing it must also contain tv_loading_bg, each
     * inside a FrameLayout parent, because their parameters are cast to FrameLayout.LayoutParams.
     */
    public void showLoadingView(View view, ViewGroup.LayoutParams layoutParams, int bgWidth, int bgHeight, String lottieUrl) {
        this.checkNotNull(view, "Loading View is null!");
        this.viewStatus = this.loadingStatus;
        if (this.loadingView == null) {
            this.loadingView = view;
            LottieAnimationView lottieAnimationView = this.loadingView.findViewById(R.id.progressLoading);
            if (bgWidth > 0 && bgHeight > 0) {
                ViewGroup.LayoutParams params = lottieAnimationView.getLayoutParams();
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) params;
                // The animation wraps its content, while the background text view takes the
                // requested width and height in pixels.
                layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lottieAnimationView.setLayoutParams(layoutParams2);
                TextView textView = this.loadingView.findViewById(R.id.tv_loading_bg);
                ViewGroup.LayoutParams params1 = textView.getLayoutParams();
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) params1;
                layoutParams1.width = bgWidth;
                layoutParams1.height = bgHeight;
                textView.setLayoutParams(layoutParams1);
            }

            this.hiddenViewIds.add(this.loadingView.getId());
            this.addView(this.loadingView, 0, layoutParams);
            if (!TextUtils.isEmpty(lottieUrl)) {
                // Loads asynchronously. The animation starts when the composition arrives, which
                // may be after the frame has switched to another state.
                com.airbnb.lottie.LottieCompositionFactory.fromUrl(this.getContext(), lottieUrl).addListener((listener) -> {
                    applyComposition(lottieAnimationView, listener);
                });
            }
        }

        this.setVisibleChild(this.loadingView.getId());
    }

    public void showNoNetwork() {
        this.showNoNetworkLayout(this.noNetworkLayoutId, this.getViewLayoutParams());
    }

    public void showNoNetworkLayout(int resource, ViewGroup.LayoutParams layoutParams) {
        this.showNoNetworkView(this.inflateLayout(resource), layoutParams);
    }

    public void showNoNetworkView(View view, ViewGroup.LayoutParams layoutParams) {
        // While a network is connected, the call returns early and leaves viewStatus and
        // visibility unchanged. showNoNetworkLayout has already inflated a view by then.
        if (AppInfoUtils.isNetworkConnected(getContext())) {
            return;
        }
        this.checkNotNull(view, "No network View is null!");
        this.viewStatus = this.noNetworkStatus;
        if (this.noNetworkView == null) {
            this.noNetworkView = view;
            if (this.retryClickListener != null) {
                this.noNetworkView.setOnClickListener(this.retryClickListener);
            }

            this.hiddenViewIds.add(this.noNetworkView.getId());
            this.addView(this.noNetworkView, 0, layoutParams);
        }

        this.setVisibleChild(this.noNetworkView.getId());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // XML children exist by this point. With no content layout set, they all stay visible,
        // because hiddenViewIds is still empty.
        this.showContent();
    }

    /**
     * Shows the children whose id equals id and hides all others, including the content view.
     */
    public final void setVisibleChild(int id) {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int visibility = child.getId() != id ? GONE : VISIBLE;
            child.setVisibility(visibility);
        }

    }

    /**
     * Takes effect only for error and no-network views not yet created. Views already added keep
     * their old listener.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentStatus = 0;
        this.loadingStatus = 1;
        this.emptyStatus = 2;
        this.errorStatus = 3;
        this.noNetworkStatus = 4;
        this.noLayoutId = -1;
        this.hiddenViewIds = new ArrayList();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView, defStyleAttr, 0);
        // Attribute indices: 0 content, 1 empty, 2 error, 3 loading, 4 no network
        this.emptyLayoutId = typedArray.getResourceId(1, R.layout.view_state_empty);
        this.errorLayoutId = typedArray.getResourceId(2, R.layout.view_state_error);
        this.loadingLayoutId = typedArray.getResourceId(3, R.layout.view_state_loading);
        this.noNetworkLayoutId = typedArray.getResourceId(4, R.layout.view_state_no_network);
        // A missing content attribute leaves contentLayoutId at noLayoutId, so no content layout
        // is ever inflated.
        this.contentLayoutId = typedArray.getResourceId(0, this.noLayoutId);
        typedArray.recycle();
        this.layoutInflater = LayoutInflater.from(this.getContext());
    }
}
