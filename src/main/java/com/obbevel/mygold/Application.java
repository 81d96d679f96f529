/*
 * Serves as the app's process-wide entry point: it sets up local storage, logging and dialog
 * styling for every process, then only in the main process registers activity and process
 * lifecycle tracking and a boot receiver. Third-party SDKs start through initSDKs only after the
 * stored privacy flag is set, and each SDK has its own once-only flag. The lifecycle callbacks
 * keep static counters of started activities and background transitions; onActivityStarted reads
 * them to decide whether to request a splash ad after the user returns. The class also asks for
 * install-unknown-apps permission a limited number of times and can overlay a force-close button
 * on known ad screens.
 */
package com.obbevel.mygold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.baidu.mobads.cpu.api.BDCPUConfig;
import com.baidu.mobads.cpu.api.CPUDramaCommonActivity;
import com.baidu.mobads.cpu.internal.q.d_2;
import com.baidu.mobads.sdk.api.MobRewardVideoActivity;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.kwad.sdk.api.proxy.app.FeedDownloadActivity;
import com.kwad.sdk.api.proxy.app.KsRewardVideoActivity;
import com.opos.mobad.activity.VideoActivity;
import com.qq.e.ads.PortraitADActivity;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.sigmob.sdk.base.common.AdActivity;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.MRewardAdV2;
import com.obbevel.mygold.chat.ChatNoticeHelper;
import com.obbevel.mygold.chat.ChatService;
import com.obbevel.mygold.drama.BaiduDramaController;
import com.obbevel.mygold.service.AdCloseConfig;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.story.NovReaderActivityEvent;
import com.obbevel.mygold.timer.ReadTimerViewV2;
import com.obbevel.mygold.utils.ActivityLifecycleTracker;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ReflectUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.SystemAccountUtil;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.utils.TbsLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ads.AccessibilityHelper;
import accessibility.ContextInitializer;

import answer.AnswerManager;
import answer.ConfigListener;

import applog.AppLogHelper;

import configcenter.ConfigCenter;

