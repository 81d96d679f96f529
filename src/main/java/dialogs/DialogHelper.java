/*
 * Builds a white rounded card in code with an optional title, an optional message and a row of
 * buttons, and runs the button taps through optional listeners. Static factories fill the texts
 * and pass the new dialog to show. Setters store listeners and DialogConfig styles that createView
 * reads when the view is built, so styles must be set before then. Subclasses add views through
 * addContent, which createView calls between the message and the buttons, and can replace the tap
 * handling by overriding onOkClick or onCancelClick.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

import dialogstyle.DialogConfig;

/**
 * A message dialog: a title, a message and an OK button, with a cancel button beside it when a
 * cancel text is given. It appears on the next main-thread turn, so the settings chained after a
 * show call still apply. A button listener that returns true keeps the dialog open; without a
 * listener, or when it returns false, a tap closes the dialog.
 */
public class DialogHelper extends BaseDialog {
    private static final String DEFAULT_OK = "确定";
    private static final String DEFAULT_CANCEL = "取消";

    protected CharSequence title;
    protected CharSequence message;
    protected CharSequence okText;
    protected CharSequence cancelText;
    protected OnDialogButtonClickListener onOkListener;
    protected OnDialogButtonClickListener onCancelListener;
    protected DialogConfig messageConfig;
    protected DialogConfig okConfig;
    protected DialogConfig cancelConfig;

    protected DialogHelper(Context context, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        super(context);
        this.title = title;
        this.message = message;
        // An empty or null OK text falls back to the default, so the OK button always has a label;
        // the cancel text is kept as given, and null or empty later means no cancel button.
        this.okText = TextUtils.isEmpty(okText) ? DEFAULT_OK : okText;
        this.cancelText = cancelText;
    }

    /** OK and cancel buttons; an empty cancel text gets the default one. */
    public static DialogHelper showConfirm(Context context, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        // Swapping in the default cancel text here gives the confirm dialog two buttons, unlike
        // showMessage, which passes null and gets OK only.
        return show(new DialogHelper(context, title, message, okText, TextUtils.isEmpty(cancelText) ? DEFAULT_CANCEL : cancelText));
    }

    public static DialogHelper showMessage(Context context, CharSequence title, CharSequence message) {
        return show(new DialogHelper(context, title, message, null, null));
    }

    public static DialogHelper showMessage(Context context, CharSequence title, CharSequence message, CharSequence okText) {
        return show(new DialogHelper(context, title, message, okText, null));
    }

    /**
     * Generic so a subclass factory gets its own type back, as InputDialog.showInput does, without
     * a cast.
     */
    protected static <T extends DialogHelper> T show(T dialog) {
        dialog.showDialog();
        return dialog;
    }

    public DialogHelper setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkListener = listener;
        return this;
    }

    public DialogHelper setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DialogHelper setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public DialogHelper setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public DialogHelper setMessageTextInfo(DialogConfig config) {
        this.messageConfig = config;
        applyCancelable(config);
        return this;
    }

    public DialogHelper setOkButtonTextInfo(DialogConfig config) {
        this.okConfig = config;
        applyCancelable(config);
        return this;
    }

    public DialogHelper setCancelButtonTextInfo(DialogConfig config) {
        this.cancelConfig = config;
        applyCancelable(config);
        return this;
    }

    /**
     * Only a config whose cancelable was set changes the dialog, and the last such config wins:
     * setOkButtonTextInfo with setCancelable(false) followed by setMessageTextInfo with a config
     * that never set it leaves the dialog not cancelable.
     */
    private void applyCancelable(DialogConfig config) {
        if (config != null && config.getCancelable() != null) {
            this.cancelable = config.getCancelable();
        }
    }

    @Override
    protected View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        card.setBackground(bg);
        int pad = dp(context, 20);
        // No bottom padding, so the 48dp button row sits on the card's lower edge.
        card.setPadding(pad, pad, pad, 0);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(context, 10);
            card.addView(titleView, lp);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // LinkMovementMethod makes link spans in the message tappable.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // Applied after the default size and colour, so the config overrides only what it set.
            if (messageConfig != null) {
                messageConfig.apply(messageView);
            }
            card.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addContent(context, card);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        blp.topMargin = dp(context, 16);
        card.addView(buttons, blp);
        // Cancel is added first, so it sits on the left; with width 0 and weight 1 each button
        // takes half of the row, and OK alone takes the whole row.
        if (!TextUtils.isEmpty(cancelText)) {
            TextView cancelButton = button(context, cancelText, Color.rgb(0x80, 0x80, 0x80), cancelConfig);
            cancelButton.setOnClickListener(this::onCancelClick);
            buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView okButton = button(context, okText, Color.rgb(0x1E, 0x88, 0xE5), okConfig);
        // Bold is the default only when no OK config was given; a config that sets size but not
        // bold leaves OK in the normal weight, since this step is then skipped.
        if (okConfig == null) {
            okButton.setTypeface(Typeface.DEFAULT_BOLD);
        }
        okButton.setOnClickListener(this::onOkClick);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // The card is a fixed 290dp wide and centred in the root; its height follows its contents.
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(dp(context, 290), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, clp);
        return root;
    }

    /** Room for a subclass's own views between the message and the buttons. */
    protected void addContent(Context context, LinearLayout card) {
    }

    /**
     * Protected so a subclass can replace what OK does; InputDialog overrides it to pass the typed
     * text to its own listener.
     */
    protected void onOkClick(View v) {
        if (onOkListener == null || !onOkListener.onClick(this, v)) {
            doDismiss();
        }
    }

    protected void onCancelClick(View v) {
        if (onCancelListener == null || !onCancelListener.onClick(this, v)) {
            doDismiss();
        }
    }

    private static TextView button(Context context, CharSequence text, int color, DialogConfig config) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (config != null) {
            config.apply(view);
        }
        return view;
    }

    /**
     * Converts dp to pixels with the display density and truncates the result: at density 1.5,
     * dp(12) gives 18 and dp(15) gives 22, from 22.5. Package-private so the other dialogs in this
     * package share it.
     */
    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
