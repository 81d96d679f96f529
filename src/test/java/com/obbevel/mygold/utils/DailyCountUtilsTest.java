/*
 * Checks the daily counter kept in MMKV: isWithinDailyLimit turns true once today's count for a
 * key reaches the limit, and a record stamped yesterday counts as zero today. MMKV is initialised
 * before each test because every call reads or writes it.
 */
package com.obbevel.mygold.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbevel.kdvideo.CacheDayNumModel;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyCountUtilsTest {

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void limitIsReachedAfterTodaysCountsAndYesterdaysCountStartsOver() {
        // With limit 2 the check reads false at counts 0 and 1, and true at 2.
        assertFalse(DailyCountUtils.isWithinDailyLimit("shown", 2));
        DailyCountUtils.incrementDailyCount("shown");
        assertFalse(DailyCountUtils.isWithinDailyLimit("shown", 2));
        DailyCountUtils.incrementDailyCount("shown");
        assertTrue(DailyCountUtils.isWithinDailyLimit("shown", 2));

        CacheDayNumModel yesterday = new CacheDayNumModel();
        yesterday.num = 5;
        yesterday.lastTime = System.currentTimeMillis() - 24L * 3600 * 1000;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("old", yesterday);
        // Yesterday's stored 5 is not carried over: after one increment the key passes limit 1 but
        // not limit 2, so the count restarted at 1.
        assertFalse(DailyCountUtils.isWithinDailyLimit("old", 1));
        DailyCountUtils.incrementDailyCount("old");
        assertTrue(DailyCountUtils.isWithinDailyLimit("old", 1));
        assertFalse(DailyCountUtils.isWithinDailyLimit("old", 2));
    }
}
