/*
 * Opens stories in the SDK reader, from the storyV2 tab or from an app action, and checks what the
 * app's reader config adds. That covers free chapters, a lock view on later chapters that a reward
 * ad removes, gold paid for the unlock, favourites, the menu with the balance, and feed ads kept
 * in StoryAdCache. Before each test the singletons and the SDK's history and favourite maps are
 * reset by reflection. openFromHome waits for the config to be stored before following the reader,
 * and nextPage taps the reader's next-page text.
 */
package com.obbevel.mygold.story;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.google.gson.JsonObject;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

import app.feed.StoryAdCache;
import app.feed.StoryReaderManager;
import events.ActionEvent;
import stubserver.StubServer;

/** Reading a story in the SDK reader with the app's reader config: opening it, free and locked chapters, the countdown unlock, the menu and the ads. */
@RunWith(AppRunner.class)
public class StoryReaderTest {

    /**
     * A test stands for a new process on a new device: the reader manager and the ad cache singletons,
     * which keep the last test's unlocked chapters and ads, start again (the store they were read from
     * is new), and the novel SDK holds no reading history or favourites (the reader opens a story at
     * the chapter last read).
     */
    @Before
    public void freshStoryState() throws ReflectiveOperationException {
        // setAccessible lets a non-public field be written, and the null target passed to set
        // works only because the field is static.
        Field instance = StoryReaderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // StoryAdCache exposes its singleton field directly, so it is cleared without reflection.
        StoryAdCache.sInstance = null;
        // Both SDK maps are cleared in place rather than replaced, so any code already holding a
        // map sees it empty.
        for (String name : new String[] {"HISTORY", "FAVORITES"}) {
            Field f = NovSdk.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    /** Taps the story; the reader opens once the reader config of the server is stored, as it has time to on a device. */
    private static NovReaderActivity openFromHome(MainActivityV2 main, String desc) {
        AppDriver.tap(StoryHomeTest.storyRow(main, desc));
        // Reads the multi-process default MMKV store, whose decodeParcelable returns null until a
        // value under this key exists.
        AppDriver.waitUntil("the story config", () -> MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                .decodeParcelable("key_story_config", StoryConfigModel.class) != null);
        // follow runs only after the config wait, so the activity it picks up is the reader
        // started by the tap.
        return AppDriver.follow(main, NovReaderActivity.class);
    }

    private static void nextPage(NovReaderActivity reader) {
        AppDriver.tap(AppDriver.viewWithText(reader.getWindow().getDecorView(), "下一页"));
    }

    @Test
    public void freeChaptersReadWithoutLock() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        NovReaderActivity reader = openFromHome(main, "他回到了高考前一百天，这一次他要改写所有人的命运。");
        View root = reader.getWindow().getDecorView();
        AppDriver.text(root, "重回高考那一年  第1章 1/2");
        // Two pages finish chapter 1 (pages 1/2 and 2/2) and land on chapter 2 page 1/2; no lock
        // view there means chapter 2 of this story is free.
        for (int i = 0; i < 2; i++) nextPage(reader);
        AppDriver.text(root, "重回高考那一年  第2章 1/2");
        assertNull(AppDriver.find(root, NovelLockView.class, null));
    }

    @Test
    public void lockedChapterUnlocksAfterRewardAd() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        String uid = AppServer.getUid();
        // The gold is read before opening the story so the unlock reward shows as a rise.
        long gold = StubServer.get().goldOf(uid);
        NovReaderActivity reader = openFromHome(main, "一封迟到十年的信，揭开了小镇的旧事。");
        View root = reader.getWindow().getDecorView();
        // Four taps pass chapters 1 and 2 at two pages each and reach chapter 3, which is locked
        // for this story.
        for (int i = 0; i < 4; i++) nextPage(reader);
        AppDriver.text(root, "雨夜来信  第3章 1/2");
        NovelLockView lock = AppDriver.find(root, NovelLockView.class, null);
        assertNotNull(lock);
        AppDriver.text(lock, "点击观看视频解锁当前章节");
        // Tapping the unlock button starts the reward ad, which watchAd plays through in the
        // reader.
        AppDriver.tap(lock.getUnlockButton());

        AppDriver.watchAd(reader);

        // The lock view leaves the tree once the reward arrives, and only then must the chapter's
        // own text show.
        AppDriver.waitUntil("the chapter unlocked", () -> AppDriver.find(root, NovelLockView.class, null) == null);
        AppDriver.text(root, "第3章 回信\n\n她决定写一封回信，寄往信里提到的那个地址。");
        // The unlock gold may reach the server after the view changes, so it is waited for rather
        // than asserted.
        AppDriver.waitUntil("the unlock gold", () -> StubServer.get().goldOf(uid) > gold);
    }

