package com.obbevel.mygold.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad report context: the scene of the coming ad (roomType, roomId, msgId, msgUid, adPos),
 * the info of the last ad shown, and the report of each ad moment (request, show, reward, close)
 * with that context. It also remembers which message ads were shown, so a message shows its ad
 * at most the allowed number of times.
 */
public final class AdReportHelper {
    /** Set off while the withdraw progress dialog is on screen. */
    public static volatile boolean active = true;

    private static final Map<String, String> reportParams = new HashMap<>();
    private static final Map<String, Integer> shownAds = new HashMap<>();
    private static String showInfo = "";
    private static Object currentAd;

    private AdReportHelper() {
    }

    /** Sets the scene of the coming ad and reports it. */
    public static void report(Map<String, String> params) {
        setReportParams(params);
        log(null, "adScene", params);
    }

    public static synchronized void setReportParams(Map<String, String> params) {
        reportParams.clear();
        if (params != null) {
            reportParams.putAll(params);
        }
    }

    public static synchronized Map<String, String> getReportParams() {
        return new HashMap<>(reportParams);
    }

    /** The scene plus the info of the last ad shown. */
    public static synchronized Map<String, String> getCommonParams() {
        Map<String, String> map = new HashMap<>(reportParams);
        map.put("showInfo", showInfo == null ? "" : showInfo);
        return map;
    }

    public static synchronized void setShowInfo(String info) {
        showInfo = info == null ? "" : info;
    }

    public static void recordShow(String info) {
        setShowInfo(info);
        log(null, "adShow", null);
    }

    public static synchronized void setCurrentAd(Object ad) {
        currentAd = ad;
    }

    public static void reportAd(Map<String, String> params) {
        log(null, "adPrompt", params);
    }

    public static void reportAdRequest(Map<String, String> params) {
        setReportParams(params);
        log(null, "adRequest", params);
    }

    public static void reportReward(String info) {
        Map<String, String> map = new HashMap<>();
        map.put("info", info == null ? "" : info);
        log(null, "adReward", map);
    }

    /**
     * True when the ad of this message position was already shown maxShows times; otherwise it
     * counts one more show and returns false.
     */
    public static synchronized boolean shouldSkipAd(String roomType, String roomId, String msgId, String adPos, int maxShows) {
        String key = roomType + "|" + roomId + "|" + msgId + "|" + adPos;
        Integer shown = shownAds.get(key);
        int count = shown == null ? 0 : shown;
        if (count >= maxShows) {
            return true;
        }
        shownAds.put(key, count + 1);
        return false;
    }

    public static void showReward(Activity activity, String reward, String desc) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showRewardToast(activity, TextUtils.isEmpty(desc) ? "" : desc, reward == null ? "" : reward);
    }

    public static void report(Context context) {
        log(context, "adCheck", null);
    }

    public static void check(Context context) {
        log(context, "adCheck", null);
    }

    public static void refresh(Context context) {
        log(context, "adRefresh", null);
    }

    public static void onVideoFinished(Context context) {
        log(context, "videoFinished", null);
    }

    public static void onDramaCompleted(Context context) {
        log(context, "dramaCompleted", null);
    }

    public static void onRedpackClosed(Context context) {
        log(context, "redpackClosed", null);
    }

    public static void reportClose(Context context) {
        log(context, "adClose", null);
    }

    public static void onRewardGranted(Context context) {
        log(context, "adRewardGranted", null);
    }

    private static void log(Context context, String event, Map<String, String> extra) {
        Map<String, String> map = getCommonParams();
        if (extra != null) {
            map.putAll(extra);
        }
        String page = context != null ? context.getClass().getName() : "AdReportHelper";
        Reporter.report(page, "", 0, System.currentTimeMillis(), event, "AdReportHelper", map);
    }
}
