/*
 * Runs the app's launch screen: it asks for privacy consent once, then starts the SDKs and the
 * config fetch, and plays up to two splash ads one after the other before opening MainActivityV2.
 * If the activity was launched with from_main, it just finishes instead. Control flows from
 * onCreate to showPrivacyDialog or requestPermissionThenInit, then to init and loadFirstSplashAd,
 * which also preloads the second ad. The first ad's close or failure calls showSecondSplash, which
 * shows the cached second ad, waits for it, or leaves. Flags shared by the ad callbacks and the
 * lifecycle methods coordinate these paths. A 10-second jumpRunnable on mainHandler2 is the
 * fallback exit, and it is cancelled once an ad is shown.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.drama.SexDramaModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.LocationHelper;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.WifiHooker;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import events.ConfigGotEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import dialogs.DialogBuilder;

import app.ads.AdInfoUtils;
import ads.AdSdkInitNotifier;
import app.ads.AdTrace;

/**
 * Every exit path ends in goToMainActivity, so that method must stay safe to call more than once.
 */
public class SplashActivity extends BaseActivity {
    public FrameLayout splashContainer;
    public FrameLayout bottomContainer;
    public TextView skipText;
    public int closeButtonMargin;
    /**
     * When true, goToMainActivity finishes without starting MainActivityV2, so the user returns to
     * the screen below in the back stack.
     */
    public boolean fromMain = false;
    public String param2 = "";
    public String param3 = "";
    public String param1 = "";
    public int delayMillis = 1000;
    public long lastEventTime = 0;
    public CSJSplashAd firstSplashAd;
    /**
     * Static, so it lasts for the process rather than one activity instance.
     * requestPermissionThenInit compares the current time against it to skip ads on quick
     * relaunches.
     */
    public static long lastShowTime;
    public AdTrace firstSplashTracker;
    public AdTrace secondSplashTracker;
    /**
     * Set on any ad click, and also when the second ad is shown. onResume and the first ad's close
     * callback read it to go straight to the main screen.
     */
    public boolean adClicked;
    /**
     * Set when the first ad closes. onResume then continues with the second ad if adClicked is
     * still false.
     */
    public boolean adClosed;
    public Handler mainHandler2;
    public Runnable jumpRunnable;
    public boolean paused = false;
    /**
     * Static and never reset here, so after the first ConfigGotEvent every later init in the
     * process treats the config as present.
     */
    public static boolean configGot = false;
    /**
     * Set by init when the cached config has no splash code yet. onConfigGot consumes it exactly
     * once.
     */
    public boolean waitingForConfig = false;
    public CSJSplashAd secondSplashAd;
    /**
     * True once the second ad's load has failed or its render has succeeded or failed. Together
     * with secondSplashAd, it tells showSecondSplash whether waiting still makes sense.
     */
    public boolean secondSplashFinished;
    /**
     * Guards showSecondSplash, so the close callback and onResume can both call it while only the
     * first call acts.
     */
    public boolean secondSplashShowing;
    /**
     * Kept in a field so onDestroy can unregister the same instance. It stays null when the SDK
     * was already initialised in init.
     */
    public ResultCallback<Boolean> sdkInitCallback;
    /**
     * Set when showSecondSplash had to wait. The second ad's load and render callbacks then act at
     * once instead of leaving the result cached.
     */
    public boolean waitingSecondSplash = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bottomContainer = findViewById(com.kwad.sdk.R.id.bottom);
        skipText = findViewById(R.id.close);
        skipText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                report("click", "clickBottomJump", null);
                goToMainActivity();
            }
        });
        closeButtonMargin = DisplayUtils.dpToPx(80.0F);
        findViewById(R.id.close).setOnClickListener(v -> {
            report("click", "clickBottomJump", null);
            goToMainActivity();
        });
        splashContainer = findViewById(R.id.splash_container);
        // Read once here, and only checked in goToMainActivity.
        fromMain = getIntent().getBooleanExtra("from_main", false);
        mainHandler2 = new Handler();
        // Posted 10 seconds after init in requestPermissionThenInit. It acts as the exit if no ad
        // is ever shown.
        jumpRunnable = () -> goToMainActivity();
        LocationHelper.saveLastLocation(this);
        getIntent();
        param1 = getIntent().getStringExtra("parm1");
        param2 = getIntent().getStringExtra("parm2");
        param3 = getIntent().getStringExtra("parm3");
        // An absent key reads as 0, so a fresh install shows the dialog. Agreeing writes 1 and
        // then calls requestPermissionThenInit, so both branches meet at the same point.
        if (MMKV.defaultMMKV(2, null).getInt("privacyAgreed", 0) == 0) {
            showPrivacyDialog();
        } else {
            requestPermissionThenInit();
        }
    }

    @Override
    public void onDestroy() {
        // Removed first so a pending jumpRunnable cannot start MainActivityV2 after this activity
        // is gone.
        mainHandler2.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Both ads may have been loaded even if only one was shown, because the second is
        // preloaded in parallel. Each one's mediation manager is released.
        if (firstSplashAd != null) {
            if (firstSplashAd.getMediationManager() != null) {
                firstSplashAd.getMediationManager().destroy();
            }
        }
        if (secondSplashAd != null) {
            if (secondSplashAd.getMediationManager() != null) {
                secondSplashAd.getMediationManager().destroy();
            }
        }
        // removeCallback receives null when init registered no callback.
        if (AdSdkInitNotifier.getInstance() != null) {
            AdSdkInitNotifier.getInstance().removeCallback(sdkInitCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The close callbacks check this flag. When an ad closes while the activity is in the
        // background, for example after a click opened another page, they skip navigation and
        // leave it to onResume.
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // adClicked is checked first. After the second ad has been shown (which sets adClicked) or
        // any click, resuming goes to main even if adClosed is also true.
        if (adClicked) {
            Logger.info("xxq", "onResume: 点击了，直接进入");
            goToMainActivity();
        } else if (adClosed) {
            // Repeated resumes are harmless, because secondSplashShowing makes showSecondSplash
            // act only once.
            showSecondSplash();
        }
    }

    /**
     * Android's ViewGroup.addView throws IllegalStateException for a child that still has a
     * parent. Callers therefore detach the ad view before adding it to splashContainer.
     */
    public final void removeFromParent(View splashView) {
        if (splashView != null) {
            ViewParent parent2 = splashView.getParent();
            if (parent2 instanceof ViewGroup) {
                ((ViewGroup) parent2).removeView(splashView);
            }
        }
    }

    /**
     * The dialog has two pages. close_btn swaps page_1 for page_2, return_to_page1 swaps back, and
     * close_btn2 finishes the activity without consent. The WifiHooker hook is installed when the
     * dialog binds and disabled on dismiss, so it is active only while the dialog is up.
     */
    public final void showPrivacyDialog() {
        report("show", "showPrivacyDialog", null);

        DialogBuilder.show(this, R.layout.dialog_privacy, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View view) {
                WifiHooker.hookWifiManager("xxqMac", getApplicationContext());
                // Non-cancelable, so back or an outside tap cannot dismiss the dialog without one
                // of its buttons.
                dialog.setCancelable(false);
                view.findViewById(R.id.privacy_detail_btn).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        report("privacy_detail_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                        startActivity(intent);
                    }
                });

                view.findViewById(R.id.user_policy_btn).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        report("user_policy_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                        startActivity(intent);
                    }
                });
                // One listener is shared by both agree buttons, so either one records consent and
                // continues the same way.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("privacyAgreed", "showPrivacyDialog", null);
                        MMKV.defaultMMKV(2, null).encode("privacyAgreed", 1);
                        Log.i("xxq", "privacyAgreed: " + MMKV.defaultMMKV(2, null).decodeInt("privacyAgreed", 0));
                        // Dismissing first runs the dismiss listener, which disables the hook
                        // before init starts the SDKs.
                        dialog.dismiss();
                        requestPermissionThenInit();
                    }
                };
                view.findViewById(R.id.default_btn2).setOnClickListener(listener);
                view.findViewById(R.id.default_btn).setOnClickListener(listener);
                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("close_btn", "showPrivacyDialog", null);
                        view.findViewById(R.id.page_1).setVisibility(View.GONE);
                        view.findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                    }
                });
                view.findViewById(R.id.return_to_page1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("return_to_page1", "showPrivacyDialog", null);
                        view.findViewById(R.id.page_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.page_2).setVisibility(View.GONE);
                    }
                });
                view.findViewById(R.id.close_btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("close_btn2", "showPrivacyDialog", null);
                        SplashActivity.this.finish();

                    }
                });

            }
        }).setOnDismissListener(WifiHooker::disableHook);
    }

    /**
     * Called from the first ad's onSplashRenderSuccess. It stores the ad for onDestroy, binds the
     * tracker and listener, and puts the ad view into splashContainer.
     */
    public final void showFirstSplashAd(CSJSplashAd ad, String mSplashAd) {
        firstSplashAd = ad;
        firstSplashTracker.bindAd(ad);
        firstSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                AdReportHelper.setCurrentAd(null);
                MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                // The third argument to saveAdInfo follows the event: 1 on load, 2 on show, 3 on
                // click, both here and for the second ad.
                AdInfoUtils.saveAdInfo(ecpmInfo, 1, 2, firstSplashTracker);
                String infoStr = AdInfoUtils.toReportJson(ecpmInfo,"Splash", mSplashAd);
                AdReportHelper.setShowInfo(infoStr);
                // Once the ad is visible, the 10-second fallback is cancelled, so leaving now
                // depends only on the ad's close callback or the skip text.
                mainHandler2.removeCallbacksAndMessages(null);
                report("onAdShow", "ToponSplashAd", ImmutableMap.of("info", Strings.nullToEmpty(infoStr)));
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int reason) {
                report("onAdDismiss", "ToponSplashAd", ImmutableMap.of("info", AdInfoUtils.toReportJson(ad.getMediationManager().getShowEcpm(), "Splash", mSplashAd)));
                // If the close happens in the background, onResume picks it up later through
                // adClosed and adClicked.
                adClosed = true;
                if (isPaused()) {
                    String secondSplashCode = AppServer.getConfig(SplashActivity.this).secondSplashCode;
                    // With no second ad configured, adClicked is forced to true so that onResume
                    // goes straight to main instead of calling showSecondSplash.
                    if (TextUtils.isEmpty(secondSplashCode)) {
                        Logger.info("xxq", "onSplashAdClose: 不需要显示第二个广告,前台返回后台就直接进入主页");
                        adClicked = true;
                    } else {
                        Logger.info("xxq", "onSplashAdClose: 等到显示第二个广告");
                    }
                } else {
                    // In the foreground, a click on the first ad skips the second ad entirely.
                    if (adClicked) {
                        runOnUiThread(() -> goToMainActivity());
                    } else {
                        showSecondSplash();
                    }
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                AdInfoUtils.saveAdInfo(ecpmInfo, 1, 3, firstSplashTracker);
                report("onAdClick", "ToponSplashAd", ImmutableMap.of("info", AdInfoUtils.toReportJson(ecpmInfo, "Splash", mSplashAd)));
                // Only recorded here. Navigation happens on the later close or resume.
                adClicked = true;
            }

        });
        View splashView = ad.getSplashView();
        removeFromParent(splashView);
        splashContainer.removeAllViews();
        splashContainer.addView(splashView);
    }

    /**
     * Cancels any pending fallback first. The isFinishing check makes repeat calls only finish.
     * For example, if the 10-second timeout fires and then an ad close arrives, the second call
     * does not start MainActivityV2 again.
     */
    public final void goToMainActivity() {
        mainHandler2.removeCallbacksAndMessages(null);
        if (!fromMain && !isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(this, MainActivityV2.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The shown flag is stored before the dialog opens, so onConfigGot will not offer this dialog
     * again for this MMKV store. Its completion Runnable exits through goToMainActivity.
     */
    public final void showSexSelectDialog(SexDramaModel model) {
        // Cancel the pending automatic jump to the main screen
        mainHandler2.removeCallbacksAndMessages(null);
        MMKV.defaultMMKV(2, null).putBoolean("hasShowSexSelectedDialog", true);
        ActivityUtils2.showSexSelectDialog(this, model, new Runnable() {
            @Override
            public void run() {
                goToMainActivity();
            }
        });
    }

    @Override
    public boolean requestPermissionThenInit() {
        if (super.requestPermissionThenInit()) {
             // Skip the splash ads if they were shown within the last three minutes
             if (System.currentTimeMillis() < lastShowTime + 180000) {
                 goToMainActivity();
             } else {
                 init();
                 // The timestamp is taken after init starts, and the 10-second fallback is posted
                 // at the same moment.
                 lastShowTime = System.currentTimeMillis();
                 mainHandler2.postDelayed(jumpRunnable, 10 * 1000);
             }
            return true;
        }
        return false;
    }

    /**
     * Config is fetched at once if an OAID is already stored, and otherwise after 3 seconds. The
     * UMeng OAID callback saves the OAID and fetches again, so initConfig can run twice. The ad
     * choice below uses whatever config is cached at this moment.
     */
    public final void init() {
        Application.get().initSDKs();
        if (!Strings.isNullOrEmpty(AppInfoUtils.getOaid(getApplicationContext()))) {
            AppServer.initConfig();
        } else {
            new Handler().postDelayed(() -> {
                initAppConfig();
            }, 3000);
        }
        UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
            private void saveOaidAndInit(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    AppInfoUtils.saveOaid(SplashActivity.this, Strings.nullToEmpty(oaid));
                }
                AppServer.initConfig();
            }

            @Override
            public void onGetOaid(String s) {
                // The callback is moved onto the UI thread, so saving the OAID and fetching config
                // run on the main thread.
                runOnUiThread(() -> saveOaidAndInit(s));
            }
        });
        // When videoSplashAd is non-empty, this method starts no ad, and the 10-second
        // jumpRunnable is the exit.
        if (Strings.isNullOrEmpty(AppServer.getConfig(this).videoSplashAd)) {
            if (!Strings.isNullOrEmpty(AppServer.getConfig(this).mSplashAd)) {
                if (TTAdSdk.isInitSuccess()) {
                    loadFirstSplashAd();
                } else {
                    // The SDK is not ready yet, so loading waits for AdSdkInitNotifier. A failed
                    // init goes straight to main.
                    sdkInitCallback = result -> onSdkInitResult(result);
                    AdSdkInitNotifier.getInstance().addCallback(sdkInitCallback);
                }
            } else {
                // No splash code and config not yet received: onConfigGot finishes the decision
                // when the event arrives.
                if (configGot) {
                    goToMainActivity();
                } else {
                    waitingForConfig = true;
                }
            }
        }
    }

    /**
     * Results may arrive off the main thread, so the load is posted to the UI thread.
     */
    private void onSdkInitResult(Boolean result) {
        if (result) {
            runOnUiThread(() -> loadFirstSplashAd());
        } else {
            goToMainActivity();
        }
    }

    /**
     * A new AdTrace is created per load and passed as the "ref" extra, and the same object is
     * bound to the ad on show. The trailing 5000 is the load timeout in milliseconds. Showing
     * happens on render success, not load success. Load and render failures both fall through to
     * showSecondSplash.
     */
    public final void loadFirstSplashAd() {
        String mSplashAd = AppServer.getConfig(this).mSplashAd;
        if (Strings.isNullOrEmpty(mSplashAd)) {
            goToMainActivity();
            return;
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        firstSplashTracker = new AdTrace();
        AppServer.updateAdConfig();
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(mSplashAd)
                .setImageAcceptedSize(DisplayUtils.getActivityScreenWidth(this), DisplayUtils.getActivityScreenHeight(this))
                .setMediationAdSlot(new MediationAdSlot.Builder().setSplashPreLoad(true).setMuted(false).setVolume(1).setBidNotify(true).setExtraObject("ref", firstSplashTracker).setSplashShakeButton(true).build())
                        .build(),
                new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                        if (firstSplashTracker != null) {
                            firstSplashTracker.markLoaded();
                        }
                        MediationAdEcpmInfo ecpmInfo = csjSplashAd.getMediationManager().getBestEcpm();
                        AdInfoUtils.saveAdInfo(ecpmInfo, 1, 1, firstSplashTracker);
                        report("onSplashLoadSuccess", "SplashAd", ImmutableMap.of("info", AdInfoUtils.toReportJson(ecpmInfo, "Splash", mSplashAd)));
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        report("onSplashAdLoadFail", "SplashAd", ImmutableMap.of("info", AdInfoUtils.toErrorJson(csjAdError.getCode()+"", Strings.nullToEmpty(csjAdError.getMsg()), "Splash", mSplashAd)));
                        showSecondSplash();
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        report("onSplashRenderSuccess", "SplashAd", ImmutableMap.of("info", AdInfoUtils.toReportJson(ad.getMediationManager().getBestEcpm(), "Splash", mSplashAd)));
                        showFirstSplashAd(ad, mSplashAd);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError adError) {
                        report("onSplashRenderFail", "SplashAd", ImmutableMap.of("info", AdInfoUtils.toErrorJson(adError.getCode() + "", Strings.nullToEmpty(adError.getMsg()), "Splash", mSplashAd)));
                        showSecondSplash();
                    }
                }, 5000);
        // Starts the second ad's load right after the first one, in parallel, so it can be ready
        // by the time the first ad closes.
        loadSecondSplashAd();
    }

    /**
     * Differs from the first load only in its code, its tracker and having no shake button.
     * Results are stored in secondSplashAd and secondSplashFinished. They are shown at once only
     * if showSecondSplash is already waiting.
     */
    public final void loadSecondSplashAd() {
        // An empty code loads nothing. showSecondSplash checks the same field and then goes
        // straight to main.
        String mSplashAd = AppServer.getConfig(this).secondSplashCode;
        if (TextUtils.isEmpty(mSplashAd)) {
            return;
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        secondSplashTracker = new AdTrace();
        AppServer.updateAdConfig();
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                        .setCodeId(mSplashAd)
                        .setImageAcceptedSize(DisplayUtils.getActivityScreenWidth(this), DisplayUtils.getActivityScreenHeight(this))
                        .setMediationAdSlot(new MediationAdSlot.Builder().setSplashPreLoad(true).setMuted(false).setVolume(1).setBidNotify(true).setExtraObject("ref", secondSplashTracker).build())
                        .build(),
                new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                        // secondSplashFinished is set once the load fails or rendering ends,
                        // whatever its outcome. Only secondSplashAd tells whether an ad is ready.
                        MediationAdEcpmInfo ecpmInfo = csjSplashAd.getMediationManager().getBestEcpm();
                        AdInfoUtils.saveAdInfo(ecpmInfo, 1, 1, secondSplashTracker);
                        report("onSplashLoadSuccess", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toReportJson(ecpmInfo, "Splash", mSplashAd)));
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        report("onSplashAdLoadFail", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toErrorJson(csjAdError.getCode()+"", Strings.nullToEmpty(csjAdError.getMsg()), "Splash", mSplashAd)));
                        // If nobody is waiting yet, a later showSecondSplash sees the finished
                        // flag with a null ad and goes to main.
                        secondSplashFinished = true;
                        if (waitingSecondSplash) {
                            goToMainActivity();
                        }
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        report("onSplashRenderSuccess", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toReportJson(ad.getMediationManager().getBestEcpm(), "Splash", mSplashAd)));
                        secondSplashFinished = true;
                        // Cached here. If the first ad is still showing, showSecondSplash will use
                        // it when that ad closes.
                        secondSplashAd = ad;
                        if (waitingSecondSplash) {
                            Logger.info("xxq", "onSplashRenderSuccess: 加载成功直接展示第二个开屏广告");
                            showSecondSplashAd(secondSplashAd, mSplashAd);
                        } else {
                            Logger.info("xxq", "onSplashRenderSuccess: 第一个广告还在展示中");
                        }

                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError adError) {
                        report("onSplashRenderFail", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toErrorJson(adError.getCode() + "", Strings.nullToEmpty(adError.getMsg()), "Splash", mSplashAd)));
                        secondSplashFinished = true;
                        // Cleared so showSecondSplash cannot show an ad whose render failed.
                        secondSplashAd = null;
                        if (waitingSecondSplash) {
                            goToMainActivity();
                        }
                    }
                }, 5000);
    }

    /**
     * Mirrors showFirstSplashAd, but does not store the ad in secondSplashAd and has no second ad
     * to chain to.
     */
    public final void showSecondSplashAd(CSJSplashAd ad, String mSplashAd) {
        secondSplashTracker.bindAd(ad);
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                AdReportHelper.setCurrentAd(null);
                MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                AdInfoUtils.saveAdInfo(ecpmInfo, 1, 2, secondSplashTracker);
                String infoStr = AdInfoUtils.toReportJson(ecpmInfo, "Splash", mSplashAd);
                AdReportHelper.setShowInfo(infoStr);
                mainHandler2.removeCallbacksAndMessages(null);
                report("onAdShow", "SplashAd2", ImmutableMap.of("info", Strings.nullToEmpty(infoStr)));
                // Set on show rather than on click, so returning to the activity after this ad
                // always goes to main, and the second ad is never chained again.
                adClicked = true;
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int reason) {
                report("onAdDismiss", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toReportJson(ad.getMediationManager().getShowEcpm(), "Splash", mSplashAd)));
                // If this ad closes in the background, onResume later goes to main because
                // adClicked is already true.
                if (!isPaused()) {
                    runOnUiThread(() -> goToMainActivity());
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                AdInfoUtils.saveAdInfo(ecpmInfo, 1, 3, secondSplashTracker);
                report("onAdClick", "SplashAd2", ImmutableMap.of("info", AdInfoUtils.toReportJson(ecpmInfo, "Splash", mSplashAd)));
                adClicked = true;
            }

        });
        View splashView = ad.getSplashView();
        removeFromParent(splashView);
        splashContainer.removeAllViews();
        splashContainer.addView(splashView);
    }

    /**
     * Decides what follows the first ad. Example: the first ad closes at 5 s while the second is
     * still loading, so waitingSecondSplash is set. A later render success shows the ad, and a
     * load or render failure goes to main.
     */
    public final void showSecondSplash() {
        String secondSplashCode = AppServer.getConfig(this).secondSplashCode;
        if (!TextUtils.isEmpty(secondSplashCode)) {
            if (!secondSplashShowing) {
                secondSplashShowing = true;
                if (secondSplashAd != null) {
                    Logger.info("xxq", "showSecondSplash: 第二个开屏缓存好了，直接展示");
                    showSecondSplashAd(secondSplashAd, secondSplashCode);
                } else if (secondSplashFinished) {
                    Logger.info("xxq", "showSecondSplash: 第二个开屏广告加载失败了");
                    goToMainActivity();
                } else {
                    Logger.info("xxq", "showSecondSplash: 需要等加载成功再显示");
                    waitingSecondSplash = true;
                }
            } else {
                Logger.info("xxq", "showSecondSplash: 正在显示中");
            }
        } else {
            Logger.info("xxq", "showSecondSplash: 不需要显示第二个开屏广告");
            goToMainActivity();
        }
    }

    /**
     * Reads the flag kept by onPause and onResume.
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * These static helpers expose instance state and actions to outside callers and add no checks.
     * For example, setting the finished flag while secondSplashAd is null makes a later
     * showSecondSplash go straight to main.
     */
    public static boolean isAdClicked(SplashActivity splashActivity) {
        return splashActivity.adClicked;
    }

    public static AdTrace getFirstSplashTracker(SplashActivity splashActivity) {
        return splashActivity.firstSplashTracker;
    }

    public static AdTrace getSecondSplashTracker(SplashActivity splashActivity) {
        return splashActivity.secondSplashTracker;
    }

    public static boolean isWaitingSecondSplash(SplashActivity splashActivity) {
        return splashActivity.waitingSecondSplash;
    }

    public static void setAdClosed(SplashActivity splashActivity, boolean adClosed) {
        splashActivity.adClosed = adClosed;
    }

    public static void setAdClicked(SplashActivity splashActivity, boolean adClicked) {
        splashActivity.adClicked = adClicked;
    }

    public static void setSecondSplashAd(SplashActivity splashActivity, CSJSplashAd ad) {
        splashActivity.secondSplashAd = ad;
    }

    public static void setSecondSplashFinished(SplashActivity splashActivity, boolean secondSplashFinished) {
        splashActivity.secondSplashFinished = secondSplashFinished;
    }

    public static void finishToMain(SplashActivity splashActivity) {
        splashActivity.goToMainActivity();
    }

    public static boolean isPausedStatic(SplashActivity splashActivity) {
        return splashActivity.isPaused();
    }

    public static void showSecondSplashStatic(SplashActivity splashActivity) {
        splashActivity.showSecondSplash();
    }

    public static long getLastShowTime() {
        return lastShowTime;
    }

    public static void displayFirstSplash(SplashActivity splashActivity, CSJSplashAd csjSplashAd, String mSplashAd) {
        splashActivity.showFirstSplashAd(csjSplashAd, mSplashAd);
    }

    /**
     * The same splash-code test that init and loadFirstSplashAd use.
     */
    public static boolean hasAdConfig(Context context) {
        return !Strings.isNullOrEmpty(AppServer.getConfig(context).mSplashAd);
    }

    public static void displaySecondSplash(SplashActivity splashActivity, CSJSplashAd csjSplashAd, String mSplashAd) {
        splashActivity.showSecondSplashAd(csjSplashAd, mSplashAd);
    }

    /**
     * The target of init's 3-second delayed config fetch.
     */
    public static void initAppConfig() {
        AppServer.initConfig();
    }

    /**
     * Sticky, so an event posted before the subscriber is registered is still delivered. It acts
     * only when init found no splash code and set waitingForConfig, and it does not re-check for a
     * splash code before leaving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConfigGot(ConfigGotEvent  event) {
        configGot = true;
        if (waitingForConfig) {
            waitingForConfig = false;
            boolean hasShowSelected = MMKV.defaultMMKV(2, null).getBoolean("hasShowSexSelectedDialog", false);
            SexDramaModel hobbyToast = AppServer.getConfig(this).hobbyToast;
            // The hobby dialog is offered only when the config carries one and it has not been
            // shown before. Otherwise the screen exits at once.
            if (hobbyToast != null && (!hasShowSelected)) {
                showSexSelectDialog(hobbyToast);
            } else goToMainActivity();
        }
    }
}