    @Test
    public void openStoryActionOpensReaderAtThatStory() {
        MainActivityV2 main = AppDriver.startMain(false);
        // Posting the openStory action with argument 9004 on the event bus opens the reader with
        // no tab involved; the wait makes sure an activity was started before following it.
        EventBus.getDefault().post(new ActionEvent("openStory", "9004"));
        AppDriver.waitUntil("the reader", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        NovReaderActivity reader = AppDriver.follow(main, NovReaderActivity.class);
        AppDriver.text(reader.getWindow().getDecorView(), "替嫁之后  第1章 1/2");
    }

    @Test
    public void lockCountdownStartsRewardAdByItselfAndUnlockIsKept() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        NovReaderActivity reader = openFromHome(main, "穿越到长安的小厨娘，用一手好菜在西市站稳脚跟。");
        View root = reader.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) nextPage(reader);
        NovelLockView lock = AppDriver.find(root, NovelLockView.class, null);
        assertNotNull(lock);
        TextView countdown = lock.findViewById(com.obbevel.spdq.R.id.tv_time);
        // The pattern accepts only 1s, 2s or 3s, so the wait ends while the countdown is still
        // running and before it reaches zero.
        AppDriver.waitUntil("the countdown", () -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().matches("[1-3]s"));
        // no tap: at zero the lock view starts the reward ad itself
        AppDriver.watchAd(reader);
        AppDriver.waitUntil("the chapter unlocked", () -> AppDriver.find(root, NovelLockView.class, null) == null);
        // After the auto-started ad, chapter 3 shows its own text with no lock.
        AppDriver.text(root, "第3章 贵客\n\n一位衣着华贵的客人每天都来。");

        // the unlocked chapter stays open when the story is opened again (at the chapter last read)
        reader.finish();
        // The same story is opened again in this test, so the reader manager still holds the
        // unlock and the reader resumes at chapter 3.
        NovReaderActivity again = openFromHome(main, "穿越到长安的小厨娘，用一手好菜在西市站稳脚跟。");
        View againRoot = again.getWindow().getDecorView();
        AppDriver.text(againRoot, "长安小厨娘  第3章 1/2");
        assertNull(AppDriver.find(againRoot, NovelLockView.class, null));
    }

    @Test
    public void favouriteStoryShowsInFavourites() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        NovReaderActivity reader = openFromHome(main, "一封迟到十年的信，揭开了小镇的旧事。");
        // Taps the reader's favourite text; the favourites screen is then opened directly with
        // type favorite rather than through the app's navigation.
        AppDriver.tap(AppDriver.viewWithText(reader.getWindow().getDecorView(), "收藏"));
        reader.finish();
        com.obbevel.mygold.FragmentContentActivity favourites = AppDriver.open(com.obbevel.mygold.FragmentContentActivity.class,
                new android.content.Intent(main, com.obbevel.mygold.FragmentContentActivity.class).putExtra("type", "favorite"));
        AppDriver.text(favourites.getWindow().getDecorView(), "雨夜来信");
    }

    @Test
    public void readerMenuShowsUserBalance() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        // The balance is the server gold divided by 10000 with two decimals, so for example 12345
        // gold gives 1.2345 and shows as 1.23元.
        String balance = String.format("%.2f元", StubServer.get().goldOf(AppServer.getUid()) / 10000.0);
        NovReaderActivity reader = openFromHome(main, "他回到了高考前一百天，这一次他要改写所有人的命运。");
        View root = reader.getWindow().getDecorView();
        AppDriver.tap(AppDriver.viewWithText(root, "菜单"));
        StoryDialogView menu = AppDriver.find(root, StoryDialogView.class, null);
        assertNotNull(menu);
        AppDriver.text(menu, balance);
        // A second tap on the menu text hides the menu, which the detached dialog view confirms.
        AppDriver.tap(AppDriver.viewWithText(root, "菜单"));
        assertNull(menu.getParent());
    }

    @Test
    public void readerAdsComeFromTheStoryAdCache() {
        // The server config is edited before the app starts so the reader receives these ad codes;
        // the finally block removes the codes and sets the interval back to 10 for later tests.
        JsonObject config = StubServer.get().section("config");
        config.addProperty("storyMiddlePageCode", "story_middle");
        config.addProperty("storyInsertAdCode", "story_line");
        // An interval of 2 puts the middle-page ad after two pages, which is where the first check
        // looks.
        config.addProperty("storyMiddlePageInterval", 2);
        try {
            MainActivityV2 main = StoryHomeTest.startWithTab(false, "storyV2");
            NovReaderActivity reader = openFromHome(main, "他回到了高考前一百天，这一次他要改写所有人的命运。");
            View root = reader.getWindow().getDecorView();
            for (int i = 0; i < 2; i++) nextPage(reader);
            AppDriver.text(root, "信息流广告 story_middle");
            // The cache fills around the shown ad, so it is waited for rather than asserted.
            AppDriver.waitUntil("the middle-page ads kept", () -> !StoryAdCache.getInstance().middlePageCache.isEmpty());
            // One more page passes the middle-page ad and reaches chapter 2, whose page carries
            // the in-line ad.
            nextPage(reader);
            AppDriver.text(root, "重回高考那一年  第2章 1/2");
            AppDriver.text(root, "信息流广告 story_line");
            AppDriver.waitUntil("the in-line ads kept", () -> !StoryAdCache.getInstance().lineCache.isEmpty());
        } finally {
            config.remove("storyMiddlePageCode");
            config.remove("storyInsertAdCode");
            config.addProperty("storyMiddlePageInterval", 10);
        }
    }

}
