/*
 * Builds a horizontal card with an optional icon and up to two text lines, then reshapes the
 * window into a top banner and schedules its own dismissal. The static show creates the dialog and
 * calls showDialog. The overridden showNow applies the window settings and the timer after the
 * base showNow, and only when the library's dialog is then showing. Taps on the card run the click
 * listener and then close the banner.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogHelper;
import com.kongzue.dialog.util.DialogSettings;

import listeners.OnNotificationClickListener;

/**
 * A notification banner at the top of the screen: an icon, a title and a text. It does not block
 * the screen under it, closes by itself when its duration is over, and a tap on it calls the
 * click listener and closes it.
 */
public class NotificationDialog extends BaseDialog {

    /** How the banner is shown: as a floating window over the current screen. */
    public enum Mode {
        FLOATING_WINDOW
    }

    /** How long the banner stays. */
    public enum DurationTime {
        /**
         * The only duration: 3500 ms, also used when no duration is given.
         */
        LONG(3500);

        final long millis;

        DurationTime(long millis) {
            this.millis = millis;
        }
    }

    public static Mode mode = Mode.FLOATING_WINDOW;

    private final CharSequence title;
    private final CharSequence message;
    private final int iconRes;
    /**
     * Picks the card colour; only STYLE_IOS differs, and every other value gives white.
     */
    private final DialogSettings.STYLE style;
    private final DurationTime durationTime;
    private OnNotificationClickListener onNotificationClickListener;

    protected NotificationDialog(Context context, CharSequence title, CharSequence message, int iconRes,
                                 DialogSettings.STYLE style, DurationTime durationTime) {
        super(context);
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
        this.style = style;
        this.durationTime = durationTime;
    }

    public static NotificationDialog show(Context context, CharSequence title, CharSequence message, int iconRes,
                                          DialogSettings.STYLE style, DurationTime durationTime) {
        NotificationDialog dialog = new NotificationDialog(context, title, message, iconRes, style, durationTime);
        dialog.showDialog();
        return dialog;
    }

    public NotificationDialog setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.onNotificationClickListener = listener;
        return this;
    }

    @Override
    protected View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        // The iOS style is a light translucent card; the others a white one.
        bg.setColor(style == DialogSettings.STYLE.STYLE_IOS ? Color.argb(0xF2, 0xF8, 0xF8, 0xF8) : Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        card.setBackground(bg);
        int pad = dp(context, 12);
        card.setPadding(pad, pad, pad, pad);
        // An icon resource of 0 means no icon, and the texts then start at the card's padding.
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36));
            ilp.rightMargin = dp(context, 10);
            card.addView(icon, ilp);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // The title stays on one line and is cut with an ellipsis at the end; the message below
        // may take two lines before it is cut.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            messageView.setMaxLines(2);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(messageView);
        }
        // Width 0 with weight 1 gives the texts all the width left after the icon and its 10dp
        // margin.
        card.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The listener runs before the dismissal, so it is called while the banner is still up;
        // without a listener a tap only closes it.
        card.setOnClickListener(v -> {
            if (onNotificationClickListener != null) {
                onNotificationClickListener.onClick();
            }
            doDismiss();
        });
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dp(context, 10);
        clp.setMargins(margin, margin, margin, margin);
        root.addView(card, clp);
        return root;
    }

    /** Shows the banner at the top, leaves the screen under it usable and closes it after its duration. */
    @Override
    protected void showNow() {
        super.showNow();
        // dialog holds the library's own DialogHelper, not this package's class; the full
        // dialogs.DialogHelper name in dp below avoids the clash with that import.
        DialogHelper d = dialog == null ? null : dialog.get();
        // If the base call did not leave a showing dialog there is no window to adjust, and no
        // timer is set.
        if (d == null || !d.isShowing()) {
            return;
        }
        Window window = d.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded card's corners show against the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.TOP);
            // Clearing the dim and adding FLAG_NOT_TOUCH_MODAL lets touches outside the banner
            // reach the windows behind it, so the screen stays usable.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // The timer starts when showNow runs: a LONG banner calls doDismiss 3500 ms later, and a
        // null duration is treated as LONG.
        new Handler(Looper.getMainLooper()).postDelayed(this::doDismiss,
                durationTime == null ? DurationTime.LONG.millis : durationTime.millis);
    }

    private static int dp(Context context, float dp) {
        return dialogs.DialogHelper.dp(context, dp);
    }
}
