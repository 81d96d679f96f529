package com.obbevel.mygold.buy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obbevel.mygold.utils.DisplayUtils;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The floating "become VIP" button the main screen puts at the bottom of a drama tab; a tap
 * opens the purchase page (action "select").
 */
public class BuyGuideFloatingWindow extends AppCompatTextView {
    public DramaTabBuyInfoModel data;

    public BuyGuideFloatingWindow(Context context) {
        super(context);
        setText("开通会员 免广告畅看全部短剧");
        setTextColor(Color.WHITE);
        setTextSize(14);
        setGravity(Gravity.CENTER);
        int h = DisplayUtils.dpToPx(16);
        int v = DisplayUtils.dpToPx(8);
        setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF5A36);
        bg.setCornerRadius(DisplayUtils.dpToPx(20));
        setBackground(bg);
        setOnClickListener(view -> EventBus.getDefault().post(new ActionEvent("select")));
    }

    public void setData(DramaTabBuyInfoModel data) {
        this.data = data;
    }
}
