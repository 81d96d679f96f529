/*
 * Holds process-wide client state: the server config, the auth token and uid, push ids and a
 * clipboard key, mostly in static fields backed by multi-process MMKV storage. initConfig fetches
 * the config over Retrofit once per process and caches it in memory and as JSON in MMKV.
 * postConfigMessage then announces it with a sticky EventBus event; until a server config arrives,
 * getConfigImpl returns the cached JSON or built-in defaults. setApp must run before getToken,
 * setToken or the package checks, because they read the stored Application. Storing a token
 * reports the push id to the server, and instances can hold work until a token exists.
 */
package com.obbevel.mygold.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.UploadVideoActivity;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.PreferenceUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.tencent.mmkv.MMKV;

import logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import media.ImageUtils;

public class AppServer {
    /**
     * MMKV key under which initConfig stores the server config as JSON, and where getConfigImpl
     * looks for it on a later launch.
     */
    static final String configKey = "appConfig27com.obbevel.spdq";
    /**
     * Filled from the config's mInfo "channelId" entry in initConfig and sent to the ad SDK by
     * updateAdConfig.
     */
    public static String adChannelId;
    public static boolean forceRelogin = false;
    /**
     * In-memory config shared by getConfigImpl, getConfig2 and setConfig; once set, getConfigImpl
     * returns it without reading storage again.
     */
    private static AppServerBackend.Config config;
    private static Application app;
    private static String kouLingKey;
    private LinkedList<Runnable> waitingList;
    /**
     * Makes initConfig run only once per process.
     */
    static boolean initCalled = false;
    /**
     * Set by the first postConfigMessage call, so ConfigGotEvent is posted at most once.
     */
    static boolean handled = false;
    static boolean bComDialogShow = false;

    public static boolean isCommentDialogShowing() {
        return bComDialogShow;
    }

    public static void setCommentDialog(boolean isShowing) {
        bComDialogShow = isShowing;
    }


    /**
     * Each byte becomes exactly two lowercase hex digits: adding 0x100 forces a three-digit
     * result, and substring(1) drops the leading 1. For example, 0x0a gives 10 + 256 = 266, which
     * is "10a" and becomes "0a".
     */
    private static String convertByteToHex(byte[] byteData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Uses the provider's default "RSA" transformation and returns the ciphertext as Base64 text.
     * With Base64.DEFAULT that text can contain line breaks. Any exception yields an empty string
     * rather than propagating.
     */
    public static String encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 32-character hex MD5 of the string's bytes in the platform default charset, or
     * an empty string if MD5 is unavailable.
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] byteData = md.digest();
            return convertByteToHex(byteData);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static Application getApp() {
        return app;
    }

    /**
     * Appends three query parameters to url: the IMEI, the MD5 of the IMEI and the Android ID,
     * each RSA-encrypted with the embedded key. The url must already carry a query string, because
     * the parameters are joined with "&".
     */
    public static String getBaiduCpuWebUrl(Context context, String url) {
        String im = AppInfoUtils.getImei(context);
        String imMd5 = md5(im);
        String aid = AppInfoUtils.getAndroidId(context);
        try {
            final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvz5XO+wDhxUaIDOtrp72\n" +
                    "fUeIfTYXUSkZXNbA0REQzFGXPFqeMvKEOacgixdfeb/1jWif6dE2pzX1kwMAaOCe\n" +
                    "nIjP9MSw8ZRgR3bZmRq8IuiBPDLI68tFDE6jpA8WjTlcaSkBy06iPtPckAT3LQiP\n" +
                    "FQroz4Dsoxnrw1QFO82QyWoFfUhGZjj895BQSjfjJjZajOoEY6GBtcRmI30XlVUw\n" +
                    "MJT9JAqf8GjyvoOMDR3Tjp226UepBIF/NhJKMrW3M5a0SHWo6r+KiAuG6pSVCHPX\n" +
                    "dP6MaQ/6W2W62wxRqrf24hi407qyKOu4MiEAPbEP3UjdIV3AW1nADjUzg2nxSjRF\n" +
                    "KQIDAQAB\n";
            PublicKey publicKey = loadPublicKey(PUBLIC_KEY);
            // Each value is encrypted, then URI-escaped, because Base64 output can contain '+',
            // '/', '=' and newlines that would break the query string.
            im = encryptData(im.getBytes(), publicKey);
            im = Uri.encode(im);

            imMd5 = encryptData(imMd5.getBytes(), publicKey);
            imMd5 = Uri.encode(imMd5);

            aid = encryptData(aid.getBytes(), publicKey);
            aid = Uri.encode(aid);
        } catch (GeneralSecurityException e) {

        }

        url += "&im=" + im + "&imMd5=" + imMd5 + "&aid=" + aid;
        return url;
    }

