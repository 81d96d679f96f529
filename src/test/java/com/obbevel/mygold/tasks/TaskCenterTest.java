/*
 * Checks the task tab and task actions against StubServer's state. The tab must show the balance
 * and the server's tasks, a claim pays a task's gold once a day, and a webread page pays after
 * three pages are read. The games action must show the game centre, and calendar actions write a
 * reminder only when a calendar account exists. Actions are posted as ActionEvents, and the main
 * looper is idled so their handlers run before the checks. OneCalendar supplies the content
 * resolver with a calendar cursor.
 */
package com.obbevel.mygold.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.GameCenterFragment;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SearchTaskWebActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import events.ActionEvent;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class TaskCenterTest {

    // the list header is at position 0, the first task at 1
    @Test
    public void taskTabShowsTasksAndBalanceFromServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        HomeFragment home = AppDriver.openTasks(main);
        long gold = StubServer.get().goldOf(AppServer.getUid());
        assertTrue(AppDriver.textOf(home.headerView).contains(gold + "金币"));
        // Row 1 is therefore the first task, which must offer the drama task with its +100 gold.
        String first = AppDriver.textOf(AppDriver.row(home.recyclerView, 1));
        assertTrue(first, first.contains("看短剧") && first.contains("+100金币"));
    }

    /** The first task row still offering its reward today (the app keeps its account between tests). */
    static int unclaimed(HomeFragment home) {
        for (int i = 0; i < home.adapter.getData().size(); i++) {
            // Only tasks still claimable today carry the getreward action; the first such index is
            // returned.
            if ("getreward".equals(home.adapter.getData().get(i).action)) return i;
        }
        throw new AssertionError("every task is claimed today");
    }

    @Test
    public void claimingATaskPaysItsGoldOnceADay() {
        MainActivityV2 main = AppDriver.startMain(true);
        HomeFragment home = AppDriver.openTasks(main);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        int index = unclaimed(home);
        String count = home.adapter.getData().get(index).count;
        // The gold is the digits of the count text, so "+100金币" gives 100.
        long gold = Long.parseLong(count.replaceAll("[^0-9]", ""));
        // The adapter index is shifted by one for the header row.
        View task = AppDriver.row(home.recyclerView, index + 1);

        AppDriver.tap(task);
        AppDriver.waitUntil("the reward", () -> StubServer.get().goldOf(uid) == before + gold);
        Dialog reward = AppDriver.latestDialog();
        assertTrue(AppDriver.textOf(reward.getWindow().getDecorView()).contains(String.valueOf(gold)));
        reward.dismiss();

        AppDriver.tap(task);
        // The refusal must be a new showing dialog, not the dismissed reward dialog.
        AppDriver.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != reward
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppDriver.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今日已领取"));
        assertEquals(before + gold, StubServer.get().goldOf(uid));
    }

    private static String searchProgress() {
        // Asks the server directly, with the user's token, for the search-task progress text such
        // as 0/3.
        return AppDriver.server("GET", "/search-tasks/info", AppServer.getToken(), null).get("progressText").getAsString();
    }

    /** A "webread" task opens the page; each page the user reads for the interval counts on the server, and three pay the reward. */
    @Test
    public void readingThreePagesForTheIntervalPaysTheReward() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        assertEquals("0/3", searchProgress());
        String start = "https://m.baidu.com/s?word=webread";
        // The webread argument is JSON holding the start URL, title, note and an interval of 1
        // second.
        EventBus.getDefault().post(new ActionEvent("webread", "",
                "{\"url\":\"" + start + "\",\"title\":\"阅读赚金币\",\"note\":\"浏览1秒\",\"interval\":1}"));
        ShadowLooper.idleMainLooper();
        SearchTaskWebActivity page = AppDriver.follow(main, SearchTaskWebActivity.class);
        // The open time starts the five-second clock checked below.
        long opened = System.currentTimeMillis();
        assertEquals("浏览1秒", ((TextView) page.findViewById(R.id.note)).getText().toString());
        WebView web = AppDriver.find(page.getWindow().getDecorView(), WebView.class, null);
        ShadowWebView engine = Shadows.shadowOf(web);
        assertEquals(start, engine.getLastLoadedUrl());
        // Progress 100 reports the start page as fully loaded, as a real engine would.
        engine.getWebChromeClient().onProgressChanged(web, 100);

        // only pages the user opens after the first five seconds count
        AppDriver.waitUntil("five seconds on the page", () -> System.currentTimeMillis() > opened + 5200);
        for (int read = 1; read <= 3; read++) {
            // Each page is loaded, titled and finished, then the looper advances a second per try
            // until the server reads read/3, for example 2/3 after the second page.
            web.loadUrl("https://m.baidu.com/result-" + read);
            engine.getWebChromeClient().onReceivedTitle(web, "结果页" + read);
            engine.getWebChromeClient().onProgressChanged(web, 100);
            String counted = read + "/3";
            AppDriver.waitUntil("page " + read + " counted", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return counted.equals(searchProgress());
            });
        }
        // The third counted page pays 200 gold.
        AppDriver.waitUntil("the reward", () -> StubServer.get().goldOf(uid) == gold + 200);
        AppDriver.waitUntil("the server's progress on the page",
                () -> "3/3".equals(((TextView) page.findViewById(R.id.note)).getText().toString()));
    }

    /** The "games" action shows the game centre. */
    @Test
    public void gamesActionShowsTheGameCentre() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("games"));
        ShadowLooper.idleMainLooper();
        // The game centre is looked up by its fragment tag games and must be visible.
        GameCenterFragment games = (GameCenterFragment) main.getSupportFragmentManager().findFragmentByTag("games");
        assertTrue(games != null && games.isVisible());
        assertTrue(AppDriver.textOf(games.rootView).contains("游戏中心"));
    }

    /** The phone's calendar, with one account calendar (id 1). */
    static final class OneCalendar extends BaseCursor {
        private boolean closed;

        @Override
        public boolean moveToFirst() {
            // Always reports a first row, so the lookup finds an account calendar.
            return true;
        }

        @Override
        public long getLong(int column) {
            // Every long column reads 1, so the calendar id found is 1.
            return 1;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** A "calendar" action asks for the calendar permission, writes the reminder and tells the server. */
    @Test
    public void calendarActionAddsTheReminderAndTellsTheServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        ShadowContentResolver calendar = Shadows.shadowOf(main.getContentResolver());
        calendar.setCursor(CalendarContract.Calendars.CONTENT_URI, new OneCalendar());
        EventBus.getDefault().post(new ActionEvent("calendar",
                "{\"type\":\"sign\",\"title\":\"签到提醒\",\"desc\":\"记得签到领金币\",\"start\":1800000000,\"end\":1800000600,\"rule\":\"FREQ=DAILY\"}"));
        ShadowLooper.idleMainLooper();

        // the user allows the calendar
        assertEquals(2, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        main.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // The first insert is the event carrying the title, and the second is its reminder.
        assertEquals("签到提醒", calendar.getInsertStatements().get(0).getContentValues().get(CalendarContract.Events.TITLE));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, calendar.getInsertStatements().get(1).getUri());
        // The server learns of the sign reminder after the writes, so it is waited for.
        AppDriver.waitUntil("the server told", () -> StubServer.get().calendarOf(AppServer.getUid()).contains("sign"));
    }

    /** Without a calendar account on the phone the reminder fails, and the server is not told it was added. */
    @Test
    public void calendarReminderWithoutACalendarFailsAndTellsNobody() {
        MainActivityV2 main = AppDriver.startMain(true);
        // The permission is granted up front and no calendar cursor is set, so the failure comes
        // from finding no calendar, not from the permission.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        EventBus.getDefault().post(new ActionEvent("calendar",
                "{\"type\":\"story\",\"title\":\"追书提醒\",\"start\":1800000000,\"end\":1800000600}"));
        ShadowLooper.idleMainLooper();
        assertEquals("添加提醒失败", ShadowToast.getTextOfLatestToast());
        // No insert and no server record show that the failure stopped before anything was
        // written.
        assertTrue(Shadows.shadowOf(main.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(StubServer.get().calendarOf(AppServer.getUid()).isEmpty());
    }
}
