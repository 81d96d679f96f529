/*
 * Keeps a per-key counter in multi-process MMKV storage. incrementDailyCount restarts the count at
 * 1 when the stored time fails DateUtils.isNotAfterToday and adds one otherwise, then stamps the
 * current time. isWithinDailyLimit reads the same record.
 */
package com.obbevel.mygold.utils;

import com.obbevel.kdvideo.CacheDayNumModel;
import com.tencent.mmkv.MMKV;

public class DailyCountUtils {

    /**
     * Returns true only when a record exists, passes the date check and its num is at least
     * maxCount. With maxCount 3, num 3 gives true, num 2 gives false, and a missing record gives
     * false.
     */
    public static boolean isWithinDailyLimit(String key, int maxCount){
        CacheDayNumModel model = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeParcelable(key, CacheDayNumModel.class);
        if (model != null && DateUtils.isNotAfterToday(model.lastTime)) {
            if (model.num >= maxCount) {
                return true;
            }
        }
        return false;
    }

    public static void incrementDailyCount(String key){
        CacheDayNumModel model = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeParcelable(key, CacheDayNumModel.class);
        if (model == null) {
            model = new CacheDayNumModel();
        }
        // When the stored time fails the date check, the old count is dropped rather than carried
        // over.
        if (!DateUtils.isNotAfterToday(model.lastTime)) {
            model.num = 1;
        } else {
            model.num = model.num + 1;
        }
        // Stamping the current time lets the next call's date check tell whether this count still
        // applies.
        model.lastTime = System.currentTimeMillis();
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode(key, model);
    }
}