    /**
     * Wraps getConfigImpl. When the "privacy_showed" flag equals 1, five feature switches are
     * turned off. The object returned is the shared cached config, so the change also shows
     * through getConfig2.
     */
    public static AppServerBackend.Config getConfig(Context context) {
        AppServerBackend.Config cfg = getConfigImpl(context);
        if (cfg != null) {
            if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacy_showed", 0) == 1) {
                cfg.silentDownload = false;
                cfg.enableOneway = false;
                cfg.enableJukan = false;
                cfg.enableLive = false;
                cfg.enableYuemeng = false;
            }
        }

        return cfg;
    }

    /**
     * Looks in three places in turn: the in-memory config, the JSON stored under configKey, and
     * hard-coded defaults. JSON that fails to parse falls through to the defaults, and whichever
     * result is found is kept in the static field.
     */
    public static AppServerBackend.Config getConfigImpl(Context context) {
        if (config != null) {
            return config;
        }

        String jsonstring = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString(configKey, null);
        if (jsonstring != null) {
            try {
                config = new Gson().fromJson(jsonstring, AppServerBackend.Config.class);
                return config;
            } catch (JsonSyntaxException e) {

            }
        }

        config = new AppServerBackend.Config();
        config.uid = "0";
        config.feedAdIntervalCount = 4;
        config.feedAdIntervalTime = 60;
        config.enableShanhu = true;
        config.ttSplashAd = "";

        config.pushid = "";
        config.tabsV2 = new ArrayList<>();

        config.loginWithDevice = false;
        // The literals compared here all differ, so the five drama tabs in the else branch are the
        // ones built.
        if(TextUtils.equals("com.obbevel.spdq", "com.obbevel.duoduo") ||
                TextUtils.equals("com.obbevel.spdq", "com.obbevel.duobao") ||
                TextUtils.equals("com.obbevel.spdq", "com.obbevel.mychat")){
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("大额红包群", "roomTab", true, false));
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("我的", "chatmy"));
        }else{
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("短剧", "dramaV4", true, false));
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("推荐", "dramaFeedV4"));
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("观看记录", "historyDrama"));
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("任务赚钱", "home", false, true));
            config.tabsV2.add(new AppServerBackend.Config.ItemV2("我的", "my_vip", false, true));
        }

        config.mRewardAd = "YOUR_REWARD_AD_ID";
        config.toponMap = new HashMap<>();
        config.toponMap.put("days", "0");
        config.toponMap.put("enableGdt", "1");

        config.wxIds = new LinkedList<>();
        AppServerBackend.Config.WxItem item = new AppServerBackend.Config.WxItem();
        item.id = "YOUR_WECHAT_APP_ID";
        item.pkg = "com.tencent.mobileqq";
        config.wxIds.add(item);

        config.mSplashAd = "";
        config.secondSplashCode = "";

        return config;
    }

    public static String getGtcid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", "");
    }

    public static String getGycuid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gycuid", "");
    }

    /**
     * Reads a text asset line by line. readLine strips line terminators, so the returned text has
     * no newlines. On an IOException it returns whatever was read before the error, possibly an
     * empty string.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static String getKouLingKey() {
        return kouLingKey;
    }

    public static boolean getPush() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("auth_push", false);
    }

    public static String getPushID() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushid", "");
    }

    /**
     * Makes a separate config request and hands only its tabsV2 list to the callback. A network
     * failure gives null, while an unsuccessful or empty response never calls the callback.
     */
    public static void getTabList(ResultCallback<ArrayList<AppServerBackend.Config.ItemV2>> arrayListResultCallback) {
        ApiClient.getInstance().create(AppServerBackend.class).getConfig().enqueue(new Callback<AppServerBackend.Config>() {
            @Override
            public void onFailure(Call<AppServerBackend.Config> call, Throwable t) {
                if (arrayListResultCallback != null) {
                    arrayListResultCallback.onResult(null);
                }
            }

            @Override
            public void onResponse(Call<AppServerBackend.Config> call, Response<AppServerBackend.Config> response) {
                if (response.isSuccessful() && response.body() != null && arrayListResultCallback != null) {
                    arrayListResultCallback.onResult(response.body().tabsV2);
                }
            }
        });
    }

    /**
     * Prefers the MMKV copy and falls back to the value PreferenceUtils stores; setToken writes
     * both places.
     */
    public static String getToken() {
        String token = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_token", "");
        if (Strings.isNullOrEmpty(token)){
            token = PreferenceUtils.getString(getApp().getApplicationContext(), "auth_token", "");
        }
        return token;
    }

    public static String getUid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_uid", "");
    }

    /**
     * Logged in here only means a non-empty token is stored; it is not checked against the server.
     */
    public static boolean hasBaseLogged() {
        return !Strings.isNullOrEmpty(getToken());
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. Together with the two request callbacks, the 5-second timer
     * guarantees that postConfigMessage is eventually reached.
     */
    public static void initConfig() {
        if (initCalled) {
            return;
        }
        initCalled = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppServer.postConfigMessage();
            }
        }, 5000);
        ApiClient.getInstance().create(AppServerBackend.class).getConfig().enqueue(new Callback<AppServerBackend.Config>() {
            @Override
            public void onFailure(Call<AppServerBackend.Config> call, Throwable t) {
                ErrorLogger.error("initConfig failed %s", t.getMessage());
                AppServer.postConfigMessage();
            }

            @Override
            public void onResponse(Call<AppServerBackend.Config> call, Response<AppServerBackend.Config> response) {
                if (response.isSuccessful()) {
                    // Only a successful HTTP status gets here; the body replaces the in-memory
                    // config before any of the fields below are read from getConfig2.
                    AppServer.setConfig(response.body());
                    if (AppServer.getConfig2() != null && AppServer.getConfig2().mInfo != null && AppServer.getConfig2().mInfo.containsKey("channelId")) {
                        adChannelId = AppServer.getConfig2().mInfo.get("channelId");
                    }
                    // A uid of "0" is normalized to empty before it is persisted, matching the
                    // default config's placeholder uid.
                    if ("0".equals(AppServer.getConfig2().uid)) {
                        AppServer.getConfig2().uid = "";
                    }

                    if (!Strings.isNullOrEmpty(response.body().wxOpenId)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("wxopenid", response.body().wxOpenId);
                        GlobalSetting.setExtraUserData(map);
                    }

                    setUid(AppServer.getConfig2().uid);
                    // Saving the JSON is what lets getConfigImpl return this config on the next
                    // launch before the network answers.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString(configKey, new Gson().toJson(AppServer.getConfig2())).commit();

                    try {
                        String gttag = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gttag", "");
                        // Stores a once-per-day stamp in yyyyMMdd form, written only when the day
                        // has changed since the last write.
                        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
                        if (!gttag.equals(day)) {
                            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gttag", day);
                        }
                    } catch (Exception e) {

                    }

                    GlobalSetting.setChannel(AppServer.getConfig2().chnInt);
                    // The ad SDKs are initialized only after a successful config, after the
                    // channel has been set from its chnInt.
                    Application.get().initSDKs();

                } else {
                    ErrorLogger.error("initConfig failed %s", response.message());
                }

                // Reached for both successful and failed HTTP responses; the handled flag decides
                // whether it still posts.
                AppServer.postConfigMessage();
            }
        });

        // A second request whose outcome is ignored in both callbacks.
        ApiClient.getInstance().create(AppServerBackend.class).getConfigIpv4().enqueue(new Callback<Void>() {

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
        });

    }

    public static boolean isDuoBaoQunVersion() {
        return getApp().getPackageName().equals("com.obbevel.duobao");
    }

    public static boolean isDuoduoVersion() {
        return false;
    }

    public static boolean isNogoldVersion() {
        return getApp().getPackageName().equals("com.obbevel.mygold.tiny");
    }

    public static boolean isTinyVersion() {
        return getApp().getPackageName().equals("com.obbevel.mygold.tiny");
    }

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; Base64.DEFAULT decoding tolerates
     * the embedded newlines. A malformed key throws GeneralSecurityException.
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws GeneralSecurityException {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));

        return publicKey;
    }

    /**
     * The handled flag lets only the first of three triggers through: the 5-second timer, the
     * config request failing, or its response. If the timer wins, ConfigGotEvent carries the
     * cached or default config, and a later server config is stored but no second event is posted.
     * The event is sticky, so a screen that registers after it (the main screen) still gets it.
     */
    public static void postConfigMessage() {
        if (handled) {
            return;
        }
        handled = true;
        // Uses the stored Application, so setApp must have run. If no server config has arrived
        // yet, this returns the cached or default config.
        AppServerBackend.Config config = AppServer.getConfig(app);
        Reporter.logEventNoDuration("Application", "", 0, TimeUtils.now(), "initConfig", "", ImmutableMap.of("config", new Gson().toJson(config)));
        Map<String, Object> toponMap = config.toponMap;
        // User segment data from mInfo is passed to the ad mediation only when the TT SDK has
        // already finished initializing.
        if (TTAdSdk.isSdkReady() && TTAdSdk.getMediationManager() != null) {
            //设置Segment相关数据
            Map<String, String> info = config.mInfo;
            String json = new Gson().toJson(info);
            TTAdSdk.getMediationManager().setUserInfoForSegment(json);
        }
        EventBus.getDefault().postSticky(new events.ConfigGotEvent());
    }

    /**
     * Opens the media picker for a single item. The first result's path and duration go to
     * UploadVideoActivity as the "video" and "duration" extras, and an empty result does nothing.
     */
    public static void selectVideoToUpload(Activity activity) {
        ImageUtils.openSelector(activity, 1, true, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result.isEmpty()) {
                    return;
                }
                LocalMedia video = result.get(0);
                String videoPath = video.getPath();
                long duration = video.getDuration();
                Intent intent = new Intent(activity, UploadVideoActivity.class);
                intent.putExtra("video", videoPath);
                intent.putExtra("duration", duration);
                activity.startActivity(intent);
            }
        });
    }

    public static void setApp(Application app) {
        AppServer.app = app;
    }

    public static AppServerBackend.Config getConfig2() {
        return config;
    }

    public static void setConfig(AppServerBackend.Config config) {
        AppServer.config = config;
    }

    /**
     * Keeps the key in memory and, when it is non-empty, also puts it on the clipboard as plain
     * text, with the key itself as the clip label. Clipboard errors are swallowed.
     */
    public static void setKouLingKey(Context context, String key) {
        kouLingKey = key;
        if (!Strings.isNullOrEmpty(key)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Application.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(key, key);
                clipboard.setPrimaryClip(clip);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void setPush(boolean push) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("auth_push", push).commit();
    }

    public static void setPushID(String id) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("pushid", id).commit();
    }

    /**
     * Writes the token to both stores that getToken reads, then reports the stored push id now
     * that a token exists.
     */
    public static void setToken(String token) {
        PreferenceUtils.putString(getApp().getApplicationContext(), "auth_token", token);

        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_token", token).commit();
        updatePushTokenToServer();
    }

    public static void setUid(String uid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_uid", uid).commit();
    }

    /**
     * Sends the ad channel id to the TT SDK as a one-element JSON array of name/value pairs. If
     * adChannelId is null, org.json's put removes the "value" entry, so the object carries only
     * its name.
     */
    public static void updateAdConfig() {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "union_ad_channel");
            jsonObject.put("value", adChannelId);
        } catch (JSONException e) {
        }
        jsonArray.put(jsonObject);
        String customString = jsonArray.toString();
        if (!TextUtils.isEmpty(customString)) {
            TTAdConfig ttConfig = new TTAdConfig.Builder()
                    .data(customString)
                    .build();
            TTAdSdk.updateAdConfig(ttConfig);
        }
    }

    /**
     * Does nothing until a "gtuid" has been stored. updateGtuid stores it before checking login,
     * so a later setToken can still report it.
     */
    private static void updatePushTokenToServer() {
        String gtuid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", null);
        if (gtuid == null) {
            return;
        }

        ApiClient.getInstance().create(PushServiceBackend.class).updatePushToken(new PushServiceBackend.UpdatePushTokenRequest(gtuid)).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ErrorLogger.exception(t, "updatePushToken failed 2");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ErrorLogger.error("updatePushToken failed 1, %s",response.message());
                }
            }
        });
    }

    public AppServer() {
        waitingList = new LinkedList<>();
    }

    /**
     * The id is saved even when not logged in; it is sent to the server only once a token exists,
     * here or later from setToken.
     */
    public void updateGtuid(String id) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gtuid", id);
        if (!hasBaseLogged()) {
            return;
        }

        updatePushTokenToServer();
    }

    /**
     * Unlike updateGtuid, nothing is stored or sent when no token exists, so an id given before
     * login is dropped.
     */
    public void updateGycuid(String id) {
        if (!hasBaseLogged()) {
            return;
        }
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gycuid", id);
        ApiClient.getInstance().create(AppServerBackend.class).updateGycuid(new AppServerBackend.Request(id)).enqueue(new Callback<AppServerBackend.Response>() {
            @Override
            public void onFailure(Call<AppServerBackend.Response> call, Throwable t) {
                ErrorLogger.exception(t, "updateGycuid failed 2");
            }

            @Override
            public void onResponse(Call<AppServerBackend.Response> call, Response<AppServerBackend.Response> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ErrorLogger.debug("updateGycuid ok", response.message());
                } else {
                    ErrorLogger.error("updateGycuid failed 1,%s", response.message());
                }
            }
        });
    }

    /**
     * Drains the queue until poll returns null. push inserts at the head and poll also takes from
     * the head, so runnables run in reverse order of queuing.
     */
    private void handleWaitingList() {
        for (; ; ) {
            Runnable runnable = waitingList.poll();
            if (runnable == null) {
                break;
            }

            runnable.run();
        }
    }

    /**
     * Runs the task at once when a token is stored; otherwise it waits in this instance's
     * waitingList.
     */
    public void waitLoginThen(Runnable runnable) {
        if (hasBaseLogged()) {
            runnable.run();
        } else {
            waitingList.push(runnable);
        }
    }

    /**
     * Callback shape for receiving a config object.
     */
    public interface InitConfigListener {
        void handleConfig(AppServerBackend.Config config);
    }

}
