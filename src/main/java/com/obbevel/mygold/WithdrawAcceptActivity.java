/*
 * Shows a withdrawal-accepted screen filled from the intent's message, rmb and nickname extras.
 * The OK button stays locked for three seconds. When goRate is 1, a ten-second countdown replaces
 * the ad view. Tapping OK either opens a three-option rating menu or finishes. A counter stored
 * under "showRateDialog" in MMKV caps the menu at three showings; onCreate, showRateDialog and
 * rateAndFinish all use it. Each showing adds one, and choosing the good rating sets it straight
 * to three and opens the market comment page.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.mygold.utils.MarketUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import dialogs.BottomMenuDialog;
import listeners.OnOptionSelectListener;

public class WithdrawAcceptActivity extends BaseActivity {
    public WebViewFragment webFragment;

    /**
     * Copied from the goRate extra. Only 1 turns on the countdown, and it is forced to 0 once the
     * rate counter has reached its cap.
     */
    public int goRateMode = 0;
    /**
     * Wall-clock start for the countdown, so the shown value follows real elapsed time rather than
     * the number of ticks.
     */
    public long openTime = 0L;
    public boolean rateHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw_accept);
        findViewById(R.id.withdraw_accept_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
        ((TextView) findViewById(R.id.tv_withdraw_progress_hint)).setText(getIntent().getStringExtra("message"));
        ((TextView) findViewById(R.id.tv_withdraw_accept_money)).setText(getIntent().getStringExtra("rmb"));
        ((TextView) findViewById(R.id.tv_withdraw_accept_account_name)).setText(getIntent().getStringExtra("nickname"));
        goRateMode = getIntent().getIntExtra("goRate", 0);
        //限制评论次数
        if (MMKV.defaultMMKV(2, null).getInt("showRateDialog", 0) >= 3) {
            goRateMode = 0;
        }
        openTime = System.currentTimeMillis();
        if (goRateMode == 1) {
            findViewById(R.id.withdrawTimer).setVisibility(View.VISIBLE);
            findViewById(R.id.adView).setVisibility(View.INVISIBLE);
            final TextView timeText = findViewById(R.id.timeText);
            findViewById(R.id.withdrawTimer).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the tick chain once the activity is finishing or destroyed, so no more
                    // views are touched.
                    if (isDestroyed() || isFinishing()) return;
                    // Remaining seconds come from elapsed milliseconds with integer division:
                    // after 3400 ms it shows 10 - 3 = 7. A late tick past ten seconds is clamped
                    // to 0, and at 0 the runnable stops rescheduling.
                    long time = 10 - (System.currentTimeMillis() - openTime) / 1000;
                    if (time < 0) time = 0;
                    timeText.setText("" + time);
                    if (time > 0) {
                        findViewById(R.id.withdrawTimer).postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }

        TextView ok = findViewById(R.id.ok);
        // Three delayed posts count the label down 3, 2, 1 in one-second steps. Only the 3000 ms
        // post enables the button, so OK cannot be tapped during the first three seconds.
        ok.setEnabled(false);
        ok.setText("知道了(3)");
        ok.postDelayed(() -> {
            ok.setText("知道了(2)");
            ok.setEnabled(false);
        }, 1000);
        ok.postDelayed(() -> {
            ok.setText("知道了(1)");
            ok.setEnabled(false);
        }, 2000);
        ok.postDelayed(() -> {
            ok.setText("知道了");
            ok.setEnabled(true);
        }, 3000);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showRateDialog returns false because the cap is reached, OK just finishes.
                // Otherwise the menu's handlers finish the activity.
                if (!showRateDialog()) {
                    finish();
                }
            }
        });
    }

    public void rateAndFinish() {
        // Writing 3 rather than count + 1 reaches the cap at once, so a user who rated well is
        // never shown the menu again.
        MMKV.defaultMMKV(2, null).putInt("showRateDialog", 3).commit();
        report("goRate", "good", null);
        MarketUtils.goToMarketComment(this);
        finish();
    }

    /**
     * Cancelling the rating menu also finishes the activity; false is returned to BaseDialog's
     * listener.
     */
    private boolean onRateDialogCancel(BaseDialog dialogBuilder, View view) {
        finish();
        return false;
    }

    public final boolean showRateDialog() {
        // Trace: stored 0 shows the menu and stores 1; stored 2 shows it and stores 3; stored 3
        // returns false without showing. The count is raised before the user picks, so a cancelled
        // menu still counts.
        int count = MMKV.defaultMMKV(2, null).getInt("showRateDialog", 0);
        if (count >= 3) return false;
        report("showRateDialog", "show", null);
        MMKV.defaultMMKV(2, null).putInt("showRateDialog", count + 1).commit();
        List<String> list = new ArrayList();
        list.add("到账了，好评 ⭐⭐⭐⭐⭐");
        list.add("没到帐，差评");
        list.add("一般般，下次再说");
        BottomMenuDialog.show(this, list, new OnOptionSelectListener() {
            @Override
            public void onSelect(String datas, int position) {
                // Position 0 is the good rating and goes through rateAndFinish. Position 1 logs
                // "bad", and any other position logs "pass"; both then finish.
                if (position == 0) {
                    report("showRateDialog", "good", null);
                    rateAndFinish();
                } else if (position == 1) {
                    report("showRateDialog", "bad", null);
                    finish();
                } else {
                    report("showRateDialog", "pass", null);
                    finish();
                }
            }
        }).setOnCancelButtonClickListener(this::onRateDialogCancel).setTitle("亲，好用就给个好评吧😘");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
