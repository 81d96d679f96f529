package com.obbevel.mygold.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Reading a story in the SDK reader with the app's reader config: free chapters and a chapter locked until a reward ad. */
@RunWith(AppRunner.class)
public class StoryReaderTest {

    private static NovReaderActivity openFromHome(MainActivityV2 main, String desc) {
        AppDriver.tap(StoryHomeTest.storyRow(main, desc));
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
        for (int i = 0; i < 2; i++) nextPage(reader);
        AppDriver.text(root, "重回高考那一年  第2章 1/2");
        assertNull(AppDriver.find(root, NovelLockView.class, null));
    }

    @Test
    public void lockedChapterUnlocksAfterRewardAd() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2");
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        NovReaderActivity reader = openFromHome(main, "一封迟到十年的信，揭开了小镇的旧事。");
        View root = reader.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) nextPage(reader);
        AppDriver.text(root, "雨夜来信  第3章 1/2");
        NovelLockView lock = AppDriver.find(root, NovelLockView.class, null);
        assertNotNull(lock);
        AppDriver.text(lock, "点击观看视频解锁当前章节");
        AppDriver.tap(lock.getUnlockButton());

        AppDriver.waitUntil("the reward ad", () -> Shadows.shadowOf(reader).peekNextStartedActivity() != null);
        Intent adIntent = Shadows.shadowOf(reader).getNextStartedActivity();
        ActivityController<? extends Activity> ad = Robolectric.buildActivity(adClass(adIntent), adIntent).setup();
        AppDriver.tap(AppDriver.viewWithText(ad.get().getWindow().getDecorView(), "关闭广告"));
        ad.pause().stop().destroy();

        AppDriver.waitUntil("the chapter unlocked", () -> AppDriver.find(root, NovelLockView.class, null) == null);
        AppDriver.text(root, "第3章 回信\n\n她决定写一封回信，寄往信里提到的那个地址。");
        AppDriver.waitUntil("the unlock gold", () -> StubServer.get().goldOf(uid) > gold);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> adClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
