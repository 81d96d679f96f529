// Stand-in for XPopup (com.lxj:xpopup): a popup view shown over its activity in a full-window dialog.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Inflates {@link #getImplLayoutId()} once, on the first show, then calls {@link #onCreate()}.
 * Each show puts this view into a dialog that covers the activity's window; the shadow, back
 * press and outside touch follow {@link #popupInfo}.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    protected View popupImplView;
    private Dialog dialog;
    private boolean created;
    private boolean showing;
    private Runnable afterDismiss;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setClickable(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Widest the content may be, in px; 0 means no limit.
     */
    protected int getMaxWidth() {
        return 0;
    }

    /**
     * Where the content sits inside the window-sized popup.
     */
    protected FrameLayout.LayoutParams createImplLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public View getPopupImplView() {
        return popupImplView;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    private Activity findActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private void createContent() {
        if (created) {
            return;
        }
        created = true;
        if (popupImplView == null && getImplLayoutId() != 0) {
            popupImplView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        }
        if (popupImplView != null && popupImplView.getParent() == null) {
            FrameLayout.LayoutParams lp = createImplLayoutParams();
            int maxWidth = getMaxWidth();
            // Only a positive fixed width in the content's own layout params is capped.
            // WRAP_CONTENT or MATCH_PARENT content can grow wider than getMaxWidth, which the
            // library limits when measuring.
            if (maxWidth > 0 && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                ViewGroup.LayoutParams own = popupImplView.getLayoutParams();
                if (own != null && own.width > 0) {
                    lp.width = Math.min(own.width, maxWidth);
                }
            }
            addView(popupImplView, lp);
        }
        onCreate();
        if (popupInfo != null && popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onCreated(this);
        }
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        Activity activity = findActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return this;
        }
        createContent();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow(this);
        }
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg) ? Color.TRANSPARENT : popupInfo.shadowBgColor);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog = new Dialog(activity != null ? activity : getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                handleBackPressed();
            }
        };
        dialog.setCancelable(false);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                handleBackPressed();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        showing = true;
        dialog.show();
        animateIn();
        onShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        return this;
    }

    private void animateIn() {
        if (popupImplView == null || popupInfo.popupAnimation == null
                || popupInfo.popupAnimation == PopupAnimation.NoAnimation) {
            return;
        }
        // Only these two animations are drawn. Every other PopupAnimation value shows the content
        // with no animation, though the library animates them.
        if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            popupImplView.setAlpha(0f);
            popupImplView.setScaleX(0.85f);
            popupImplView.setScaleY(0.85f);
            popupImplView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
        } else if (popupInfo.popupAnimation == PopupAnimation.TranslateFromBottom) {
            popupImplView.setTranslationY(getResources().getDisplayMetrics().heightPixels);
            popupImplView.animate().translationY(0f).setDuration(200).start();
        }
    }

    private void handleBackPressed() {
        if (popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed(this)) {
            return;
        }
        if (!Boolean.FALSE.equals(popupInfo.isDismissOnBackPressed)) {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && showing && isOutsideContent(event)) {
            if (popupInfo != null && !Boolean.FALSE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideContent(MotionEvent event) {
        if (popupImplView == null) {
            return true;
        }
        Rect rect = new Rect();
        popupImplView.getHitRect(rect);
        return !rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * The popup is done with: called after a dismiss when isDestroyOnDismiss is set, once its
     * views have been dropped.
     */
    public void onDestroy() {
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeDismiss(this);
        }
        // The dialog closes at once with no exit animation. onDismiss, the callback and
        // isDestroyOnDismiss all run right away in this call, while the library runs them after
        // its exit animation ends.
        showing = false;
        if (popupImplView != null) {
            popupImplView.animate().cancel();
        }
        Dialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException ignored) {
                // The activity's window may already be gone.
            }
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            popupImplView = null;
            created = false;
            onDestroy();
        }
        Runnable r = afterDismiss;
        afterDismiss = null;
        if (r != null) {
            r.run();
        }
    }

    /**
     * Closes the soft keyboard first when one is open, then dismisses.
     */
    public void smartDismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        dismiss();
    }

    public void dismissWith(Runnable runnable) {
        afterDismiss = runnable;
        dismiss();
    }

    public void delayDismiss(long delay) {
        postDelayed(this::dismiss, delay);
    }
}
