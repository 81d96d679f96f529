/*
 * Shows a withdrawal screen. It loads withdrawal info from the backend and lists each withdrawal
 * option in a RecyclerView, with an inflated footer below the list. Tapping an option's button
 * fetches a device security session on a background executor, then posts back to the UI thread.
 * There it sends a withdrawal request, shows a result dialog and reloads the info. The moneyInfo,
 * fingerShown and bottomView fields are shared between these steps, so onCreate must build the
 * adapter and footer before the first load.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import dialogs.DialogHelper;
import dialogstyle.DialogConfig;
import executor.BackgroundExecutor;

import retrofit2.Call;
import retrofit2.Response;

public class ChatDoWithdrawV3Activity extends BaseActivity {

    /**
     * Binds one WithdrawConfigItem to a row. The item's flag picks the layout: 2 or more shows the
     * action button, 1 shows a progress bar with a tip, and any other value shows the disabled
     * button.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.WithdrawConfigItem> data) {
            super(R.layout.item_money_withdraw_option_v3, data);

        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.WithdrawConfigItem item) {
            // rmbText and title are rendered as HTML markup, not plain text.
            helper.setText(R.id.tv_withdraw_option_money, Html.fromHtml(item.rmbText));
            helper.setText(R.id.tv_withdraw_option_desc, Html.fromHtml(item.title));
            TextView button = (TextView) helper.getViewOrNull(R.id.button);
            button.setEnabled(item.enable);
            LottieAnimationView fingerView = (LottieAnimationView) helper.getViewOrNull(R.id.withdraw_finger);
            // The finger hint is shown once, on the first enabled option, until the user taps a button
            if (item.enable && fingerShown == false && MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("withdrawFinger2", false) == false) {
                // fingerShown is only ever set to true in this code, so at most one row per
                // activity instance starts the finger animation.
                fingerShown = true;
                fingerView.setVisibility(View.VISIBLE);
                fingerView.playAnimation();
            } else {
                // Rows are recycled, so a holder that showed the finger earlier is stopped and
                // hidden here. This also hides the hint if the row that showed it is bound again,
                // for example after setNewData.
                if (fingerView.getVisibility() == View.VISIBLE) {
                    fingerView.cancelAnimation();
                    fingerView.setVisibility(View.GONE);
                }
            }
            if (item.enable) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
            button.setText(item.flagText);
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // commit writes the flag at once, so later binds on this or another screen
                    // skip the hint. The MULTI_PROCESS_MODE store is shared across processes.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("withdrawFinger2", true).commit();
                    if (fingerView.getVisibility() == View.VISIBLE) {
                        fingerView.setVisibility(View.GONE);
                        fingerView.cancelAnimation();
                    }
                    // This starts the withdrawal flow: onOptionSelected, then fetchSessionAsync,
                    // then requestSecuritySession on the background executor.
                    onOptionSelected(ChatDoWithdrawV3Activity.this, item);
                }
            });

            // The first row has no row above it, so its top connector line is hidden.
            if (helper.getPosition() == 0) {
                helper.setVisible(R.id.line_top, false);
            } else {
                helper.setVisible(R.id.line_top, true);
            }

            // The footer view is counted by the adapter, so the last option sits at itemCount - 2
            if (helper.getPosition() == helper.getBindingAdapter().getItemCount() - 2) {
                // Example: with three options plus the footer, getItemCount returns 4, so the
                // option at position 2 (4 - 2) loses its bottom line.
                helper.setVisible(R.id.line_bottom, false);
            } else {
                helper.setVisible(R.id.line_bottom, true);
            }

            // Available options get the light icon and top line. Flag 2 keeps the bottom line
            // light, while flag 3 greys it to mark the end of the available run.
            if (item.flag >= 2) {
                helper.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_light));
                helper.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_light));
                if (item.flag == 2) {
                    helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_light));
                } else if (item.flag == 3) {
                    helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                }
                helper.setVisible(R.id.button, true);
                helper.setVisible(R.id.progress_box, false);
                helper.setVisible(R.id.tipbox, false);
                helper.setVisible(R.id.button_disable, false);
            } else {
                // For flag values below 2, the action button is hidden and the icon and both lines
                // turn grey.
                helper.setVisible(R.id.button, false);
                helper.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_grey));
                helper.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                helper.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                // Flag 1 shows progress toward the option: the bar is set from item.progress and
                // the tip box is shown.
                if (item.flag == 1) {
                    helper.setVisible(R.id.button_disable, false);
                    helper.setVisible(R.id.tipbox, true);
                    helper.setVisible(R.id.progress_box, true);
                    ProgressBar progressBar = helper.findView(R.id.progress);
                    progressBar.setProgress(item.progress);
                } else {
                    helper.setVisible(R.id.button_disable, true);
                    helper.setVisible(R.id.progress_box, false);
                    helper.setVisible(R.id.tipbox, false);
                }
                helper.setText(R.id.tip, item.flagText);
                // The tip text is set first, but an empty flagText hides the tip box even for flag
                // 1.
                if (TextUtils.isEmpty(item.flagText)) {
                    helper.setVisible(R.id.tipbox, false);
                }
            }
        }
    }

    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * Footer row inflated in onCreate. loadMoneyInfo reads it through getBottomView to fill in
     * moreNote2.
     */
    public View bottomView;
    public TextView messageView;

    /**
     * Limits the finger hint to one row per activity instance.
     */
    public boolean fingerShown = false;

    /**
     * Static entry point used by the row button listener. It only hands the item to
     * fetchSessionAsync.
     */
    public static void onOptionSelected(ChatDoWithdrawV3Activity activity, ChatsServiceBackend.WithdrawConfigItem item) {
        activity.fetchSessionAsync(item);
    }

    /**
     * Runs on the UI thread and passes the session string as the request's deviceToken.
     */
    private void withdrawWithSession(ChatsServiceBackend.WithdrawConfigItem item, SecuritySession session) {
        withdraw(item, session.session);
    }

    /**
     * Called from the background executor, so the session lookup runs off the UI thread.
     */
    private void requestSecuritySession(ChatsServiceBackend.WithdrawConfigItem item) {
        SecuritySession session = SecurityDevice.getInstance().getSession();
        // Only code 10000 counts as success. Any other code is reported with its value and the
        // flow stops: no request is sent and no message is shown.
        if (10000 != session.code) {

            report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(session.code)));
        } else {
            report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
            // The activity may have closed while the lookup ran, so nothing is posted to a
            // destroyed or finishing screen.
            if (!isDestroyed() && !isFinishing()) {
                runOnUiThread(() -> withdrawWithSession(item, session));
            }
        }
    }

    /**
     * Last successful info response. It is null until the first load succeeds and is read by
     * withdraw's fallback and by the note_box click.
     */
    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;

    /**
     * Fetches withdrawal info through an ActivityCallback bound to this activity. A network
     * failure, non-2xx status or null body shows a toast and leaves the previous data and list in
     * place. On success it fills the header views and footer text, then replaces the option list.
     */
    public final void loadMoneyInfo() {
        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .geWithdrawInfoV3("")
                .enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                        ToastUtils.showToast(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {

                        if (response.isSuccessful() == false || response.body() == null) {
                            ToastUtils.showToast(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                            return;
                        }
                        moneyInfo = response.body();
                        // The help icon appears only when moreNote has text, the same text the
                        // note_box click shows when no explain_url is configured.
                        if (!Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                            findViewById(R.id.help).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.help).setVisibility(View.GONE);
                        }
                        // The button keeps its layout text unless the response supplies one.
                        if (!Strings.isNullOrEmpty(moneyInfo.button)) {
                            ((TextView) findViewById(R.id.button)).setText(moneyInfo.button);
                        }

                        // Depends on bottomView, which onCreate inflates before its first call to
                        // loadMoneyInfo.
                        TextView bottomFlag = (TextView) (getBottomView(ChatDoWithdrawV3Activity.this).findViewById(R.id.text));
                        // An empty moreNote2 leaves the footer text as it was.
                        if (!Strings.isNullOrEmpty(moneyInfo.moreNote2)) {
                            bottomFlag.setText(Html.fromHtml(moneyInfo.moreNote2));
                        }
                        ((TextView) findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyInfo.money));
                        ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyInfo.note));

                        // Replaces the list and rebinds the rows through convert, where the finger
                        // and line states are worked out again.
                        adapter.setNewData(moneyInfo.items);
                    }
                });
    }

    /**
     * Moves the security session lookup onto BackgroundExecutor. The result comes back through
     * runOnUiThread.
     */
    public final void fetchSessionAsync(ChatsServiceBackend.WithdrawConfigItem item) {
        BackgroundExecutor.getInstance().execute(() -> requestSecuritySession(item));
    }

    /**
     * Builds and sends the withdrawal request. With an item, the amount and privilege come from
     * the item. With a null item, the amount comes from moneyInfo and no privilege is set. If
     * moneyInfo is also null, nothing is sent.
     */
    public final void withdraw(ChatsServiceBackend.WithdrawConfigItem item, String deviceToken) {

        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.deviceToken = deviceToken;
        if (item == null) {
            if (moneyInfo == null) {
                return;
            } else {
                // String concatenation turns amount into text, whatever its numeric type.
                req.amount = "" + moneyInfo.amount;
            }
        } else {
            req.amount = item.rmb;
            req.privilege = item.privilege;
        }

        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .withdrawV2(req)
                .enqueue(new ActivityCallback<ChatsServiceBackend.WithdrawRes>(this) {
                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                        ToastUtils.showToast(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> response) {
                        // Both a failed status and a missing body are shown to the user as a
                        // network error.
                        if (response.body() == null || response.isSuccessful() == false) {
                            ToastUtils.showToast(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                            return;
                        }
                        // Info is reloaded after any delivered response, success or refusal, so
                        // the list and balance reflect the server's new state.
                        refreshMoneyInfo(ChatDoWithdrawV3Activity.this);

                        // An error value of 0 means success. The dialog shows the server message,
                        // and its OK handler adds no action of its own.
                        if (response.body().error == 0) {
                            DialogHelper.showMessage(ChatDoWithdrawV3Activity.this, "提现成功", response.body().message, "知道了")
                                    .setOnOkButtonClickListener((dialog, v) -> {
                                        return false;
                                    }).setMessageTextInfo(new DialogConfig().setBold(false)
                                            .setGravity(Gravity.CENTER)
                                            .setFontColor(getResources().getColor(R.color.main_color)));
                        } else {
                            ChatsServiceBackend.WithdrawRes res = response.body();
                            // On refusal, the message is rendered as HTML. The button label comes
                            // from the response, with the default label used when none is given.
                            CharSequence note = "";
                            if (res != null) {
                                note = Html.fromHtml(Strings.nullToEmpty(res.message));
                            }

                            String buttonText = "知道了";
                            if (res != null && !TextUtils.isEmpty(res.button)) {
                                buttonText = res.button;
                            }
                            DialogHelper.showMessage(ChatDoWithdrawV3Activity.this, "提现说明", note, buttonText)
                                    .setOnOkButtonClickListener((dialog, v) -> {
                                        // When the response carries a url, OK also opens it in
                                        // WebviewActivityPlus with a fixed help title. Without a
                                        // url, OK only dismisses.
                                        if (res == null || TextUtils.isEmpty(res.url)) {
                                            return false;
                                        }
                                        Intent intent = new Intent(ChatDoWithdrawV3Activity.this,
                                                WebviewActivityPlus.class);
                                        intent.putExtra("url", res.url);
                                        intent.putExtra("title", "帮助与反馈");
                                        startActivity(intent);
                                        return false;
                                    })
                                    .setMessageTextInfo(new DialogConfig().setBold(false).setGravity(Gravity.CENTER)
                                            .setFontColor(getResources().getColor(R.color.textNormal)));
                        }
                    }
                });
    }

    public static View getBottomView(ChatDoWithdrawV3Activity activity) {
        return activity.bottomView;
    }

    public static void refreshMoneyInfo(ChatDoWithdrawV3Activity activity) {
        activity.loadMoneyInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw_v3);
        ViewUtils.setupHeader(findViewById(R.id.header));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens GoldLogActivity to show the record list.
        findViewById(R.id.orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, GoldLogActivity.class);
                startActivity(intent);
            }
        });
        // Help prefers the configured explain_url page. Otherwise it shows moreNote in a dialog,
        // but only once info has loaded and moreNote is not empty. If neither is available, the
        // click does nothing beyond the report.
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help", "ButtonClick", null);

                if (!Strings.isNullOrEmpty(AppServer.getConfig(ChatDoWithdrawV3Activity.this).explain_url)) {
                    Intent intent = new Intent(ChatDoWithdrawV3Activity.this, WebviewActivityPlus.class);
                    intent.putExtra("url", AppServer.getConfig(ChatDoWithdrawV3Activity.this).explain_url);
                    startActivity(intent);
                } else {
                    ChatsServiceBackend.GetMoneyInfoRes res = moneyInfo;
                    if (res != null && !Strings.isNullOrEmpty(res.moreNote)) {
                        DialogHelper.showMessage(ChatDoWithdrawV3Activity.this, "提示",
                                Html.fromHtml(moneyInfo.moreNote))
                                .setMessageTextInfo(new DialogConfig()
                                        .setGravity(Gravity.CENTER)
                                        .setFontSize(3));
                    }
                }
            }
        });
        // Opens ChatDoWithdrawActivity. The hide_withdraw config flag hides this entry completely.
        View bottomButton = findViewById(R.id.bottom);
        bottomButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(ChatDoWithdrawV3Activity.this, ChatDoWithdrawActivity.class));
            }
        });
        if (AppServer.getConfig(ChatDoWithdrawV3Activity.this).hide_withdraw) {
            bottomButton.setVisibility(View.GONE);
        } else {
            bottomButton.setVisibility(View.VISIBLE);
        }

        messageView = (TextView) findViewById(R.id.message);
        recyclerView = (RecyclerView) findViewById(R.id.input_box);
        // The adapter starts with no data, and rows arrive when loadMoneyInfo succeeds.
        adapter = new QuickAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // This listener is empty, so tapping a row body does nothing. Withdrawals start only from
        // the row button set in convert.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Passing recyclerView as parent with attach false gives the footer the list's layout
        // params without adding it directly. addFooterView then places it after the options, which
        // is why the last option sits at itemCount - 2.
        bottomView = LayoutInflater.from(this).inflate(
                R.layout.list_item_withdraw_v3_bottom,
                recyclerView,
                false);
        adapter.addFooterView(bottomView);

        // Runs last, because its response handler uses both adapter and bottomView.
        loadMoneyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int selectedIndex = -1;
}
