package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;

/**
 * A small dark box in the middle of the screen with a spinner and a short text. One is up at a
 * time: showing another closes the one before, and {@link #dismiss()} closes the one up now.
 */
public class TipDialog extends BaseDialog {
    private static TipDialog current;
    protected final CharSequence message;

    protected TipDialog(Context context, CharSequence message) {
        super(context);
        this.message = message;
        this.canceledOnTouchOutside = false;
    }

    /** Shows this one in place of the one up now. */
    protected void showAsCurrent() {
        TipDialog previous = current;
        current = this;
        if (previous != null && previous != this) {
            previous.doDismiss();
        }
        showDialog();
    }

    /** Closes the tip dialog that is up now, if any. */
    public static void dismiss() {
        TipDialog d = current;
        current = null;
        if (d != null) {
            d.doDismiss();
        }
    }

    @Override
    protected View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(DialogHelper.dp(context, 10));
        box.setBackground(bg);
        int pad = DialogHelper.dp(context, 18);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(DialogHelper.dp(context, 100));
        box.setMinimumHeight(DialogHelper.dp(context, 100));
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner, new LinearLayout.LayoutParams(DialogHelper.dp(context, 40), DialogHelper.dp(context, 40)));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DialogHelper.dp(context, 10);
            box.addView(text, lp);
        }
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
