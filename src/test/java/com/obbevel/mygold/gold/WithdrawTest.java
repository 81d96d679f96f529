/*
 * Exercises the withdrawal flows against the stub server: the V3 withdraw page, the quick withdraw
 * dialog on the reward overlay, the withdraw-any page, and the paged gold and withdrawal logs.
 * Before each test the server gets two withdraw options, 0.01 and 100 yuan, and after it the
 * earlier server data is written back so later tests see it. openWithdraw is the shared route to
 * the V3 page. shown and shownDialog poll Robolectric's shown dialogs and are also called from
 * other test classes in this package. Gold converts to yuan at 10000 gold per yuan, so the 0.01
 * option costs 100 gold.
 */
package com.obbevel.mygold.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.ImmediatelyWithdrawActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.drama.TTDramaPlayerActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.WithdrawOkDialog;
import com.obbevel.mygold.chat.GoldLogActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;

import events.ActionEvent;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class WithdrawTest {
    /**
     * Holds the values that setData hands back when the test data goes in, so restoreServerData
     * can write them back afterwards.
     */
    private JsonElement options;
    private JsonElement useV3;

    /** The server offers 0.01 yuan (100 gold, which the balance covers) and 100 yuan (which it does not). */
    @Before
    public void serveTwoOptionsOnTheV3Page() {
        // Each option is an rmb amount string. At 10000 gold a yuan, the first costs 100 gold and
        // the second 1000000.
        options = StubServer.get().setData("withdrawOptions", JsonParser.parseString(
                "[{\"rmb\":\"0.01\",\"title\":\"\"},{\"rmb\":\"100\",\"title\":\"\"}]"));
        useV3 = StubServer.get().setData("useWithdrawV3", new JsonPrimitive(true));
    }

    @After
    public void restoreServerData() {
        StubServer.get().setData("withdrawOptions", options);
        // When no earlier useWithdrawV3 value came back, a concrete false is written rather than
        // null.
        StubServer.get().setData("useWithdrawV3", useV3 == null ? new JsonPrimitive(false) : useV3);
    }

    /** From the task tab's withdraw button to the V3 page (the server turns it on through the reward overlay). */
    static ChatDoWithdrawV3Activity openWithdraw() {
        MainActivityV2 main = AppDriver.startMain(true);
        // The flag is read from multi-process MMKV, which the overlay sets from the server's
        // reply. Waiting for it ensures the tap below is made with V3 switched on.
        AppDriver.waitUntil("the reward overlay's withdraw switch",
                () -> MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false));
        HomeFragment home = AppDriver.openTasks(main);
        AppDriver.tap(home.headerView.findViewById(R.id.button2));
        ChatDoWithdrawV3Activity page = AppDriver.follow(main, ChatDoWithdrawV3Activity.class);
        // Both served options must be bound before tests index rows 0 and 1.
        AppDriver.waitUntil("the withdraw options", () -> page.adapter.getData().size() == 2);
        return page;
    }

    @Test
    public void withdrawingDeductsTheGoldShowsTheNewBalanceAndLogsIt() {
        ChatDoWithdrawV3Activity page = openWithdraw();
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        TextView money = page.findViewById(R.id.money);
        // The balance shows as yuan with two decimals. For example, 12345 gold is 1.2345 yuan and
        // shows as 1.23.
        assertEquals(String.format("%.2f", before / 10000.0), money.getText().toString());

        // Row 0 is the 0.01-yuan option, which the balance covers, so its withdraw button must be
        // visible.
        View button = AppDriver.row(page.recyclerView, 0).findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        AppDriver.tap(button);
        // 100 gold is the price of 0.01 yuan. Polling the stub server confirms that the deduction
        // reached the server, not only the screen.
        AppDriver.waitUntil("the withdrawal", () -> StubServer.get().goldOf(uid) == before - 100);
        assertTrue(AppDriver.textOf(AppDriver.latestDialog().getWindow().getDecorView()).contains("提现成功"));
        AppDriver.waitUntil("the new balance", () -> money.getText().toString().equals(String.format("%.2f", (before - 100) / 10000.0)));

        // the gold log, from the page's orders link, lists the withdrawal first
        AppDriver.tap(page.findViewById(R.id.orders));
        GoldLogActivity log = AppDriver.follow(page, GoldLogActivity.class);
        AppDriver.waitUntil("the gold log", () -> !log.logAdapter.getData().isEmpty());
        String first = AppDriver.textOf(AppDriver.row(log.findViewById(R.id.logs), 0));
        // The row must name the 0.01-yuan withdrawal and its -100 gold change. The row text
        // doubles as the failure message.
        assertTrue(first, first.contains("提现 0.01 元") && first.contains("-100"));
    }

    /** A gold log longer than one page lists every row once its pages are scrolled through. */
    @Test
    public void goldLogListsEveryRowAcrossPages() {
        ChatDoWithdrawV3Activity page = openWithdraw();
        // These reports add gold-log rows. The assertion below checks that the log then holds more
        // than 20, so it spans more than one page.
        for (int i = 0; i < 20; i++) {
            AppDriver.server("POST", "/read-timer/report", AppServer.getToken(), "{\"duration\":30000}");
        }
        // The expected total comes from the server with a 100-row limit, so the count is only
        // exact while the log holds at most 100 rows.
        int rows = AppDriver.server("GET", "/chats/get-money-logs?offset=0&limit=100", AppServer.getToken(), null)
                .getAsJsonArray("items").size();
        assertTrue("rows: " + rows, rows > 20);

        AppDriver.tap(page.findViewById(R.id.orders));
        GoldLogActivity log = AppDriver.follow(page, GoldLogActivity.class);
        androidx.recyclerview.widget.RecyclerView list = log.findViewById(R.id.logs);
        // Each poll draws a frame and scrolls 200 pixels, so the adapter's load-more module asks
        // for the next page. The loop ends when the module reports End.
        AppDriver.waitUntil("the end of the gold log", () -> {
            AppDriver.nextFrame();
            list.scrollBy(0, 200);
            return log.logAdapter.getLoadMoreModule().getLoadMoreStatus()
                    == com.chad.library.adapter.base.loadmore.LoadMoreStatus.End;
        });
        // The adapter must end up holding as many rows as the server returned.
        assertEquals(rows, log.logAdapter.getData().size());
    }

    @Test
    public void shortBalanceShowsWhatIsMissingInsteadOfTheButton() {
        ChatDoWithdrawV3Activity page = openWithdraw();
        long gold = StubServer.get().goldOf(AppServer.getUid());
        View large = AppDriver.row(page.recyclerView, 1);
        // Row 1 is the 100-yuan option (1000000 gold), which the balance does not cover.
        assertTrue(large.findViewById(R.id.button).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, large.findViewById(R.id.tipbox).getVisibility());
        // The shortfall is 1000000 minus the balance. With 2500 gold, the tip reads 997500.
        assertTrue(AppDriver.textOf(large).contains("还差" + (1000000 - gold) + "金币"));
        // Only showing the page must not change the balance.
        assertEquals(gold, StubServer.get().goldOf(AppServer.getUid()));
    }

    /**
     * The quick withdraw dialog (withdrawDlg action, from the reward overlay's withdraw box when the
     * balance covers an option) lists the server's options with the first one chosen; its button
     * withdraws that option, the result dialog shows the amount, and once it closes the overlay
     * shows the balance after the withdrawal.
     */
    @Test
    public void quickDialogWithdrawsTheChosenOption() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        AppDriver.tap(AppDriver.dramaRow(main, "山村小神医"));
        RewardMainCoverView cover = AppDriver.follow(main, TTDramaPlayerActivity.class).coverView;
        // The overlay's home data must have arrived before its withdraw box is tapped.
        AppDriver.waitUntil("the overlay", () -> cover.homeInfo != null);
        AppDriver.tap(cover.withdrawBox);
        WithdrawOkDialog.WithdrawOkView quick = shown(WithdrawOkDialog.WithdrawOkView.class);
        AppDriver.waitUntil("the options", () -> quick.adapter != null && quick.adapter.getData().size() == 2);
        assertEquals("0.01", quick.adapter.getData().get(0).rmbText3);
        // A colorflag of 1 marks the chosen option; the first option starts out chosen.
        assertEquals(1, quick.adapter.getData().get(0).colorflag);

        AppDriver.tap(quick.findViewById(R.id.ok));
        AppDriver.waitUntil("the withdrawal", () -> StubServer.get().goldOf(uid) == before - 100);
        WithdrawOkDialog.ShowOkDlgView result = shown(WithdrawOkDialog.ShowOkDlgView.class);
        assertEquals("0.01", ((TextView) result.findViewById(R.id.amount)).getText().toString());
        assertEquals("用户" + uid, ((TextView) result.findViewById(R.id.name)).getText().toString());
        AppDriver.tap(result.findViewById(R.id.close));
        AppDriver.waitUntil("the new balance on the overlay", () -> cover.balanceView.getText().toString()
                .equals(String.format("%.2f", (before - 100) / 10000.0) + "元"));
    }

    /** Choosing in the quick dialog an option the balance does not cover: the server refuses and says what is missing. */
    @Test
    public void quickDialogRefusesAnOptionTheBalanceDoesNotCover() {
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        // The withdrawDlg action is posted straight on the EventBus, which opens the quick dialog
        // without going through the overlay's withdraw box.
        EventBus.getDefault().post(new ActionEvent("withdrawDlg", "level"));
        WithdrawOkDialog.WithdrawOkView quick = shown(WithdrawOkDialog.WithdrawOkView.class);
        AppDriver.waitUntil("the options", () -> quick.adapter != null && quick.adapter.getData().size() == 2);

        // Tapping row 1 moves the choice: the flags swap, so only the second option is marked.
        AppDriver.tap(AppDriver.row(quick.findViewById(R.id.list), 1));
        assertEquals(0, quick.adapter.getData().get(0).colorflag);
        assertEquals(1, quick.adapter.getData().get(1).colorflag);
        AppDriver.tap(quick.findViewById(R.id.ok));
        // The server refuses the withdrawal, and the explanation dialog repeats the shortfall of
        // 1000000 minus the balance.
        assertTrue(AppDriver.textOf(shownDialog("提现说明")).contains("余额不足，还差" + (1000000 - gold) + "金币"));
        assertEquals(gold, StubServer.get().goldOf(uid));
    }

    /** Withdraw any amount (withdraw_any action) shows the balance and withdraws all of it. */
    @Test
    public void withdrawAnyAmountTakesTheWholeBalance() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        EventBus.getDefault().post(new ActionEvent("withdraw_any"));
        ChatDoWithdrawActivity page = AppDriver.follow(main, ChatDoWithdrawActivity.class);
        String yuan = String.format("%.2f", before / 10000.0);
        AppDriver.waitUntil("the balance", () -> page.moneyView.getText().toString().equals(yuan));

        AppDriver.tap(page.withdrawButton);
        // The gold taken is the shown yuan converted back, rounded so that float error such as
        // 12299.999 still gives an exact figure. For example, 12345 gold shows as 1.23, so 12300
        // is taken and 45 stays.
        long taken = Math.round(Double.parseDouble(yuan) * 10000);
        AppDriver.waitUntil("the withdrawal", () -> StubServer.get().goldOf(uid) == before - taken);
        AppDriver.waitUntil("the new balance", () -> page.moneyView.getText().toString()
                .equals(String.format("%.2f", (before - taken) / 10000.0)));
        // The success dialog quotes the same two-decimal amount the page showed.
        assertTrue(AppDriver.textOf(shownDialog("提现成功")).contains("提现 " + yuan + " 元已提交"));
    }

    /** The withdrawal log (withdrawV2 action) shows 20 orders; scrolling to its end adds the rest, none left out. */
    @Test
    public void withdrawLogNextPageLeavesNoOrderOut() {
        MainActivityV2 main = AppDriver.startMain(true);
        String token = AppServer.getToken();
        // The first page holds 20 orders, so a total above 20 guarantees that scrolling must fetch
        // a later page.
        for (int i = 0; i < 20; i++) {
            AppDriver.server("POST", "/read-timer/report", token, "{\"duration\":30000}");
        }
        int total = AppDriver.server("GET", "/golds/orders-v2?offset=0&limit=100&type=xianwan", token, null)
                .getAsJsonArray("orders").size();
        assertTrue(total > 20);

        EventBus.getDefault().post(new ActionEvent("withdrawV2"));
        ImmediatelyWithdrawActivity page = AppDriver.follow(main, ImmediatelyWithdrawActivity.class);
        // The first page loads exactly 20 orders before any scrolling.
        AppDriver.waitUntil("the first page", () -> page.adapter.getData().size() == 20);
        AppDriver.waitUntil("the end of the log", () -> {
            AppDriver.nextFrame();
            page.logList.scrollBy(0, 200);
            return page.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
        assertEquals(total, page.adapter.getData().size());
    }

    /** The shown popup view of the given type (searching every shown dialog, as later replies may open others). */
    static <T extends View> T shown(Class<T> type) {
        // A one-element array lets the polling lambda hand its result out, because a lambda can
        // only capture effectively final locals.
        Object[] found = new Object[1];
        AppDriver.waitUntil("a " + type.getSimpleName(), () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // Each poll walks every dialog that is still showing, not just the latest, and the
                // first one holding a view of the type wins. This way a view is found even after
                // later dialogs open over it.
                if (d.isShowing() && (found[0] = AppDriver.find(d.getWindow().getDecorView(), type, null)) != null) {
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The view of a shown dialog whose text contains the given text. */
    static View shownDialog(String text) {
        View[] found = new View[1];
        AppDriver.waitUntil("a dialog with " + text, () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // The decor view is stored before its text is checked, so found[0] can hold a
                // non-matching view mid-poll. It is returned only after a match has ended the
                // wait.
                if (d.isShowing() && AppDriver.textOf(found[0] = d.getWindow().getDecorView()).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
