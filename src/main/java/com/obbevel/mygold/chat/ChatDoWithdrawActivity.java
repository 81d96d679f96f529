/*
 * Builds a single scrolling column in onCreate and fills it from the loaded balance. moneyInfo
 * starts null, so a button press before the first load returns without doing anything. The
 * withdrawal runs in three steps: startWithdraw gets the device session on a background thread,
 * withdraw posts the request on the main thread, and the answer triggers a fresh loadMoneyInfo and
 * a result dialog. Subclasses can override showMoneyInfo and call startWithdraw with an item.
 */
package com.obbevel.mygold.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import executor.BackgroundExecutor;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Withdraw-any-amount screen (the withdraw_any action, and the bottom link of the V3 screen): it
 * loads the balance with geWithdrawInfoV3 and withdraws the whole withdrawable amount. As on the
 * V3 screen, a withdrawal first gets an Ali device session (code 10000) off the main thread, then
 * sends withdrawV2; every answer reloads the balance. The views are built in code.
 */
public class ChatDoWithdrawActivity extends BaseActivity {

    /**
     * Null until the first successful load; each later load replaces it, and withdraw reads its
     * amount.
     */
    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
    public LinearLayout content;
    public TextView moneyView;
    public TextView noteView;
    public TextView withdrawButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate already sees it.
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(this, 16);
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content);
        setContentView(scrollView);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = text("〈", 18, Color.BLACK);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> finish());
        header.addView(back);
        TextView title = text("提现", 18, Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        // A zero width with weight 1 lets the title take the spare width, which pushes the record
        // link to the right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView orders = text("提现记录", 14, Color.DKGRAY);
        orders.setOnClickListener(v -> startActivity(new Intent(this, GoldLogActivity.class)));
        header.addView(orders);
        content.addView(header);

        content.addView(text("可提现金额(元)", 14, Color.GRAY), marginTop(24));
        moneyView = text("", 36, Color.parseColor("#FFFF5A4E"));
        moneyView.setTypeface(null, Typeface.BOLD);
        content.addView(moneyView);
        noteView = text("", 13, Color.GRAY);
        content.addView(noteView, marginTop(8));

        withdrawButton = text("全部提现", 16, Color.WHITE);
        withdrawButton.setGravity(Gravity.CENTER);
        withdrawButton.setBackgroundColor(Color.parseColor("#FFFF5A4E"));
        // Vertical padding is three quarters of the side padding; for example, 48px sides give
        // 36px top and bottom.
        withdrawButton.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        withdrawButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("withdrawAll", "ButtonClick", null);
                // A null item means the whole withdrawable amount.
                startWithdraw(null);
            }
        });
        content.addView(withdrawButton, marginTop(24));

        loadMoneyInfo();
    }

    /**
     * The size is applied in sp, so it follows the user's font scale.
     */
    public final TextView text(CharSequence value, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Full width with the top margin converted from dp to pixels.
     */
    public final LinearLayout.LayoutParams marginTop(int dp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtils.dpToPx(this, dp);
        return lp;
    }

    public final void loadMoneyInfo() {
        // geWithdrawInfoV3 is called with an empty string argument.
        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .geWithdrawInfoV3("")
                .enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                        ToastUtils.showToast(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.showToast(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                            return;
                        }
                        // Stored before display so a later withdraw uses this amount.
                        moneyInfo = response.body();
                        showMoneyInfo(moneyInfo);
                    }
                });
    }

    /**
     * Shows the loaded balance; subclasses add their own parts.
     */
    public void showMoneyInfo(ChatsServiceBackend.GetMoneyInfoRes info) {
        moneyView.setText(Strings.nullToEmpty(info.money));
        // The note is rendered as HTML, and a null note shows as empty.
        noteView.setText(Html.fromHtml(Strings.nullToEmpty(info.note)));
        // The server's button text replaces the default only when it is non-empty.
        if (!Strings.isNullOrEmpty(info.button)) {
            withdrawButton.setText(info.button);
        }
    }

    /**
     * item null withdraws the whole amount of moneyInfo; otherwise the item's amount and
     * privilege.
     */
    public final void startWithdraw(final ChatsServiceBackend.WithdrawConfigItem item) {
        // Without an item or a loaded balance there is no amount to send.
        if (item == null && moneyInfo == null) {
            return;
        }
        // getSession is called off the main thread, and the result is passed back with
        // runOnUiThread.
        BackgroundExecutor.getInstance().execute(() -> {
            SecuritySession session = SecurityDevice.getInstance().getSession();
            // Any code other than 10000 only reports the failure code; the user sees no toast.
            if (session.code != 10000) {
                report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(session.code)));
                return;
            }
            // Checked before posting so withdraw does not start for an activity that is ending.
            if (!isDestroyed() && !isFinishing()) {
                runOnUiThread(() -> withdraw(item, session.session));
            }
        });
    }

    private void withdraw(ChatsServiceBackend.WithdrawConfigItem item, String deviceToken) {
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.deviceToken = deviceToken;
        if (item == null) {
            // This reads moneyInfo at send time, which may be a later load than the one shown when
            // the button was pressed.
            req.amount = "" + moneyInfo.amount;
        } else {
            req.amount = item.rmb;
            req.privilege = item.privilege;
        }
        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .withdrawV2(req)
                .enqueue(new ActivityCallback<ChatsServiceBackend.WithdrawRes>(this) {
                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                        ToastUtils.showToast(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> response) {
                        final ChatsServiceBackend.WithdrawRes res = response.body();
                        if (!response.isSuccessful() || res == null) {
                            ToastUtils.showToast(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                            return;
                        }
                        // The balance reloads on every parsed answer, whether error is 0 or not,
                        // before the dialog opens.
                        loadMoneyInfo();
                        String button = TextUtils.isEmpty(res.button) ? "知道了" : res.button;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ChatDoWithdrawActivity.this)
                                .setTitle(res.error == 0 ? "提现成功" : "提现说明")
                                .setMessage(Html.fromHtml(Strings.nullToEmpty(res.message)));
                        // A help page opens only for a failed withdrawal that also carries a url;
                        // otherwise the button just closes the dialog.
                        if (res.error != 0 && !TextUtils.isEmpty(res.url)) {
                            dialog.setPositiveButton(button, (d, which) -> {
                                Intent intent = new Intent(ChatDoWithdrawActivity.this, WebviewActivityPlus.class);
                                intent.putExtra("url", res.url);
                                intent.putExtra("title", "帮助与反馈");
                                startActivity(intent);
                            });
                        } else {
                            dialog.setPositiveButton(button, null);
                        }
                        dialog.show();
                    }
                });
    }
}
