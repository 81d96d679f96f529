package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.SafeClickListener;

/**
 * Withdraw screen used when MMKV useWithdrawV3 is off: the balance plus one row per withdrawal
 * option of geWithdrawInfoV3, each with its button (disabled options stay greyed), and the link
 * to the withdraw-any-amount screen unless config.hide_withdraw.
 */
public class ChatWithdrawActivity extends ChatDoWithdrawActivity {

    public LinearLayout optionsBox;

    @Override
    public void showMoneyInfo(ChatsServiceBackend.GetMoneyInfoRes info) {
        super.showMoneyInfo(info);
        if (optionsBox == null) {
            optionsBox = new LinearLayout(this);
            optionsBox.setOrientation(LinearLayout.VERTICAL);
            content.addView(optionsBox, 3, marginTop(16));
            withdrawButton.setText("提现其他金额");
            withdrawButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    startActivity(new Intent(ChatWithdrawActivity.this, ChatDoWithdrawActivity.class));
                }
            });
            withdrawButton.setVisibility(AppServer.getConfig(this).hide_withdraw ? View.GONE : View.VISIBLE);
        }
        optionsBox.removeAllViews();
        if (info.items == null) {
            return;
        }
        int pad = DisplayUtils.dpToPx(this, 12);
        for (final ChatsServiceBackend.WithdrawConfigItem item : info.items) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView money = text(Html.fromHtml(Strings.nullToEmpty(item.rmbText)), 18, Color.BLACK);
            money.setTypeface(null, Typeface.BOLD);
            texts.addView(money);
            texts.addView(text(Html.fromHtml(Strings.nullToEmpty(item.title)), 13, Color.GRAY));
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView button = text(Strings.isNullOrEmpty(item.flagText) ? "提现" : item.flagText, 14, Color.WHITE);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setEnabled(item.enable);
            button.setBackgroundColor(Color.parseColor(item.enable ? "#FFFF5A4E" : "#FFCCCCCC"));
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    report("withdraw", "ButtonClick", null);
                    startWithdraw(item);
                }
            });
            row.addView(button);
            optionsBox.addView(row, marginTop(8));
        }
    }
}
