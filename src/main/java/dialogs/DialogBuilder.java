/*
 * Wraps a caller's layout in a FrameLayout root and hands the inflated view to a bind callback
 * when the base dialog asks for its view. The factory methods create the dialog, and the chained
 * setters write fields shared with BaseDialog. createView reads fullScreen and layoutId at the
 * moment it runs, so setFullScreen must be called before that point to change the result.
 */
package dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * A dialog built from a layout: the layout is inflated when the dialog first shows, and the
 * listener binds its views. build() only makes it; show(context, ...) also shows it on the next
 * main-thread turn, so settings chained after the call still apply.
 */
public class DialogBuilder extends BaseDialog {

    /**
     * Binds the inflated layout; dialog is the one being shown.
     */
    public interface ShareDialogListener {
        void onBind(DialogBuilder dialog, View view);
    }

    /**
     * Layout resource inflated by createView; it is not checked here, so an invalid id fails only
     * when the view is built.
     */
    private final int layoutId;
    private final ShareDialogListener listener;
    private boolean fullScreen;
    /**
     * Null until createView has run, so getCustomView returns null before the dialog first builds
     * its view.
     */
    private View customView;

    private DialogBuilder(Context context, int layoutId, ShareDialogListener listener) {
        super(context);
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public static DialogBuilder build(Context context, int layoutId, ShareDialogListener listener) {
        return new DialogBuilder(context, layoutId, listener);
    }

    public static DialogBuilder show(Context context, int layoutId, ShareDialogListener listener) {
        DialogBuilder dialog = build(context, layoutId, listener);
        dialog.showDialog();
        return dialog;
    }

    @Override
    protected View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        // Passing root with attachToRoot false lets the inflater build layout params from the
        // layout's own width and height without adding the view yet; those params are read just
        // below.
        customView = LayoutInflater.from(context).inflate(layoutId, root, false);
        // Makes the content consume its own taps so they are not handled by the root behind it.
        customView.setClickable(true);
        // Full screen fills the root and ignores the layout's own size; otherwise the content is
        // centred and wraps its content.
        FrameLayout.LayoutParams lp = fullScreen
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ViewGroup.LayoutParams own = customView.getLayoutParams();
        // Outside full screen the layout's declared size wins: a layout 300dp wide and
        // wrap_content tall keeps those values, while the centre gravity from the new params
        // stays.
        if (!fullScreen && own != null) {
            lp.width = own.width;
            lp.height = own.height;
        }
        root.addView(customView, lp);
        // Binding comes after addView, so the listener sees the view already attached to root with
        // its final params; a null listener leaves the layout unbound.
        if (listener != null) {
            listener.onBind(this, customView);
        }
        return root;
    }

    public View getCustomView() {
        return customView;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public DialogBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * Theme of the dialog's window.
     */
    public DialogBuilder setCustomDialogStyleId(int styleId) {
        this.styleId = styleId;
        return this;
    }

    public DialogBuilder setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public DialogBuilder setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return this;
    }

    /**
     * Shows the dialog now if it is not up yet.
     */
    public DialogBuilder show() {
        showNow();
        return this;
    }

    public void dismiss() {
        doDismiss();
    }
}
