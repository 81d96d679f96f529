/*
 * Stores a like flag, a like count and a lock flag for each drama as integers in multi-process
 * MMKV, under keys made of a prefix, the source and the item id joined by colons. The count shown
 * adds one for the user's own like. Dramas count as locked until unlockDrama writes 0, except on
 * the "ad" channel, where nothing is locked.
 */
package com.obbevel.mygold.drama;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.tencent.mmkv.MMKV;

public class DramaLikeStore {
    public static int getLikeCount(String src, String itemId) {
        int realCount = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_like_c:" + src + ":" + itemId, 0);
        // Stored count 10 with a like gives 11; setLiked never changes the stored count itself.
        return realCount + (isLiked(src, itemId) ? 1 : 0);
    }

    public static boolean isLiked(String src, String itemId) {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_like:" + src + ":" + itemId, 0) == 1;
    }
    public static boolean isDramaLocked(String src, String itemId) {
        if ("ad".equals(AppInfoUtils.getChannel(Application.get()))) {
            return false;
        }
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_lock:" + src + ":" + itemId, 1) == 1;
    }

    public static void setLiked(String src, String itemId, boolean liked) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_like:" + src + ":" + itemId, liked ? 1 : 0).commit();
    }

    public static void setLikeCount(String src, String itemId, int count) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_like_c:" + src + ":" + itemId, count).commit();
    }

    public static void unlockDrama(String src, String itemId) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_lock:" + src + ":" + itemId, 0).commit();
    }
}
