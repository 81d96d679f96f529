/*
 * Keeps two process-wide maps, loaded on first use from multi-process MMKV where each is stored as
 * one JSON string: a playback position per drama keyed by source and id, and Baidu drama responses
 * keyed by content id. Every getter and saver first calls its load method, which reads and parses
 * the stored string only while the static field is null. After that, reads come from memory and
 * each save writes the whole map back. openDramaPlayerFrom resumes at the larger of the requested
 * and the saved position, starting the player activity for the drama's source or passing Baidu
 * dramas to a controller.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mobads.cpu.api.CPUDramaResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerActivity;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DramaHistoryCache {
    public static HashMap<String, Integer> dramaPositionHistory;

    public static HashMap<String, CPUDramaResponse> baiduDramaHistory;

    /**
     * Returns null both when the id was never saved and when the stored JSON could not be parsed,
     * since the load then leaves an empty map.
     */
    public static CPUDramaResponse getBaiduDramaFromHistory(String id) {
        loadBaiduDramaHistory();
        if (baiduDramaHistory != null && baiduDramaHistory.containsKey(id)) {
            return baiduDramaHistory.get(id);
        }
        return null;
    }

    /**
     * The key joins source and item id with an underscore, so source "tt" and id "123" give
     * "tt_123"; a drama with no saved position starts at 1.
     */
    public static int getDramaPosition(String source, String itemId) {
        loadDramaPositionHistory();
        String mapKey = source + "_" + itemId;
        if (dramaPositionHistory != null && dramaPositionHistory.containsKey(mapKey)) {
            return dramaPositionHistory.get(mapKey);
        }
        return 1;
    }

    public static void loadBaiduDramaHistory() {
        // Only the first call reads MMKV; from then on the in-memory map is what this process
        // uses.
        if (baiduDramaHistory == null) {
            String strH = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("local_baidu_dram_history", "");
            try {
                if (!TextUtils.isEmpty(strH)) {
                    Type type = new TypeToken<HashMap<String, CPUDramaResponse>>() {}.getType();
                    baiduDramaHistory = new Gson().fromJson(strH, type);
                }
            } catch (JsonSyntaxException e) {

            }
            // A stored string that is empty, fails to parse or parses to null leaves an empty map,
            // so callers can put into it without a null check.
            if (baiduDramaHistory == null) {
                baiduDramaHistory = new HashMap<>();
            }
        }
    }

    public static void loadDramaPositionHistory() {
        if (dramaPositionHistory == null) {
            String strH = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("local_dram_history", "");
            try {
                if (!TextUtils.isEmpty(strH)) {
                    Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                    dramaPositionHistory = new Gson().fromJson(strH, type);
                }
            } catch (JsonSyntaxException e) {

            }
            if (dramaPositionHistory == null) {
                dramaPositionHistory = new HashMap<>();
            }
        }
    }

    public static void openDramaPlayer(Context context, DramaItem drama, int pos, BaiduDramaController ctr) {
        openDramaPlayerFrom(context, drama, pos, "", ctr);
    }

    public static void openDramaPlayerFrom(Context context, DramaItem drama, int pos, String from, BaiduDramaController ctr) {
        if (drama == null || context == null) return;
        Intent intent = null;
        // Only the "tt" and "api" sources get an intent; for any other source the intent stays
        // null, and unless the source is "baidu" nothing is opened.
        if (TextUtils.equals("tt", drama.src)) {
            // tt短剧
            intent = new Intent(context, TTDramaPlayerActivity.class);
        } else if (TextUtils.equals("ks", drama.src)) {
            // ks短剧
        } else if (TextUtils.equals("baidu", drama.src)) {
            // baidu短剧
        } else if (TextUtils.equals("api", drama.src)) {
            // 融量短剧
            intent = new Intent(context, RongLiangDramaPlayerActivity.class);
        }
        // A later saved position wins over the requested one: pos 1 with a saved 5 opens at 5,
        // while pos 7 with a saved 5 stays 7.
        int p = DramaHistoryCache.getDramaPosition(drama.src, drama.id);
        if (p > pos) {
            pos = p;
        }
        // Baidu dramas go through the controller and never use pos or the intent; a new controller
        // is made when none is passed.
        if (TextUtils.equals("baidu", drama.src)) {
            if (ctr == null) {
                ctr = new BaiduDramaController();
            }
            ctr.playBaiduDrama(context, drama, from);
        } else {
            if (intent != null) {
                intent.putExtra("drama", drama);
                intent.putExtra("pos", pos);
                intent.putExtra("from", from);
                context.startActivity(intent);
            }
        }
    }

    public static void saveBaiduDramaHistory(CPUDramaResponse mDrama) {
        // Entries are keyed by content id, the same key getBaiduDramaFromHistory looks up, so
        // saving a drama again replaces its old response.
        if (mDrama == null) return;
        loadBaiduDramaHistory();
        if (baiduDramaHistory != null) {
            baiduDramaHistory.put(mDrama.getDramaContentId(), mDrama);
            String json = new Gson().toJson(baiduDramaHistory);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("local_baidu_dram_history", json);
        }
    }


    public static void saveDramaPosition(String source, String itemId, int pos) {
        loadDramaPositionHistory();
        String mapKey = source + "_" + itemId;
        // MMKV is written only when the key is new or the position differs, so saving the same
        // position twice costs no serialization; the Integer from get is unboxed for the
        // comparison.
        if (dramaPositionHistory != null && (!dramaPositionHistory.containsKey(mapKey) || dramaPositionHistory.get(mapKey) != pos)) {
            dramaPositionHistory.put(mapKey, pos);
            String json = new Gson().toJson(dramaPositionHistory);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("local_dram_history", json);
        }
    }
}