import executor.BackgroundExecutor;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class Application extends MultiDexApplication implements LifecycleObserver {
    /**
     * Set from SystemClock.elapsedRealtime in onForeground and subtracted in onBackground, so the
     * reported foreground duration is unaffected by wall-clock changes.
     */
    public long foregroundStartTime;
    /**
     * Maps an activity's hashCode to the elapsedRealtime of its last resume. It is created lazily
     * in onActivityResumed, read in onActivityPaused and cleared per activity in
     * onActivityDestroyed.
     */
    public HashMap<Integer, Long> activityStartTimes;
    /**
     * Holds -1 until the first activity starts in this process, then counts
     * started-but-not-stopped activities. The first start jumps from -1 straight to 1, so 0 only
     * ever means every activity has been stopped.
     */
    public static int activityCount = -1;
    /**
     * Wall-clock milliseconds recorded when the started-activity count drops to 0. It is compared
     * with System.currentTimeMillis when an activity starts again.
     */
    public static long lastBackgroundTime = 0;

    /**
     * Returns the same field as getBeForegroundTimes. The lifecycle callbacks use this accessor.
     */
    public static int getBeForegroundTimesCount() {
        return beForegroundTimes;
    }

    /**
     * Incremented each time the started-activity count reaches 0. A non-zero value therefore means
     * the app has gone to the background at least once since the process started.
     */
    public static int beForegroundTimes = 0;

    public static int getActivityCount() {
        return activityCount;
    }

    public static long getLastBackgroundTime() {
        return lastBackgroundTime;
    }

    public static int getBeForegroundTimes() {
        return beForegroundTimes;
    }

    public static void setActivityCount(int activityCount) {
        Application.activityCount = activityCount;
    }

    public static void setLastBackgroundTime(long lastBackgroundTime) {
        Application.lastBackgroundTime = lastBackgroundTime;
    }

    public static void setBeForegroundTimes(int beForegroundTimes) {
        Application.beForegroundTimes = beForegroundTimes;
    }

    /**
     * Opens the per-app "install unknown apps" settings screen for this package.
     * FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application context rather
     * than an activity. Any failure to start the screen is swallowed.
     */
    public static void openUnknownSourcesSettings(Context context) {
        try {
            Uri uri = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Runs 15 seconds after a permission request. It re-reads canRequestPackageInstalls and
     * reports requireOk or requireFailed under requireInstallPermission, and it swallows any
     * exception.
     */
    public static void reportInstallPermissionResult() {
        try {
            boolean canInstall = get().getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                Reporter.report("", "", 0, TimeUtils.currentMilSec(), "requireOk", "requireInstallPermission", null);
            } else {
                Reporter.report("", "", 0, TimeUtils.currentMilSec(), "requireFailed", "requireInstallPermission", null);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Does nothing below API 26, where canRequestPackageInstalls and the settings action do not
     * exist. On API 26 and later it reports "require" and opens settings 10 ms later only if the
     * permission is missing. The 15-second result report is always scheduled, so an already
     * granted permission still produces requireOk.
     */
    public static void doRequireInstallPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Reporter.report("", "", 0, TimeUtils.currentMilSec(), "require", "requireInstallPermission", null);
                Context context = Application.get().getApplicationContext();
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    BackgroundExecutor.getMainHandler().postDelayed(() -> openUnknownSourcesSettings(context), 10);
                }
                BackgroundExecutor.getMainHandler().postDelayed(Application::reportInstallPermissionResult, 15000);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 提前请求安装权限
     */
    public static void requireInstallPermission() {
        // reqInstallPms from server config caps how many times the prompt runs, and 0 turns it
        // off. For example, with a cap of 2 and a stored count of 0, the first call stores 1 and
        // prompts, the second stores 2 and prompts, and the third stops because 2 > 2 is false.
        // The count is stored before the attempt, so attempts that do nothing on old API levels
        // still use up the cap.
        int reqInstallPms = AppServer.getConfig(Application.get().getApplicationContext()).reqInstallPms;
        if (reqInstallPms != 0) {
            int requestedTimes = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("reqInstallPms", 0);
            if (reqInstallPms > requestedTimes) {
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("reqInstallPms", requestedTimes + 1);
                doRequireInstallPermission();
            }
        }
    }

    /**
     * 是否存在活着的Activity
     *
     * @return
     */
    public static boolean hasAliveActivity() {
        // Because the count starts at -1, this also returns true before any activity has started.
        // That lets initSDKs run from onCreate; it returns false only after every started activity
        // has stopped.
        return activityCount != 0;
    }

    /**
     * Assigned at the start of onCreate. get() returns null for any caller that runs before that
     * point.
     */
    public static Application instance;
    public static Application get() {
        return instance;
    }

    public boolean appReady = false;
    /**
     * Each of these flags guards one init method so that repeated initSDKs calls skip work already
     * done. The flag is set before the SDK call, so an init that throws is not retried.
     */
    public boolean umengInited;
    public boolean analyticsInited;
    public boolean wxInited;
    public boolean buglyInited = false;
    public boolean x5Inited = false;
    public boolean baiduCpuInited;
    public boolean ttliveInited = false;
    public boolean aliDeviceInit = false;
    public boolean sdkReady = false;

    /**
     * Points to the most recently started activity. The weak reference lets a destroyed activity
     * be collected instead of being kept alive by the Application.
     */
    public WeakReference<Activity> currentActivityRef;

    static {
        // Loads the native library when the class is initialised, before onCreate runs. If the
        // library is missing, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("msaoaidsec");
    }

    /**
     * 判断是否为主进程
     */
    public boolean isMainProcess() {
        // Compares the running process name with the package name. For example, "pkg:remote"
        // against "pkg" gives false. If the name cannot be found, the result is true, so a failed
        // lookup treats the process as the main one.
        String processName = getCurrentProcessName();
        if (Strings.isNullOrEmpty(processName)) {
            return true;
        }
        return getApplicationInfo().packageName.equals(processName);
    }

    /**
     * 存在活着的Activity时才初始化
     */
    public void initSDKs() {
        // Returns without work only when the started-activity count is exactly 0. Bugly, Umeng and
        // the system-account setup run in every process, while the rest runs in the main process
        // only.
        boolean alive = hasAliveActivity();
        Logger.info("dev", "initSDKs: visible = " + alive);
        if (!alive) {
            return;
        }
        Logger.info("dev", "initSDKs: 开始执行");

        SystemAccountUtil.init(this);
        initBugly();
        initUmeng();
        if (isMainProcess()) {
            initAnalytics();
            GlobalSetting.setEnableCollectAppInstallStatus(AppServer.getConfig(this).gdtEnableCollectApp);
            // Gives the GDT SDK the app's uuid as user_id. The GDT install-status collection
            // switch comes from the server config.
            Map<String, String> mediaExtData = ImmutableMap.of(
                    "user_id", AppInfoUtils.getUuid(getApplicationContext())
            );
            GlobalSetting.setMediaExtData(mediaExtData, false);
            ContextInitializer.init(this.getApplicationContext());
            initAliDevice();
            initX5();
            ChatNoticeHelper.init(this);
            initWx();
            initBaiduCpu();
            if (AppConstants.defaultFlag) {
            }
        }
    }

    public final void initBaiduCpu() {
        if (baiduCpuInited) {
            return;
        }
        baiduCpuInited = true;
        // The once-only flag keeps the Baidu content config from being built and initialised
        // twice.
        BDCPUConfig build = new BDCPUConfig.Builder().build(this);
        build.init();
    }

    public void initWx() {
        if (wxInited) {
            return;
        }
        wxInited = true;
        try {
            // Registers the app with the WeChat SDK. Throwable is caught so that a failure here
            // does not stop the SDK steps that follow in initSDKs.
            WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
        } catch (Throwable ingore) {}
    }

    public final void initAnalytics() {
        if (analyticsInited) {
            return;
        }
        analyticsInited = true;
        // Builds the AppLog config with the channel. IMEI collection, auto-tracking and SDK
        // logging are all turned off before init.
        InitConfig config = new InitConfig("", AppInfoUtils.getChannel(this));
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);

        AppLog.setEncryptAndCompress(true);
        config.setEnablePlay(true);
        // The helper is attached to the AppLog instance before AppLog.init is called.
        AppLogHelper.getInstance().attach(this, AppLog.getInstance());

        // When EventTracker knows a top activity, it is passed to AppLog.init; otherwise the
        // overload without an activity is used.
        Activity top = EventTracker.getInstance().getTopActivity();
        if (top == null) {
            AppLog.init(this, config);
        } else {
            AppLog.init(this, config, top);
        }
        // Both ID callbacks call DjxSdkManager.tryInit only when AppLog already has a non-empty
        // device id, tagging the call with its source. Either callback may trigger it, and both
        // may fire. The config and A/B callbacks are ignored.
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String installId, String ssid) {
                if (!TextUtils.isEmpty(AppLog.getDid())) {
                    DjxSdkManager.tryInit("AppLog.onIdLoaded");
                }
            }

            @Override
            public void onRemoteIdGet(boolean b, String candidate, String did, String iid, String ssid, String userUniqueID, String install) {
                if (!TextUtils.isEmpty(AppLog.getDid())) {
                    DjxSdkManager.tryInit("AppLog.onRemoteIdGet");
                }
            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
            }

            @Override
            public void onAbVidsChange(String s, String s1) {
            }
        });
    }

    /**
     * 友盟初始化
     */
    public void initUmeng() {
        if (umengInited) {
            return;
        }
        umengInited = true;
        try {
            // Completes the Umeng setup that onCreate started with preInit. Exceptions are
            // swallowed, and umengInited stays true.
            UMConfigure.init(this, null
                    , AppInfoUtils.getChannel(this)
                    , UMConfigure.DEVICE_TYPE_PHONE
                    , null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (Exception ignore) {
        }
    }

    public void initBugly() {
        if (buglyInited) {
            return;
        }
        buglyInited = true;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Bugly calls this when a crash is handled, and the returned map is attached to the
        // report. It carries the video-content value, the cold-start count kept in onCreate and
        // the uuid.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("videoContent", "" + AppInfoUtils.getVideoContent(Application.this.getApplicationContext()));
                map.put("startNum", "" + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_cold_start", 0));
                map.put("uuid2", AppInfoUtils.getUuid(Application.this));
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                // getBytes with a charset name declares a checked exception, so the extra crash
                // data falls back to null on failure.
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 阿里初始化
     */
    public void initAliDevice() {
        if (aliDeviceInit) {
            return;
        }
        aliDeviceInit = true;
        // The callback compares the init result code with 10000. A match is reported as
        // onInitFinishOk and any other value as onInitFinishFailed, and both reports carry the
        // code.
        SecurityDevice.getInstance().init(this, "YOUR_ALI_SECURITY_APP_KEY", new SecurityInitListener() {
            @Override
            public void onInitFinish(int i) {
                if (10000 != i) {
                    Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "onInitFinishFailed",
                            "SecurityDevice",
                            ImmutableMap.of(
                                    "code", Integer.toString(i)
                            ));
                } else {
                    Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "onInitFinishOk",
                            "SecurityDevice",
                            ImmutableMap.of(
                                    "code", Integer.toString(i)
                            ));
                }
            }
        });
    }

    /**
     * 腾讯TBS初始化
     */
    public void initX5() {
        if (x5Inited) {
            return;
        }
        x5Inited = true;
        // The download and TBS settings are applied before initX5Environment so that they are in
        // force when the environment loads. The callbacks only log and report results.
        QbSdk.setDownloadWithoutWifi(true);

        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", Boolean.TRUE);
        map.put("use_dexloader_service", Boolean.TRUE);
        QbSdk.initTbsSettings(map);
        TbsLog.initIfNeed(this);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isInit) {
                Logger.info("dev", "onViewInitFinished: x5 = " + isInit);
                Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "onViewInitFinished",
                        "QbSdk", ImmutableMap.of(
                                "res", Boolean.toString(isInit)
                        ));
            }

            //x5 内核初始化完成的回调
            @Override
            public void onCoreInitFinished() {
                Logger.info("dev", "x5 onCoreInitFinished: ");
                Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "onCoreInitFinished",
                        "QbSdk", null);
            }
        });
        // Installs a listener whose download, install and progress callbacks all do nothing.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
            }

            @Override
            public void onInstallFinish(int i) {
            }

            @Override
            public void onDownloadProgress(int i) {
            }
        });
    }

    /**
     * 在广告页面上添加强制关闭按钮，当前 Activity 为空或不是广告页面时返回 true
     */
    public boolean addAdCloseView(String adType, String adCode) {
        // Chooses the close config from the ad type. For FullScreenVideoAd, an ad code equal to
        // drawFullVideoAdCode uses the draw config, and any other code uses the insert config. Any
        // other type gets null, so the method returns false without adding anything.
        AdCloseConfig closeConfig;
        if (TextUtils.equals(adType, "RewardVideoAd")) {
            closeConfig = AppServer.getConfig(this).rewardAdCloseCfg;
        } else if (TextUtils.equals(adType, "FullScreenVideoAd")) {
            if (TextUtils.equals(adCode, AppServer.getConfig(get()).drawFullVideoAdCode)) {
                closeConfig = AppServer.getConfig(this).drawAdCloseCfg;
            } else {
                closeConfig = AppServer.getConfig(this).insertAdCloseCfg;
            }
        } else {
            closeConfig = null;
        }
        // The method returns false when the config is missing or hidden, or when the button is
        // added or already present. It returns true only when there is no top activity or the top
        // activity is not one of the listed ad activity classes.
        if (closeConfig != null && closeConfig.show) {
            Activity activity = EventTracker.getInstance().getTopActivity();
            if (activity == null) {
                Logger.info("dev", "addAdCloseView: activity == null");
                return true;
            }
            Logger.info("dev", "addAdCloseView: activity = " + activity.getClass().getName());
            boolean isGdtActivity = activity instanceof PortraitADActivity;
            if (!isGdtActivity && !(activity instanceof Stub_Standard_Portrait_Activity) && !(activity instanceof KsRewardVideoActivity)
                    && !(activity instanceof FeedDownloadActivity) && !(activity instanceof VideoActivity)
                    && !(activity instanceof MobRewardVideoActivity) && !(activity instanceof AdActivity)) {
                Reporter.report(activity.getClass().getName(), "", 0, TimeUtils.currentMilSec(), "addAdCloseView", "fail", null);
                return true;
            }
            Reporter.report(activity.getClass().getName(), "", 0, TimeUtils.currentMilSec(), "addAdCloseView", "success", null);
            View decorView = activity.getWindow().getDecorView();
            View existingView = activity.findViewById(R.id.fl_close_content_tg_ad);
            // The fl_close_content_tg_ad lookup skips adding the view when a view with that id
            // already exists in the activity.
            if (decorView != null && existingView == null && decorView instanceof ViewGroup) {
                View closeView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rewarded_video_flag, null);
                // Finishes the ad activity, releases the current reward ad and dispatches the
                // dialog-ad close, in that order. One shared try means an exception at any step
                // skips the steps after it.
                closeView.findViewById(R.id.force_close_ad).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "ForceCloseAd", activity.getClass().getName(), null);
                        try {
                            activity.finish();
                            MRewardAdV2.releaseCurrent();
                            DialogAdManager.dispatchClose();
                        } catch (Exception ignore) {
                        }
                    }
                });
                // The button starts 200dp wide and is pinned to the top-right corner with zero
                // margins. It is 102dp tall on GDT, VideoActivity and MobRewardVideoActivity
                // screens and 62dp tall on the other ad screens.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!isGdtActivity && !(activity instanceof VideoActivity) && !(activity instanceof MobRewardVideoActivity)) {
                    params.height = DisplayUtils.dpToPx(getApplicationContext(), 62);
                } else {
                    params.height = DisplayUtils.dpToPx(getApplicationContext(), 102);
                }
                int marginLeft = DisplayUtils.dpToPx(getApplicationContext(), 0);
                int marginTop = DisplayUtils.dpToPx(getApplicationContext(), 0);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.setMargins(marginLeft, marginTop, 0, 0);
                // Non-empty openTips is rendered as HTML into the tips view. Otherwise the red
                // background is hidden and the width shrinks to 55dp, leaving only the close
                // control.
                if (!TextUtils.isEmpty(closeConfig.openTips)) {
                    TextView tipsView = (TextView) closeView.findViewById(R.id.force_close_ad_float_tips);
                    if (tipsView != null) {
                        tipsView.setText(Html.fromHtml(closeConfig.openTips));
                    }
                } else {
                    closeView.findViewById(R.id.ll_red_bg).setVisibility(View.GONE);
                    params.width = DisplayUtils.dpToPx(getApplicationContext(), 55);
                }
                ((ViewGroup) decorView).addView(closeView, params);
            }
        }
        return false;
    }

    /**
     * While this is true, onActivityStarted will not post a splash event when the user returns to
     * MainActivityV2.
     */
    public boolean splashAdDisabled = false;

    public void disableSplashAd() {
        splashAdDisabled = true;
    }

    public void resumeSplashAd() {
        splashAdDisabled = false;
    }

    public boolean isDisableSplashAd() {
        return splashAdDisabled;
    }

    /**
     * Created in onCreate only when AppConstants.defaultFlag is false; otherwise it stays null.
     */
    public ReadTimerViewV2 readTimerView;

    /**
     * Returns null if no activity has started yet or if the last started activity has been
     * collected.
     */
    public Activity getCurrentActivity() {
        if (currentActivityRef == null) {
            return null;
        }
        return currentActivityRef.get();
    }

    public static HashMap<Integer, Long> getActivityStartTimes(Application app) {
        return app.activityStartTimes;
    }

    public static void setActivityStartTimes(Application app, HashMap<Integer, Long> activityStartTimes ) {
        app.activityStartTimes = activityStartTimes;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned first so that Application.get(), as used by AppServer and the
        // helpers, works for everything after it.
        instance = this;
        Logger.info("dev", "onCreate: 当前进程 = " + getCurrentProcessName());
        AppServer.setApp(this);
        TimeUtils.init();

        // MMKV must be initialised before any defaultMMKV call. The cold-start counter then
        // increases by one for every process creation, including non-main processes; a stored 4
        // becomes 5.
        MMKV.initialize(this);
        int coldCount = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_cold_start", 0);
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_cold_start", coldCount + 1);
        ApiClient.init(this);

        if (!AppConstants.defaultFlag) {
            readTimerView = new ReadTimerViewV2(this);
        }

        com.kongzue.dialog.util.DialogSettings.style = com.kongzue.dialog.util.DialogSettings.STYLE.STYLE_IOS;
        com.kongzue.dialog.util.DialogSettings.isUseBlur = false;
        com.kongzue.dialog.util.DialogSettings.blurAlpha = 255;

        // Android 9 and later require WebView data directories to differ between processes. Each
        // non-main process uses its process name as the suffix, and the main process keeps the
        // default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isMainProcess()) {
                WebView.setDataDirectorySuffix(getCurrentProcessName());
            }
        }
        PrettyFormatStrategy logConfig = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .tag("MyGold")
                .build();
        com.orhanobut.logger.Logger.clearLogAdapters();
        // isLoggable always returns false, so every orhanobut Logger call in this process prints
        // nothing.
        com.orhanobut.logger.Logger.addLogAdapter(new AndroidLogAdapter(logConfig) {
            @Override
            public boolean isLoggable(int logLevel, @Nullable String tag) {
                return false;
            }
        });
        // Umeng is only pre-initialised here, so it can start collecting without full setup. Full
        // init waits for initUmeng behind the privacy gate.
        UMConfigure.preInit(getApplicationContext(), null, AppInfoUtils.getChannel(this));
        UMConfigure.setLogEnabled(false);
        // Lifecycle tracking, the process-level observer, the boot receiver and the dialog hook
        // are set up only in the main process. In other processes the activity counters stay at
        // their initial values.
        if(isMainProcess()) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            IntentFilter ift = new IntentFilter();
            ift.addAction(Intent.ACTION_BOOT_COMPLETED);
            // This runtime registration receives the boot broadcast only while the process is
            // alive. The BootReceiver notes describe the manifest declaration for a cold boot.
            registerReceiver(new BootReceiver(), ift);
            com.kongzue.dialog.util.DialogSettings.dialogLifeCycleListener = new com.kongzue.dialog.interfaces.DialogLifeCycleListener() {
                @Override
                public void onCreate(com.kongzue.dialog.util.BaseDialog dialog) {
                    // Applies the accessibility setup to each dialog's view as soon as the dialog
                    // is created.
                    AccessibilityHelper.setupAccessibility(dialog.dialog.get().getView());
                }

                @Override
                public void onShow(com.kongzue.dialog.util.BaseDialog dialog) {
                }

                @Override
                public void onDismiss(com.kongzue.dialog.util.BaseDialog dialog) {
                }
            };
            registerActivityCallbacks();

        }
        // Config center and answer setup run in every process and before the privacy check.
        ConfigCenter.init(this);
        ConfigCenter.setListener(new ConfigListener());
        AnswerManager.getInstance().init();
        // A stored privacyAgreed of 0, or a missing value, stops onCreate here. No create report
        // is sent, no server config is loaded and no SDK is initialised in that case.
        boolean privacyAgreed = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) != 0;
        if (!privacyAgreed) {
            return;
        }

        Reporter.report("Application", "", 0, TimeUtils.currentMilSec(), "create", "", null);
        AppServer.initConfig();
        initSDKs();
    }

    public final void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Every created activity gets accessibility setup on its decor view. The Baidu
                // drama activity is made non-immersive, and the portrait ad stub gets the black_40
                // window background.
                AccessibilityHelper.setupAccessibility(activity.getWindow().getDecorView());
                Logger.info("dev", "onActivityCreated: activity = " + activity.getClass().getName());
                if (activity instanceof CPUDramaCommonActivity) {
                    ViewUtils.setImmersive(activity, false);
                    Reporter.report("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentMilSec(), "onCreate", "", null);
                } else if (activity instanceof Stub_Standard_Portrait_Activity) {
                    //竖屏
                    activity.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.black_40)));
                }
                if (activity instanceof NovReaderActivity) {
                    // NovReaderActivityEvent codes follow the lifecycle stage: 0 created, 1
                    // started, 2 resumed, 3 paused, 4 stopped and 5 destroyed.
                    EventBus.getDefault().post(new NovReaderActivityEvent(0));
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                com.orhanobut.logger.Logger.v("onActivityStarted " + activity.getClass().getName());
                if (activity instanceof CPUDramaCommonActivity) {
                    Reporter.report("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentMilSec(), "start", "", null);
                }
                currentActivityRef = new WeakReference<>(activity);
                // For example, the first activity moves the count from -1 to 1, a second activity
                // on top makes it 2, and stopping the first brings it back to 1.
                if (getActivityCount() == -1) {
                    setActivityCount(1);
                }
                else {
                    setActivityCount(getActivityCount() + 1);
                }

                // A splash is requested only when MainActivityV2 is the single started activity,
                // the app has been backgrounded before and splash is not disabled. More than
                // 180000 ms must also have passed since the last background time. Backgrounding at
                // t and returning at t+200000 posts the event if SplashActivity finds an ad
                // config. postSticky lets a subscriber that registers later still receive it.
                if (getActivityCount() == 1 && getBeForegroundTimesCount() != 0
                        && activity instanceof MainActivityV2 && !splashAdDisabled) {
                    //存在上次退出时间 且 距离上次退出时间超过3分钟
                    if (System.currentTimeMillis() > getLastBackgroundTime() + 1000 * 60 * 3L) {
                        if (SplashActivity.hasAdConfig(Application.this)) {
                            EventBus.getDefault().postSticky(new events.SplashShowEvent());
                        }
                    }
                }
                if (activity instanceof NovReaderActivity) {
                    EventBus.getDefault().post(new NovReaderActivityEvent(1));
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Resume times are kept only for activities outside BaseActivity, keyed by
                // hashCode. They are used later by onActivityPaused.
                if (!(activity instanceof BaseActivity)) {
                    if (getActivityStartTimes(Application.this) == null) {
                        setActivityStartTimes(Application.this, new HashMap<>());
                    }
                    getActivityStartTimes(Application.this).put(activity.hashCode(), SystemClock.elapsedRealtime());
                }

                if (activity instanceof CPUDramaCommonActivity) {
                    Reporter.report("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentMilSec(), "resume", "", null);

                    // The cover view is added once per drama activity, because the id lookup finds
                    // it on later resumes. Reflection then reads the private mDramaActivity field;
                    // if that object and its view are present, the view's parent gets a 50dp
                    // bottom margin. A failed reflection leaves the layout untouched.
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                    RewardMainCoverView coverView = rootView.findViewById(R.id.reward_main_cover_view);
                    if (coverView == null) {
                        coverView = new RewardMainCoverView(activity);
                        coverView.setId(R.id.reward_main_cover_view);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rootView.addView(coverView, params);
                        coverView.setScene(BaiduDramaController.SCENE);
                        coverView.setActivity(activity);
                        coverView.setFloatButtonsBottom(150);

                        try {
                            d_2 dramaActivity = (d_2) ReflectUtils.on(activity).field("mDramaActivity").get();
                            if (null != dramaActivity) {
                                View dramaView = dramaActivity.u;
                                if (null != dramaView) {
                                    //修改位置.
                                    ViewUtils.setBottomMargin((View) dramaView.getParent(), DisplayUtils.dpToPx(50));
                                }
                            }
                        } catch (ReflectUtils.ReflectException ignore) {

                        }
                    }
                } else if (activity instanceof NovReaderActivity) {
                    EventBus.getDefault().post(new NovReaderActivityEvent(2));
                    Reporter.report(activity.getClass().getSimpleName(), "", 0, TimeUtils.currentMilSec(), "resume", "", null);

                    // The novel reader gets its own cover view, offset by the status-bar height
                    // under an immersive status bar and by 5dp otherwise. It is hidden unless the
                    // channel is exactly "ad".
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                    RewardMainCoverView coverView = rootView.findViewById(R.id.reward_main_cover_view);
                    if (coverView == null) {
                        coverView = new RewardMainCoverView(activity);
                        coverView.setId(R.id.reward_main_cover_view);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rootView.addView(coverView, params);
                        coverView.setActivity(activity);
                        coverView.setFloatButtonsBottom(150);
                        coverView.setMarginTop(AppInfoUtils.isImmersiveStatusBar() ? StatusBarUtils.getStatusBarHeightCompat(activity) : DisplayUtils.dpToPx(5));
                        coverView.setScene("novelDetail");
                        if (!TextUtils.equals(AppInfoUtils.getChannel(activity), "ad")) {
                            coverView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // The reported duration is the elapsed time since the recorded resume. For
                // example, resuming at 10000 ms and pausing at 25000 ms gives 15000, and a missing
                // entry gives 0. The entry is overwritten on the next resume rather than removed
                // here.
                if (!(activity instanceof BaseActivity)) {
                    long diff = 0;
                    if (getActivityStartTimes(Application.this) != null) {
                        if (getActivityStartTimes(Application.this).containsKey(activity.hashCode())) {
                            diff = SystemClock.elapsedRealtime() - getActivityStartTimes(Application.this).get(activity.hashCode());
                        }
                    }
                    Reporter.reportDuration(activity.getClass().getName(), "", 0, TimeUtils.currentMilSec(), "pause", "",
                            diff, null);
                }

                if (activity instanceof NovReaderActivity) {
                    EventBus.getDefault().post(new NovReaderActivityEvent(3));
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (activity instanceof CPUDramaCommonActivity) {
                    Reporter.report("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentMilSec(), "stop", "", null);
                }
                // When the count reaches 0, every activity has stopped. The background counter is
                // then bumped and the wall-clock time stored, which onActivityStarted later
                // compares against the three-minute gap.
                setActivityCount(getActivityCount() - 1);
                if (getActivityCount() == 0) {
                    //累加记录
                    setBeForegroundTimes(getBeForegroundTimesCount() + 1);
                    setLastBackgroundTime(System.currentTimeMillis());
                    com.orhanobut.logger.Logger.d("beForegroundTimes " + getBeForegroundTimesCount());
                }
                if (activity instanceof NovReaderActivity) {
                    EventBus.getDefault().post(new NovReaderActivityEvent(4));
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof CPUDramaCommonActivity) {
                    Reporter.report("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentMilSec(), "onDestroy", "", null);
                }
                // Removes the resume-time entry so the map does not keep entries for destroyed
                // activities.
                if (getActivityStartTimes(Application.this) != null) {
                    if (getActivityStartTimes(Application.this).containsKey(activity.hashCode())) {
                        getActivityStartTimes(Application.this).remove(activity.hashCode());
                    }
                }
                if (activity instanceof NovReaderActivity) {
                    EventBus.getDefault().post(new NovReaderActivityEvent(5));
                }
            }
        });
    }

    /**
     * ProcessLifecycleOwner calls this when the first activity of the process starts. It stores
     * the start time used by onBackground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        this.foregroundStartTime = SystemClock.elapsedRealtime();
        Reporter.report("Application", EventTracker.getInstance().getTopPageName(), 0, TimeUtils.currentMilSec(), "onForeground", "", null);
    }

    /**
     * Called after the last activity stops. It reports the foreground duration and flushes the
     * Reporter, so queued events go out while the process is backgrounded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Reporter.reportDuration("Application", EventTracker.getInstance().getTopPageName(), 0, TimeUtils.currentMilSec(), "onBackground", "",
                SystemClock.elapsedRealtime() - this.foregroundStartTime, null);
        Reporter.flush();
    }

    /**
     * On API 28 and later the platform call is used directly. Older versions invoke the static
     * currentProcessName on the internal ActivityThread class by reflection. Any failure returns
     * an empty string, which isMainProcess treats as the main process.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        } else {
            try {
                @SuppressLint("PrivateApi")
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method methodCurrentProcessName = activityThread.getDeclaredMethod("currentProcessName");
                return (String) methodCurrentProcessName.invoke(null);
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    /**
     * Also declared in the manifest: no process runs when the boot event is sent, so the system
     * starts one for this receiver.
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts ChatService after boot only when the server config has enableService set.
            if (AppServer.getConfig(context.getApplicationContext()).enableService) {
                ChatService.start(context.getApplicationContext());
            }
        }
    }
}
