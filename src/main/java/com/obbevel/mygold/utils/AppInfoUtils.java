package com.obbevel.mygold.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import java.util.UUID;

/**
 * App and device facts kept in MMKV: the install channel and the app, account and answer modes
 * (each "" until stored, so no "ad" behaviour is assumed), the OAID, a generated install uuid, the
 * WebView user agent, the teen-mode password and unlock flag, and the report key. Also the phone
 * maker checks and the network state.
 */
public class AppInfoUtils {
    /** The build flavor; this build has none, so every isFlavorX() is false. */
    public static final String FLAVOR = "";

    public static final String KEY_CHANNEL = "app_channel";
    public static final String KEY_APP_MODE = "app_mode";
    public static final String KEY_ACCOUNT_MODE = "account_mode";
    public static final String KEY_ANSWER_MODE = "answer_mode";
    public static final String KEY_HOT_LIST_FLAG = "hot_list_flag";
    public static final String KEY_VIDEO_CONTENT = "video_content";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_UUID = "app_uuid";
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_NONAGE_PASSWORD = "nonage_password";
    public static final String KEY_NONAGE_UNLOCKED = "nonage_unlocked";
    public static final String KEY_REPORT_KEY = "report_key";

    public static MMKV store() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
    }

    public static String getChannel(Context context) {
        return store().getString(KEY_CHANNEL, "");
    }

    public static String getAppMode(Context context) {
        return store().getString(KEY_APP_MODE, "");
    }

    public static String getAccountMode(Context context) {
        return store().getString(KEY_ACCOUNT_MODE, "");
    }

    public static String getAnswerMode(Context context) {
        return store().getString(KEY_ANSWER_MODE, "");
    }

    /** Non-zero shows the hot list tab. */
    public static int getHotListFlag(Context context) {
        return store().getInt(KEY_HOT_LIST_FLAG, 0);
    }

    public static int getVideoContent(Context context) {
        return store().getInt(KEY_VIDEO_CONTENT, 0);
    }

    public static String getOaid(Context context) {
        return store().getString(KEY_OAID, "");
    }

    public static void saveOaid(Context context, String oaid) {
        store().putString(KEY_OAID, oaid).commit();
    }

    /** A random uuid made on the first call and kept for the install. */
    public static synchronized String getUuid(Context context) {
        String uuid = store().getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            store().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /** The OAID when one is stored, otherwise the install uuid. */
    public static String getDeviceId(Context context) {
        String oaid = getOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return getUuid(context);
    }

    /** The logged-in uid, or the device id before login. */
    public static String getUserId(Context context) {
        String uid = AppServer.getUid();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return getDeviceId(context);
    }

    /** Apps cannot read the IMEI; this is whatever was stored, "" by default. */
    public static String getImei(Context context) {
        return store().getString(KEY_IMEI, "");
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void saveUserAgent(String userAgent) {
        store().putString(KEY_USER_AGENT, userAgent).commit();
    }

    /** The key the report uploader encrypts with; "" until stored. */
    public static String getKeyString(Context context) {
        return store().getString(KEY_REPORT_KEY, "");
    }

    public static String getPassword() {
        return store().getString(KEY_NONAGE_PASSWORD, "");
    }

    public static void setPassword(String password) {
        store().putString(KEY_NONAGE_PASSWORD, password).commit();
    }

    public static void setNonageUnlocked(boolean unlocked) {
        store().putBoolean(KEY_NONAGE_UNLOCKED, unlocked).commit();
    }

    /** Content is laid out under a transparent status bar from Android 4.4 on. */
    public static boolean isImmersiveStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isFlavorAlpha() {
        return "alpha".equals(FLAVOR);
    }

    public static boolean isFlavorBeta() {
        return "beta".equals(FLAVOR);
    }

    public static boolean isFlavorGamma() {
        return "gamma".equals(FLAVOR);
    }

    public static boolean isFlavorDelta() {
        return "delta".equals(FLAVOR);
    }

    public static boolean isFlavorEpsilon() {
        return "epsilon".equals(FLAVOR);
    }

    public static boolean isFlavorZeta() {
        return "zeta".equals(FLAVOR);
    }

    public static boolean isFlavorEta() {
        return "eta".equals(FLAVOR);
    }
}
