// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): base of a dialog shown in its own window over an activity.
package com.kongzue.dialog.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

import java.lang.ref.WeakReference;

/**
 * A subclass builds its view in {@link #createView(Context)}. {@link #showDialog()} shows it on
 * the next main-thread turn, so settings chained after the call still apply, as the library's
 * own dialogs do.
 */
public abstract class BaseDialog {
    public WeakReference<Context> context;
    public WeakReference<DialogHelper> dialog;
    /** True while the dialog is on screen. */
    public boolean isShow;
    protected boolean cancelable = DialogSettings.cancelable;
    protected boolean canceledOnTouchOutside = true;
    protected int styleId = android.R.style.Theme_Translucent_NoTitleBar;
    protected OnShowListener onShowListener;
    protected OnDismissListener onDismissListener;
    protected OnBackClickListener onBackClickListener;
    private boolean showRequested;
    private boolean dismissed;

    protected BaseDialog(Context context) {
        this.context = new WeakReference<>(context);
    }

    protected abstract View createView(Context context);

    public boolean isShow() {
        DialogHelper d = dialog == null ? null : dialog.get();
        return d != null && d.isShowing();
    }

    /** Asks for the dialog to appear on the next main-thread turn. */
    protected void showDialog() {
        if (showRequested) {
            return;
        }
        showRequested = true;
        new Handler(Looper.getMainLooper()).post(this::showNow);
    }

    /** Shows the dialog now, unless it is already up or was closed. */
    protected void showNow() {
        showRequested = true;
        if (dialog != null || dismissed) {
            return;
        }
        Context c = context.get();
        if (c == null) {
            return;
        }
        if (c instanceof android.app.Activity && ((android.app.Activity) c).isFinishing()) {
            return;
        }
        DialogHelper d = new DialogHelper(c, styleId);
        dialog = new WeakReference<>(d);
        View view = createView(c);
        d.setContentView(view);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(
                    Math.max(0, Math.min(255, DialogSettings.blurAlpha)) / 2, 0, 0, 0)));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (DialogSettings.dialogLifeCycleListener != null) {
            DialogSettings.dialogLifeCycleListener.onCreate(this);
        }
        d.setCancelable(false);
        d.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (onBackClickListener != null && onBackClickListener.onBackClick()) {
                    return true;
                }
                if (cancelable) {
                    doDismiss();
                }
            }
            return true;
        });
        view.setOnClickListener(v -> {
            if (cancelable && canceledOnTouchOutside) {
                doDismiss();
            }
        });
        d.setOnDismissListener(di -> afterDismiss());
        d.show();
        isShow = true;
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
        if (DialogSettings.dialogLifeCycleListener != null) {
            DialogSettings.dialogLifeCycleListener.onShow(this);
        }
    }

    public void doDismiss() {
        dismissed = true;
        DialogHelper d = dialog == null ? null : dialog.get();
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }

    private void afterDismiss() {
        dismissed = true;
        isShow = false;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        if (DialogSettings.dialogLifeCycleListener != null) {
            DialogSettings.dialogLifeCycleListener.onDismiss(this);
        }
    }
}
