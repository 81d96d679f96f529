package com.obbevel.mygold.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.drama.TTDramaLoginEvent;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdSdkInitNotifier;
import events.InitEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the ad SDK (TTAdSdk) and then the drama/novel SDK (DJXSdk), only after the privacy
 * consent. When the drama SDK has started it posts InitEvent(status 1) and, for a logged-in user,
 * logs the drama SDK in (TTDramaLoginEvent).
 */
public final class DjxSdkManager {
    /** True while the drama SDK counts the app user as logged in; drama payment waits for it. */
    public static final AtomicBoolean loggedIn = new AtomicBoolean(false);

    private static final AtomicBoolean adStarting = new AtomicBoolean(false);
    private static final AtomicBoolean djxStarting = new AtomicBoolean(false);

    private DjxSdkManager() {
    }

    private static boolean privacyAgreed() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) != 0;
    }

    /** Called when a device id is known or the main screen resumes; starts on the main thread. */
    public static void tryInit(String from) {
        if (!privacyAgreed()) {
            return;
        }
        initOnMain(from);
    }

    public static void initOnMain(String from) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            init(from);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> init(from));
        }
    }

    public static void init(String from) {
        Context context = Application.get();
        if (context == null || !privacyAgreed()) {
            return;
        }
        Logger.info("dev", "DjxSdkManager.init: from = " + from);
        if (TTAdSdk.isSdkReady()) {
            startDjx(context);
            return;
        }
        if (!adStarting.compareAndSet(false, true)) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder().build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                adStarting.set(false);
                AdSdkInitNotifier.getInstance().notifyResult(true);
                startDjx(context);
            }

            @Override
            public void fail(int code, String msg) {
                adStarting.set(false);
                Logger.info("dev", "TTAdSdk start fail: " + code + " " + msg);
                AdSdkInitNotifier.getInstance().notifyResult(false);
            }
        });
    }

    private static void startDjx(Context context) {
        if (DJXSdk.isStartSuccess() || !djxStarting.compareAndSet(false, true)) {
            return;
        }
        DJXSdk.init(context);
        DJXSdk.start((success, message) -> {
            djxStarting.set(false);
            InitEvent event = new InitEvent();
            event.status = success ? 1 : 0;
            EventBus.getDefault().post(event);
            if (success && AppServer.hasBaseLogged()) {
                login2();
            }
        });
    }

    /** Logs the drama SDK in for the app user once it has started. */
    public static void login2() {
        if (!DJXSdk.isStartSuccess()) {
            // startDjx logs in after the start for a logged-in user.
            return;
        }
        loggedIn.set(true);
        TTDramaLoginEvent event = new TTDramaLoginEvent();
        event.isLogin = true;
        EventBus.getDefault().post(event);
    }

    public static void logout2() {
        loggedIn.set(false);
        TTDramaLoginEvent event = new TTDramaLoginEvent();
        event.isLogin = false;
        EventBus.getDefault().post(event);
    }

    /** Reports an opened web page, only once the user has agreed to the privacy policy. */
    public static void reportIfPrivacyAgreed(String url) {
        if (TextUtils.isEmpty(url) || !privacyAgreed()) {
            return;
        }
        Reporter.report("WebviewActivityPlus", "", 0, System.currentTimeMillis(), "openUrl", "", ImmutableMap.of("url", url));
    }
}
