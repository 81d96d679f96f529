// Stand-in for XPopup (com.lxj:xpopup): a centred loading popup, from a given layout or a spinner with a title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final int bindLayoutId;
    private CharSequence title;

    public LoadingPopupView(@NonNull Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        if (bindLayoutId != 0) {
            popupImplView = LayoutInflater.from(context).inflate(bindLayoutId, this, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            box.setBackgroundColor(0xCC000000);
            box.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setTextColor(0xFFFFFFFF);
            text.setVisibility(GONE);
            box.addView(text);
            popupImplView = box;
        }
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (bindLayoutId == 0 && !TextUtils.isEmpty(title)) {
            TextView text = (TextView) ((LinearLayout) popupImplView).getChildAt(1);
            text.setText(title);
            text.setVisibility(VISIBLE);
        }
    }
}
