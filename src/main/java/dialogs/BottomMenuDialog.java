/*
 * createView builds the whole menu in code. A full-size FrameLayout holds a vertical panel pinned
 * to the bottom. The panel holds a white rounded card with the title and option rows, then a
 * separate rounded cancel card. The option list is copied at construction. The title and cancel
 * listener are read only inside createView, so values set after the view is built do not change
 * it.
 */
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
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listeners.OnOptionSelectListener;

/**
 * A menu at the bottom of the screen: an optional title, one row per option and a cancel button.
 * Tapping an option calls the listener with the option's text and position and closes the menu;
 * the cancel button closes it unless its listener returns true.
 */
public class BottomMenuDialog extends BaseDialog {
    private final List<CharSequence> items;
    private final OnOptionSelectListener listener;
    private CharSequence title;
    private OnDialogButtonClickListener onCancelListener;

    protected BottomMenuDialog(Context context, List<? extends CharSequence> items, OnOptionSelectListener listener) {
        super(context);
        // The own copy keeps the options fixed even if the caller later changes the list or the
        // array behind Arrays.asList.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public static BottomMenuDialog show(Context context, List<String> items, OnOptionSelectListener listener) {
        BottomMenuDialog dialog = new BottomMenuDialog(context, items, listener);
        dialog.showDialog();
        return dialog;
    }

    public static BottomMenuDialog show(Context context, CharSequence[] items, OnOptionSelectListener listener) {
        BottomMenuDialog dialog = new BottomMenuDialog(context, Arrays.asList(items), listener);
        dialog.showDialog();
        return dialog;
    }

    public BottomMenuDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BottomMenuDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public BottomMenuDialog setOnDismissListener(OnDismissListener listener) {
        // onDismissListener is inherited from BaseDialog. This setter only fills it in and returns
        // the dialog for chaining.
        this.onDismissListener = listener;
        return this;
    }

    @Override
    protected View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel consumes taps that land on it between rows, so they do not pass on to
        // the root behind it.
        panel.setClickable(true);
        int margin = DialogHelper.dp(context, 10);

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackground(rounded(context));
        // The title row and its divider appear only for a non-empty title; both null and an empty
        // title skip them.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(context, title, Color.rgb(0x88, 0x88, 0x88), 13);
            menu.addView(titleView);
            menu.addView(divider(context));
        }
        for (int i = 0; i < items.size(); i++) {
            // Copies the position and text into finals so each row's lambda keeps its own values.
            // The third row reports index 2.
            final int index = i;
            final CharSequence item = items.get(i);
            TextView itemView = row(context, item, Color.rgb(0x22, 0x22, 0x22), 16);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener gets plain String text, so any styling in a CharSequence item
                    // is lost. The menu closes even when there is no listener.
                    listener.onSelect(item.toString(), index);
                }
                doDismiss();
            });
            // Dividers go only between rows: n options give n-1 dividers, plus the one under the
            // title when it is shown.
            if (i > 0) {
                menu.addView(divider(context));
            }
            menu.addView(itemView);
        }
        panel.addView(menu);

        TextView cancel = row(context, "取消", Color.rgb(0x22, 0x22, 0x22), 16);
        cancel.setBackground(rounded(context));
        cancel.setOnClickListener(v -> {
            // A cancel listener that returns true keeps the menu open. With no listener, cancel
            // simply closes it.
            if (onCancelListener == null || !onCancelListener.onClick(this, v)) {
                doDismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.topMargin = margin;
        panel.addView(cancel, cancelLp);

        // Gravity.BOTTOM pins the panel to the bottom of the full-size root. The 10 dp margins on
        // every side keep both cards off the screen edges.
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        plp.setMargins(margin, margin, margin, margin);
        root.addView(panel, plp);
        return root;
    }

    private static TextView row(Context context, CharSequence text, int color, float sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        // Rows are at least 52 dp tall, with 12 dp padding on all sides and centred text.
        view.setMinHeight(DialogHelper.dp(context, 52));
        int pad = DialogHelper.dp(context, 12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static View divider(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
        // The divider is 1 px high at any screen density.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private static GradientDrawable rounded(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // 12 dp corners. The menu card and the cancel card each get their own drawable from a
        // separate call.
        bg.setCornerRadius(DialogHelper.dp(context, 12));
        return bg;
    }
}
