/*
 * Runs the main screen: a bottom tab bar built from server config, one fragment container where
 * tab pages are added once and then shown or hidden, and an EventBus router that turns action
 * names into tab switches or activity launches. Tab items flow from config into tabItems,
 * buildBottomTabs turns them into buttons, and each button click goes through showFragment3, which
 * picks or creates the fragment, commits the switch and restyles the bar. showFragment3 also keeps
 * tabHistory, a stack of pages that feed-style screens return to when they close or when the back
 * key is pressed. Login, logout, config and order events fetch the tab list again and rebuild the
 * bar only when it changed. Delayed work such as the banner poll, buy-info loads and the chat
 * service start is posted on handler2, and onDestroy removes all of it.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.kdvideo.invite.InviteActivity;
import com.obbevel.mygold.ad.NoticeBannerView;
import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.BuyGuideFloatingWindow;
import com.obbevel.mygold.buy.BuyServiceBackend;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.PayBaseActivity;
import com.obbevel.mygold.buy.PayModel;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.ChatDoWithdrawActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.ChatFragment;
import com.obbevel.mygold.chat.ChatProfileActivity;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.chat.ChatRoomFragment;
import com.obbevel.mygold.chat.ChatService;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.ContactsFragment;
import com.obbevel.mygold.chat.CreateRoomActivity;
import com.obbevel.mygold.chat.FriendInfoActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.chat.MyProfileFragment;
import com.obbevel.mygold.chat.RoomMembersActivity;
import com.obbevel.mygold.chat.RoomSettingActivity;
import com.obbevel.mygold.chat.SearchRoomsActivity;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.comment.CommentDialog;
import com.obbevel.mygold.drama.DramaFeedFragment;
import com.obbevel.mygold.drama.DramaFragmentV3;
import com.obbevel.mygold.drama.DramaFragmentV4;
import com.obbevel.mygold.drama.DramaFragmentV5;
import com.obbevel.mygold.drama.DramaFragmentVip;
import com.obbevel.mygold.drama.DramaHistoryActivity;
import com.obbevel.mygold.drama.DramaHistoryFragment;
import com.obbevel.mygold.drama.TTDramaFeedFragment;
import com.obbevel.mygold.drama.TTDramaFragment;
import com.obbevel.mygold.drama.rongliang.RlRecommendDramaFragment;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaFragment;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSearchRoomsActivity;
import com.obbevel.mygold.login.LoginOutEvent;
import com.obbevel.mygold.my.MyProfileVipFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.story.StoryHistoryFragment;
import com.obbevel.mygold.story.StoryHomeFragment;
import com.obbevel.mygold.story.StoryHomeFragmentV2;
import com.obbevel.mygold.ui.ActivityStyler;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.mygold.ui.KeyDownHandler;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DPWidgetManager;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.MarketUtils;
import com.obbevel.mygold.utils.OaidHelper;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import events.ActionEvent;
import events.CalendarUpdatedEvent;
import events.ChatNoticeEvent;
import events.ConfigGotEvent;
import events.LoginEvent;
import events.LoginRequestEvent;
import events.RefreshEvent;
import events.ReloadTasksEvent;
import events.SplashShowEvent;
import events.TTLiveInitedEvent;

import lifecycle.ResumeHelper;

import logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.update.UpdateManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import calendar.CalendarEvent;
import calendar.LaunchHandler;

import executor.BackgroundExecutor;

/**
 * Acts as the close listener for tab fragments, so a feed-type page can ask to return to the
 * previous tab; of the gesture callbacks, only onFling does anything, and it only logs horizontal
 * swipes.
 */
public class MainActivityV2 extends PayBaseActivity implements BaseFragment.CloseListener, GestureDetector.OnGestureListener {
    /**
     * One BottomView per tab item whose type buildBottomTabs knows, in tabItems order; each view's
     * tag holds its ItemV2, which the highlight loop and click handler read back.
     */
    public List<BottomView> bottomViews = new ArrayList<>();
    /**
     * Stack of pages left behind when a feed-type page was opened; the last entry is the most
     * recent and is popped by onClose and by showFragment3 for "video".
     */
    public List<TabHistoryEntry> tabHistory = new LinkedList<>();
    /**
     * The fragments below are created lazily by their getters and then reused, so each one is
     * added to the container at most once and later only shown or hidden.
     */
    public VideoFragment videoFragment;
    public TTVideoFragment ttVideoFragment;
    public TTDramaFragment ttDramaFragment;
    public DramaFragmentV3 dramaV3Fragment;
    public DramaFragmentV4 dramaV4Fragment;
    public DramaFragmentV5 dramaV5Fragment;
    public DramaFragmentVip dramaVipFragment;
    public TTDramaFeedFragment ttDramaFeedFragment;
    public RongLiangDramaFragment rongLiangDramaFragment;
    public RlRecommendDramaFragment rlRecommendDramaFragment;
    /**
     * Set by showFragment3 before its transaction commits; report uses its class name as the page
     * name, and loadTabInfo and the calendar callback act on whatever it holds when they run.
     */
    public Fragment currentFragment;
    public FragmentManager fragmentManager;
    public boolean openedFromNotification;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * exits the app.
     */
    public long lastBackPressTime = 0L;
    /**
     * Reset in onStart; checkBannerAd waits bannerAdStart seconds past this time before it lets a
     * banner slot pass.
     */
    public long bannerStartTime;
    /**
     * Time the last banner slot passed checkBannerAd; zeroed in onStart so the first slot after
     * returning to the foreground is not held back by the interval.
     */
    public long lastBannerAdTime = 0L;
    /**
     * Main-thread handler created late in onCreate, after loadTabsFromConfig has run, so a
     * scheduleTabSwitch made while building tabs in onCreate finds it null and posts nothing.
     */
    public Handler handler2;
    /**
     * getStringExtra returns null for a missing extra, so after onCreate these three may be null
     * even though they start as empty strings.
     */
    public String pushId = "";
    public String ksVideoId = "";
    public String pushType = "";
    public Toast rewardToast;
    public View bottomDivider;

    /**
     * Saved state of a page pushed onto tabHistory: its tab type and the extra data from
     * createExtraData, replayed later as param0, param1 and param2 of showFragment3.
     */
    public static class TabHistoryEntry {
        public TabHistoryEntry(String type, BaseFragment.ExtraData extra) {
            this.type = type;
            this.extra = extra;
        }
        public String type;
        public BaseFragment.ExtraData extra;
    }

    /**
     * Copy of the configured tab list; loadTabsFromConfig replaces the list object, while
     * updateTabs clears and refills the same one.
     */
    public ArrayList<AppServerBackend.Config.ItemV2> tabItems;

    public boolean tabsLoaded = false;

    public boolean configApplied = false;

    /**
     * Static, so it survives activity recreation within the process; until onConfigGot sets it,
     * loadTabsFromConfig builds no tabs.
     */
    public static boolean configLoaded;

    /**
     * Static flag that limits the OAID request to one per process; it is reset only when starting
     * the request throws, so the next onResume tries again.
     */
    public static boolean oaidRequested;

    /**
     * Every type buildBottomTabs sees is appended here, including types it skips, and nothing here
     * clears it, so after rebuilds it can hold duplicates; showFragment3 only tests membership for
     * the history tabs.
     */
    public LinkedList<String> tabTypes = new LinkedList<>();  // 记录所有底部栏目的类型
    public LinearLayout bottomLayout;
    public View myButton;
    public View searchButton;
    public View addVideoButton;
    public View headerBar;
    public View headerBarV2;
    public View followTab;
    public TextView feedTab;
    public TextView hotTab;
    public TextView findTab;
    public TextView hotListTab;
    public NoticeBannerView bannerView;
    public View liveButton;

    /**
     * One comment dialog reused for every "message" action; lastRoomType holds the target id it
     * last showed, so its comments are cleared only when the target changes.
     */
    public CommentDialog commentDialog;
    public String lastRoomType = "";

    public boolean bannerAdShown = false;

    /**
     * Sets up window flags, views, header tabs and buttons, builds the tab bar if config is
     * already loaded, then posts the first banner check after 1 s and the chat service start after
     * 3 s.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMainActivity = true;
        // Clearing the bundle before super.onCreate leaves the fragment manager nothing to
        // restore, so tab fragments are always rebuilt by showFragment3 instead of coming back as
        // orphans without their cached fields.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // Taken before any view exists so showFragment3 can look up tab parameters even if it runs
        // before the bar is built.
        tabItems = new ArrayList<>(AppServer.getConfig(this).tabsV2);

        fragmentManager = getSupportFragmentManager();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Push extras from the launching intent are read once here; later intents are handled by
        // onNewIntent.
        pushType = getIntent().getStringExtra("push");
        pushId = getIntent().getStringExtra("pushid");
        ksVideoId = getIntent().getStringExtra("ksvid");

        setContentView(R.layout.activity_main_v2);
        ActivityStyler.apply(this);
        // Hides the decor view and all its children from accessibility services.
        ViewCompat.setImportantForAccessibility(getWindow().getDecorView(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        bindViews();
        // Starts with "feed" chosen in the follow/feed pair and "hot" chosen in the
        // find/hot/hotlist group, matching the feed page that is shown first.
        followTab.setSelected(false);
        feedTab.setSelected(true);
        findTab.setSelected(false);
        hotTab.setSelected(true);
        hotListTab.setSelected(false);
        // The hot list header tab is shown only when the stored flag is non-zero; otherwise it
        // keeps its layout visibility.
        if (AppInfoUtils.getHotListFlag(this) != 0) {
            hotListTab.setVisibility(View.VISIBLE);
        }

        // follow/feed form one two-way selector; each click also switches to the matching page
        // through showFragment3.
        followTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followTab.setSelected(true);
                feedTab.setSelected(false);
                showFragment3("follow", false, null, null, null);
            }
        });
        feedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followTab.setSelected(false);
                feedTab.setSelected(true);
                showFragment3("feed", false, null, null, null);
            }
        });
        // find/hot/hotlist form a second selector; find opens the "follow" page and hot opens the
        // "feed" page, so both selectors drive the same three page types.
        findTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findTab.setSelected(true);
                hotTab.setSelected(false);
                hotListTab.setSelected(false);
                showFragment3("follow", false, null, null, null);
            }
        });
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findTab.setSelected(false);
                hotTab.setSelected(true);
                hotListTab.setSelected(false);
                showFragment3("feed", false, null, null, null);
            }
        });
        hotListTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findTab.setSelected(false);
                hotTab.setSelected(false);
                hotListTab.setSelected(true);
                showFragment3("hotlist", false, null, null, null);
            }
        });

        // These header buttons post ActionEvents rather than switching directly, so the choice of
        // tab or activity stays in gotoPage.
        myButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventBus.getDefault().post(new ActionEvent("profile"));
            }
        });
        searchButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Search and upload need a base login first; without it the WeChat login flow
                // starts and no event is posted.
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("search"));
            }
        });
        addVideoButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("uploadVideo"));
            }
        });

        // The live button appears only when the live SDK finished initialising before this point
        // and config enables it.
        if (Application.get().ttliveInited && AppServer.getConfig(this).enableTTLive) {
            liveButton.setVisibility(View.VISIBLE);
        } else {
            liveButton.setVisibility(View.GONE);
        }
        liveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventBus.getDefault().post(new ActionEvent("ttlive"));
            }
        });

        // Does nothing unless config has already arrived; otherwise onConfigGot builds the tabs
        // later, and the styler is applied again so the new bar picks up the styling.
        loadTabsFromConfig();
        ActivityStyler.apply(this);

        handler2 = new Handler();

        // A throwaway WebView is created only to read the default user agent string, which is
        // saved, and then destroyed at once.
        WebView webView = new WebView(this);
        String ua = webView.getSettings().getUserAgentString();
        AppInfoUtils.saveUserAgent(ua);
        webView.destroy();

        // Starts the banner timing here; onStart sets the same start time again, so the start
        // delay counts from whichever ran last.
        bannerStartTime = TimeUtils.now();
        handler2.postDelayed(this::checkBannerAd, 1000);

        // The chat service starts 3 s later, after the first frames, and startChatService
        // re-checks that the activity is still alive.
        handler2.postDelayed(this::startChatService, 3000);
    }

    /**
     * Runs from a delayed post, so it bails out if the activity is finishing or destroyed, or if
     * config turns the service off.
     */
    private void startChatService() {
        if (isFinishing() || isDestroyed()) return;
        if (!AppServer.getConfig(this).enableService) return;
        ChatService.start(this);
    }

    /**
     * Polls once per second by re-posting itself before any check, so the loop runs until
     * onDestroy clears handler2; in the duoduo version it returns first and never re-posts.
     */
    public final void checkBannerAd() {
        if (AppServer.isDuoduoVersion()) {
            return;
        }
        // Must come before the early returns below, or the first failed check would end the
        // polling loop for good.
        handler2.postDelayed(this::checkBannerAd, 1000);
        View decorView = getWindow().getDecorView();
        if (decorView.getVisibility() != View.VISIBLE) return;
        // For example, with bannerAdStart 10 no slot passes during the first 10,000 ms after
        // onStart.
        if (TimeUtils.now() < bannerStartTime + AppServer.getConfig(this).bannerAdStart * 1000) return;
        // A VideoFragment whose selected item type is 2 blocks the slot.
        if (currentFragment instanceof VideoFragment) {
            VideoFragment fragment = (VideoFragment) currentFragment;
            if (fragment.videoView != null && fragment.videoView.getSelectItemType() == 2) {
                return;
            }
        }
        // Spacing between slots: with bannerAdTime 30, a slot that passed at time T blocks every
        // poll until T + 30,000 ms.
        if (TimeUtils.now() < lastBannerAdTime + AppServer.getConfig(this).bannerAdTime * 1000) return;
        // Slots pass only while the user has touched the screen in the last 60 s.
        if (TimeUtils.now() >= BaseActivity.getLastTouchTime() + 60 * 1000) return;
        // Passing every gate only records the time, which starts the next interval.
        lastBannerAdTime = TimeUtils.now();
    }

    /**
     * Each return to the foreground restarts banner timing, re-runs the environment checks and,
     * when logged in, the kouling request.
     */
    @Override
    public void onStart() {
        super.onStart();
        lastBannerAdTime = 0;
        bannerStartTime = TimeUtils.now();
        // Runs on every start, so each check below is reported again each time the app comes to
        // the foreground.
        checksystemsetting(this);
        if (AppServer.hasBaseLogged()) {
            requestMygoldKouling();
        }

        checkLoginUid();
    }

    /**
     * Static, so once a non-empty uid has been seen the check is skipped for the rest of the
     * process.
     */
    public static boolean uidChecked;

    /**
     * Stays unset while the uid is null or empty, so every onStart tries again until one exists.
     */
    public final void checkLoginUid() {
        if (uidChecked) return;
        String myUid = AppServer.getUid();
        if (Strings.isNullOrEmpty(myUid)) return;
        uidChecked = true;
    }

    /**
     * On leaving the foreground, puts the stored kouling key on the clipboard, but only when the
     * clipboard holds no text, then flushes queued reports.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cleared here so a later SplashShowEvent is no longer suppressed once the
        // notification-launched session goes to the background.
        openedFromNotification = false;
        String authKey = AppServer.getKouLingKey();
        // An empty or null key skips the clipboard entirely.
        if (!Strings.isNullOrEmpty(authKey)) {
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                CharSequence text = cmb.getText();
                // A null clip text and an empty string both count as an empty clipboard; any
                // failure is printed and ignored.
                if (text == null || Strings.isNullOrEmpty(text.toString())) {
                    cmb.setPrimaryClip(ClipData.newPlainText("", authKey));
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        // Sends buffered report events while the activity is stopped.
        Reporter.flush();
    }

    public String currentTabType = "";

    /**
     * The first resume defers the update check by 3 s; every later resume re-posts the buy-info
     * load and tab-selected callback for the tab last scheduled.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Guarded by the static oaidRequested flag, so only the first resume in a process makes
        // the request.
        requestOaid();
        // firstResume is an instance field, so a recreated activity again defers the update check
        // on its first resume.
        if (firstResume) {
            firstResume = false;
            BackgroundExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAppUpdate();
                }
            }, 3000);
        } else {
            // pendingTabType may still be null if no tab was ever scheduled; it is passed on as
            // is.
            scheduleTabSwitch(pendingTabType);
        }

        // Called on every resume, and onLoginSucceeded calls it again after login.
        Application.get().initSDKs();
        DPWidgetManager.getInstance().init(Application.get());

        ResumeHelper.check();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Clearing before and after super keeps the bundle empty, including what super writes for
     * fragments, which pairs with the clear in onCreate so no state is ever restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.clear();
        }
        // A second clear is needed because super.onSaveInstanceState adds fragment and view state
        // to the bundle.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.clear();
        }
    }

    /**
     * Removing every handler2 callback stops the self-posting banner poll, pending tab loads and
     * delayed notices before the activity goes away.
     */
    @Override
    public void onDestroy() {
        handler2.removeCallbacksAndMessages(null);
        Reporter.flush();
        // Cancels an in-flight reward request so its callback does not run against the destroyed
        // activity.
        if (rewardTaskCall != null) {
            rewardTaskCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean firstResume = true;

    /**
     * Request code 2 is the one addCalendarReminder uses; below API 23 the permission counts as
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                report("GRANTED", "WRITE_CALENDAR", null);
                // Posted with zero delay so the retry runs after this callback returns; the retry
                // passes false so it never asks for the permission again and cannot loop.
                handler2.postDelayed(this::retryCalendarReminder, 0);
            } else {
                // 拒绝权限提示
                report("refuse", "WRITE_CALENDAR", null);
            }
        }
    }

    /**
     * Assumes the parent is a ViewGroup, which holds for views added through addView; a view with
     * no parent is left alone.
     */
    public final void removeViewFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Runs the session fetch and upload on BackgroundExecutor, off the main thread.
     */
    public final void scheduleSessionUpload() {
        BackgroundExecutor.getInstance().execute(this::uploadDeviceSession);
    }

    /**
     * Only code 10000 takes the upload path; any other code is reported with its value and nothing
     * is sent.
     */
    private void uploadDeviceSession() {
        SecuritySession session = SecurityDevice.getInstance().getSession();
        int code = session.code;
        // Only code 10000 sends the session token to the backend; any other code is reported with
        // its value and nothing is sent.
        if (10000 != code) {
            report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(code)));
        } else {
            String token = session.session;
            report("getSessionOk", "SecurityDevice", ImmutableMap.of("session", Strings.nullToEmpty(token)));

            UsersServiceBackend.UpdateAliYuncengRequest request = new UsersServiceBackend.UpdateAliYuncengRequest();
            request.deviceToken = token;
            // The upload's outcome is not acted on; both callbacks are empty.
            ApiClient.getInstance().create(UsersServiceBackend.class).updateAliYunceng(request).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        }
    }

    public Fragment getXianwanFragment() {
        return xianwanFragment;
    }

    public Fragment getSelectedFragment() {
        return currentFragment;
    }

    public boolean tabsPending = false;

    /**
     * Asks the backend whether to show a buy guide on the given tab; a successful response with
     * show set adds or updates the floating window, any other response removes it, and a network
     * failure leaves the view as it was.
     */
    public void requestTabBuyInfo2(String tabType, Fragment selectFragment) {
        BuyServiceBackend backend = ApiClient.getInstance().create(BuyServiceBackend.class);
        backend.requestTabBuyInfoV3(tabType).enqueue(new Callback<DramaTabBuyInfoModel>() {
            @Override
            public void onResponse(Call<DramaTabBuyInfoModel> call, Response<DramaTabBuyInfoModel> response) {
                // The fragment captured here is the one current when the request started, so if
                // the user switches tabs before the reply, the window is added to or removed from
                // that earlier fragment's view.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DramaTabBuyInfoModel model = response.body();
                        if (model.show) {
                            showBuyFloatingWindow(model, selectFragment, tabType);
                        } else {
                            removeBuyGuideFrom(selectFragment, tabType);
                        }
                    } else {
                        removeBuyGuideFrom(selectFragment, tabType);
                    }
                } else {
                    removeBuyGuideFrom(selectFragment, tabType);
                }
            }

            // A failed request neither shows nor removes the window, so a guide already on screen
            // stays.
            @Override
            public void onFailure(Call<DramaTabBuyInfoModel> call, Throwable t) {

            }
        });
    }

    /**
     * Copies the text to the clipboard first so it can be pasted in WeChat, reports the share,
     * then starts WeChat's launcher activity in a new task by explicit component.
     */
    public final void shareToWechat(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("", text));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        report("openWechat", "shareWithWechat", null);

        Intent intent = new Intent();
        // Starting by explicit component opens WeChat's main screen, not a share screen; the
        // copied text is what carries the content.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    /**
     * Last tab type handed to scheduleTabSwitch; onResume and applyTabConfig reload the buy info
     * for it.
     */
    public String pendingTabType;

    /**
     * Runs 500 ms after scheduling and reads currentFragment at that moment, so the buy guide goes
     * on whichever page is showing then.
     */
    private void loadTabInfo(String tabType) {
        requestTabBuyInfo2(tabType, currentFragment);
        onTabSelected(tabType);
    }

    /**
     * Switches the container to the page for tabType and returns true only when a fragment was
     * found or created and shown; it returns false for an empty type, a finishing activity, an
     * unknown or unbuildable type, or xianwan/gua without login, which also posts a login request.
     * When force is false it also maintains tabHistory; callers fall back to activity routes on
     * false.
     */
    public final boolean showFragment3(String tabType, boolean force, Object param0, Object param1, Object param2) {
        Object actualParam0 = param0;
        Object actualParam1 = param1;
        Object actualParam2 = param2;

        // "ttvideo" is an alias: it is rewritten to "video" before the empty check and before
        // every lookup below.
        if ("ttvideo".equals(tabType)) {
            tabType = "video";
        }

        // A null or empty type returns false before anything is reported or committed.
        if (Strings.isNullOrEmpty(tabType)) {
            return false;
        }

        if (isFinishing()) {
            return false;
        }

        // Only when all three params are null or empty are param0 and param1 filled from the first
        // tab item of this type; param2 stays as passed.
        if (actualParam0 == null || Strings.isNullOrEmpty(actualParam0.toString())) {
            if (actualParam1 == null || Strings.isNullOrEmpty(actualParam1.toString())) {
                if (actualParam2 == null || Strings.isNullOrEmpty(actualParam2.toString())) {
                    for (AppServerBackend.Config.ItemV2 item : tabItems) {
                        if (item.type != null && item.type.equals(tabType)) {
                            actualParam0 = item.param0;
                            actualParam1 = item.param1;
                            break;
                        }
                    }
                }
            }
        }

        // xianwan 和 gua 需要登录后才能进入
        if (AppServer.hasBaseLogged()
                || (!("xianwan".equals(tabType) || "gua".equals(tabType)))) {
            // Reported for every switch that passes the login gate, before it is known whether a
            // fragment exists.
            report("selectFragment", "", ImmutableMap.of("selected", tabType));

            // Taken before the switch; the bottom views are not rebuilt inside this method, so the
            // count stays valid for the highlight loop below.
            int count = bottomViews.size();

            // Forced calls come from onClose, which replays a history entry or a fallback page, so
            // they must not push or pop history again.
            if (!force) {
                // "video" means going back: from a feed-type page it returns to the saved "feed"
                // entry with its params, otherwise to the last history entry, or to "feed" when
                // there is none.
                if (tabType.equals("video")) {
                    // Here the whole stack is dropped, because leaving a feed-type page for the
                    // main feed ends the chain of pages opened from it.
                    if (currentFragment != null && currentFragment instanceof BaseFragment && isFeedType(((BaseFragment) currentFragment).getType())) {
                        tabType = "feed";
                        for (TabHistoryEntry tab : tabHistory) {
                            if (tab.type.equals("feed")) {
                                tabType = tab.type;
                                actualParam0 = tab.extra != null ? tab.extra.first : null;
                                actualParam1 = tab.extra != null ? tab.extra.second : null;
                                actualParam2 = tab.extra != null ? tab.extra.third : null;
                                break;
                            }
                        }
                        // Cleared even when no "feed" entry was found, in which case plain "feed"
                        // is shown with its current params.
                        tabHistory.clear();
                    } else {
                        // Pops the most recent entry, so each "video" request steps one page back.
                        if (!tabHistory.isEmpty()) {
                            TabHistoryEntry tab = tabHistory.get(tabHistory.size() - 1);  // 取最后一个 Tab
                            tabType = tab.type;
                            actualParam0 = tab.extra != null ? tab.extra.first : null;
                            actualParam1 = tab.extra != null ? tab.extra.second : null;
                            actualParam2 = tab.extra != null ? tab.extra.third : null;
                            tabHistory.remove(tabHistory.size() - 1);
                        } else {
                            tabType = "feed";
                        }
                    }
                } else if ("feed".equals(tabType) || "follow".equals(tabType) || "hotlist".equals(tabType)) {
                    // Keeps only "feed" and "video" entries that differ from the target; for
                    // example [feed, profile, video] becomes [feed, video] when switching to
                    // follow, and [video] when switching to feed.
                    LinkedList<TabHistoryEntry> list = new LinkedList<TabHistoryEntry>();
                    for (TabHistoryEntry entry : tabHistory) {
                        if (entry.type.equals(tabType) || (!entry.type.equals("feed") && !entry.type.equals("video"))) {
                            continue;
                        }
                        list.add(entry);
                    }
                    tabHistory = list;
                } else {
                    // Opening any other page pushes a snapshot of each visible feed-type page, so
                    // closing the new page can return to it with its saved params.
                    List<Fragment> items = fragmentManager.getFragments();
                    for (Fragment item : items) {
                        if (!(item instanceof BaseFragment)) {
                            continue;
                        }
                        if (!item.isAdded() || !item.isVisible()) {
                            continue;
                        }
                        if (!isFeedType(((BaseFragment) item).getType())) {
                            continue;
                        }
                        BaseFragment.ExtraData extra = ((BaseFragment) item).createExtraData();
                        tabHistory.add(new TabHistoryEntry(((BaseFragment) item).getType(), extra));
                    }
                }
            }

            // Any "video" that survived the history step, such as a forced one, becomes "feed",
            // since both use the same fragment.
            if (tabType.equals("video")) {  // 兼容处理
                tabType = "feed";
            }

            // feed and userVideos share one fragment added under the tag "video", so they look it
            // up by that tag and not by their own type.
            Fragment fragment;
            if (isVideoType(tabType)) {
                fragment = fragmentManager.findFragmentByTag("video");
            } else {
                fragment = fragmentManager.findFragmentByTag(tabType);
            }
            // A fragment is created only when no fragment with this tag is in the manager yet;
            // cases that use "new" give a fresh instance each time this path runs, while the
            // getter cases reuse a cached one.
            if (fragment == null) {     //点击底部tab按钮，若无相应的tab信息，fragment为null
                AppServerBackend.Config.ItemV2 item2 = findTabItem(tabType);
                switch (tabType) {
                    case "dramaV3":
                        fragment = getDramaV3Fragment();
                        break;
                    case "dramaFeed":
                        fragment = getTTDramaFeedFragment();
                        break;
                    case "historyDrama":
                        // History pages are built only if their type is in the configured tab
                        // list; otherwise fragment stays null and the method returns false.
                        if (tabTypes != null && tabTypes.contains(tabType)) {
                            fragment = getDramaHistoryFragment();
                        }
                        break;
                    case "historyStory":
                        if (tabTypes != null && tabTypes.contains(tabType)) {
                            fragment = getStoryHistoryFragment();
                        }
                        break;
                    case "dramaFeedV4":
                        fragment = getDramaFeedFragment();
                        break;
                    case "storyV2":
                        fragment = getStoryHomeFragmentV2();
                        break;
                    case "dramaV4":
                        fragment = getDramaV4Fragment();
                        break;
                    case "dramaV5":
                        fragment = getDramaV5Fragment();
                        break;
                    case "rlDrama":
                        if (rongLiangDramaFragment == null) {
                            rongLiangDramaFragment = new RongLiangDramaFragment();
                        }
                        fragment = rongLiangDramaFragment;
                        break;
                    case "rlDramaFeed":
                        if (rlRecommendDramaFragment == null) {
                            rlRecommendDramaFragment = new RlRecommendDramaFragment();
                        }
                        fragment = rlRecommendDramaFragment;
                        break;
                    case "ttdrama":
                        fragment = getTTDramaFragment();
                        break;
                    case "chatmy":
                        fragment = new MyProfileFragment();
                        break;
                    case "story":
                        fragment = getStoryHomeFragment();
                        break;

                    case "my_vip":
                        fragment = new MyProfileVipFragment();
                        break;
                    case "contacts":
                        fragment = new ContactsFragment();
                        break;
                    case "mychat":
                        fragment = new ChatFragment();
                        break;
                    case "imessage":
                        fragment = new MessageFragment();
                        break;
                    case "vipRoom":
                    case "roomTab":
                        fragment = new ChatRoomFragment();
                        break;

                    case "home":
                        fragment = new HomeFragment();
                        break;

                    case "ttnews":
                        fragment = new TTNewsFragment();
                        break;

                    case "search":
                        fragment = new SearchFragment();
                        break;

                    // Web tabs need their tab item for the URL; with no item the fragment stays
                    // null and the switch returns false.
                    case "sns":
                        if (item2 != null) {
                            fragment = new WebViewFragment(item2.url, false);
                        }
                        break;

                    case "lucky":
                    case "flu":
                        if (item2 != null) {
                            fragment = new WebViewFragment(item2.url);
                        }
                        break;
                    case "book":
                        if (item2 != null) {
                            fragment = new WebViewFragment(item2.url, false);
                        }
                        break;
                    case "xianwan":
                        fragment = getXianwanFragment();
                        break;
                    case "games":
                    case "game":
                        fragment = new GameCenterFragment();
                        break;
                    case "userVideos":
                    case "feed":
                        fragment = getTTVideoFragment();
                        break;
                    case "profile":
                        fragment = new ProfileFragment();
                        break;
                    case "followlist":
                        fragment = new FollowListFragment();
                        break;
                    case "dramaV4Vip":
                        fragment = getDramaVipFragment();
                        break;
                    case "disableRecommendVideo":
                    case "duoduo_video":
                        fragment = getVideoFragment();
                        break;
                }

                // The close listener is set only on this creation path; a fragment found by its
                // tag keeps the listener it got when it was first created here.
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setCloseListener(this);
                }
            }

            if (fragment != null) {
                // Every change below, including animations, add, show and hiding the other
                // fragments, goes into this one transaction so the switch lands in a single
                // commit.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Animations apply only between two feed-type pages; for example current "follow"
                // to "feed" slides in from the right, "profile" to "feed" without force slides in
                // from the left, and "feed" to "profile" slides in from the right.
                if (isFeedType(tabType)) {
                    if (currentFragment instanceof BaseFragment && isFeedType(((BaseFragment) currentFragment).getType())) {
                        if (!"follow".equals(tabType) && !"hotlist".equals(tabType)) {
                            if (currentFragment instanceof BaseFragment && (((BaseFragment) currentFragment).getType().equals("follow")
                                    || (((BaseFragment) currentFragment).getType()).equals("hotlist"))) {
                                // Leaving follow or hotlist for another feed-type page always
                                // slides in from the right.
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                            } else {
                                // A non-forced move to any feed-type page other than "feed" slides
                                // forward from the right; returning to "feed", or any forced move,
                                // slides back from the left.
                                if (!force && !"feed".equals(tabType)) {
                                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                } else {
                                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                                }
                            }
                        } else {
                            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                        }
                    }
                }
                // Set before the commit so code that runs during the commit and report calls made
                // later see the new page.
                currentFragment = fragment;
                // Video types are added under the tag "video" so the lookup above finds the shared
                // fragment for either type.
                if (!fragment.isAdded()) {
                    transaction.add(R.id.fragments, fragment, isVideoType(tabType) ? "video" : tabType);
                }
                // Selecting a page that is already visible refreshes it instead of showing it
                // again.
                if (!fragment.isVisible()) {
                    transaction.show(fragment);
                } else {
                    // A BaseFragment is refreshed only when its stored type equals the requested
                    // one, so moving the shared video fragment between feed and userVideos changes
                    // its type without a refresh.
                    if (fragment instanceof BaseFragment) {
                        String t1 = tabType;
                        String t2 = ((BaseFragment) fragment).getType();
                        if (TextUtils.equals(t1, t2)) {
                            if (fragment instanceof Refreshable2) {
                                ((Refreshable2) fragment).refresh();
                            }
                        }
                    } else {
                        if (fragment instanceof Refreshable2) {
                            ((Refreshable2) fragment).refresh();
                        }
                    }
                }

                // Hides every other visible fragment in the same transaction, leaving exactly the
                // new page visible afterwards.
                List<Fragment> allFragments = fragmentManager.getFragments();
                for (Fragment f : allFragments) {
                    if (f != fragment && f.isVisible()) {
                        transaction.hide(f);
                    }
                }
                // Commits synchronously, so isVisible and the status bar calls below see the new
                // state; allowing state loss lets switches made from event callbacks after state
                // was saved still go through instead of throwing.
                transaction.commitNowAllowingStateLoss();

                // The type is stored after the commit; onHook runs only when at least one of the
                // three params is non-null and not equal to "".
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setType(tabType);

                    if ((actualParam0 != null && !actualParam0.equals(""))
                            || (actualParam1 != null && !actualParam1.equals(""))) {
                        ((BaseFragment) fragment).onHook(actualParam0, actualParam1, actualParam2);
                    } else {
                        if (actualParam2 != null && !actualParam2.equals("")) {
                            ((BaseFragment) fragment).onHook(actualParam0, actualParam1, actualParam2);
                        }
                    }
                }

                // Both header bars are hidden on every switch; nothing here shows them again.
                headerBar.setVisibility(View.INVISIBLE);
                headerBarV2.setVisibility(View.INVISIBLE);

                // getVideoFragment creates the VideoFragment if it does not exist yet; since
                // shouldHideVideoTab returns false, its status bar is hidden only for "feed".
                if (fragment == getVideoFragment()) {
                    if (shouldHideVideoTab()) {
                        videoFragment.setStatusBarVisible(false);
                    } else {
                        videoFragment.setStatusBarVisible(!tabType.equals("feed"));
                    }
                }

                // getTTVideoFragment likewise creates the shared feed fragment if needed, so it is
                // told each time whether its tab is now shown or hidden.
                if (fragment == getTTVideoFragment()) {
                    ttVideoFragment.onTabShown();
                } else if (ttVideoFragment != null) {
                    ttVideoFragment.onTabHidden();
                }

                // A button is highlighted when its type equals the target, or when it is the
                // "video" button and the target is feed-type or disableRecommendVideo; for example
                // opening "profile" highlights "video". A matched button is also made visible even
                // if config hid it.
                for (int index = 0; index < count; index++) {
                    BottomView bv = bottomViews.get(index);
                    boolean matched = false;
                    String t1 = ((AppServerBackend.Config.ItemV2) bv.getTag()).type;
                    if (tabType.equals(t1)) {
                        matched = true;
                    } else if ((t1.equals("video") && isFeedType(tabType))) {
                        matched = true;
                    } else if (t1.equals("video") && TextUtils.equals(tabType, "disableRecommendVideo")) {
                        matched = true;
                    }
                    if (matched) {
                        bv.setVisibility(View.VISIBLE);
                    }
                    // The duoduo version uses state 2 for unselected buttons, the other builds use
                    // 1; the selected state is 0 in both.
                    if (AppServer.isDuoduoVersion()) {
                        bv.selectTab(matched ? 0 : 2, matched);
                    } else {
                        bv.selectTab(matched ? 0 : 1, matched);
                    }
                }

                // Full-screen video-like pages get a transparent bottom bar so the content shows
                // through, every other page a white one.
                int colorId = R.color.white;
                if (tabType.equals("answer") || tabType.equals("video") || tabType.equals("feed") || tabType.equals("dramaFeed") || tabType.equals("dramaFeedV4") || tabType.equals("rlDramaFeed")) {
                    colorId = R.color.trans;
                }

                bottomLayout.setBackgroundColor(getResources().getColor(colorId));

                // These full-screen pages hide the bar and its divider; every other page shows
                // both again.
                if (tabType.equals("user_home") || tabType.equals("followlist") || tabType.equals("duoduo_video")) {
                    bottomLayout.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                }

                // A transparent bar also drops the divider, overriding the visibility set just
                // above.
                if (colorId == R.color.trans) {
                    bottomDivider.setVisibility(View.GONE);
                }

                // Only chat-related tabs are remembered, for onClose in the duoduo version to know
                // which chat tab to go back to.
                if (tabType.equals("mychat") || tabType.equals("chatmy") || tabType.equals("find")) {
                    currentTabType = tabType;
                }

                // New layout params are made on every switch, so a margin set for one tab is reset
                // to zero when another tab is shown; the params assume the container sits in a
                // RelativeLayout.
                FrameLayout layout = findViewById(R.id.fragments);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The extra 55 dp bottom margin keeps these pages clear of the bar; ttlive also
                // gets a 32 dp top margin.
                if (currentFragment == xianwanFragment) {
                    params.bottomMargin = DisplayUtils.dpToPx(this, 55);
                }
                if (tabType.equals("ttlive")) {
                    params.topMargin = DisplayUtils.dpToPx(this, 32);
                    params.bottomMargin = DisplayUtils.dpToPx(this, 55);
                }
                if (tabType.equals("roomTab") || tabType.equals("vipRoom")) {
                    params.bottomMargin = DisplayUtils.dpToPx(this, 55);
                }

                // Applying the params here replaces any margin left by the previous tab.
                layout.setLayoutParams(params);

                // Posted after every successful switch so other subscribers can refresh for the
                // new page.
                EventBus.getDefault().post(new RefreshEvent());
            }

            // Reaching this point means the login gate passed, so the result depends only on
            // whether a fragment was found or created.
            return fragment != null;
        } else {
            // Only xianwan and gua reach this branch without a base login; the caller gets false.
            EventBus.getDefault().post(new LoginRequestEvent(false));
        }

        return false;
    }

    /**
     * Returns true when there is no Bluetooth adapter or it reports an empty name;
     * checksystemsetting treats either as a sign of an emulator.
     */
    public boolean checkBlueTooth() {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter == null)
            return true;
        else {
            String name = blueadapter.getName();
            if (TextUtils.isEmpty(name))
                return true;
            else return false;
        }
    }

    /**
     * Any one of the three checks is enough to report the device as rooted.
     */
    public boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary() || canExecuteSu();
    }

    /**
     * Looks for the test-keys marker in the build tags; null tags count as not rooted.
     */
    public final boolean isTestKeysBuild() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * True as soon as any one of these fixed paths exists on the device.
     */
    public final boolean hasSuBinary() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the which command for su and returns true if it prints at least one line; if the
     * process cannot start or its output cannot be read, the result is false.
     */
    public final boolean canExecuteSu() {
        Process process = null;
        String output;
        try {
            // If the which binary is missing, exec throws and the catch below returns false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            output = in.readLine();
        } catch (Throwable t) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
        // exec succeeded to get here, so process is non-null and is destroyed on both paths.
        if (output != null) {
            process.destroy();
            return true;
        } else {
            process.destroy();
            return false;
        }
    }

    /**
     * A device with no light sensor is treated as a possible emulator.
     */
    public boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports each environment signal found, such as emulator hints, root, an enabled
     * accessibility service or ADB, as a separate "checkenv" event; any exception ends the checks
     * quietly.
     */
    public void checksystemsetting(Context context) {
        try {
            boolean isroot = isDeviceRooted();
            AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean istry = manager.isEnabled();
            boolean isadb = false;
            if (Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.ADB_ENABLED, 0) > 0) {
                isadb = true;
            }
            boolean isemulator = notHasLightSensorManager(context);
            // Either emulator hint is enough; both lead to the same single report.
            if (checkBlueTooth() || isemulator) {
                report("isemulator", "checkenv", null);
            }
            // Root together with accessibility produces its own "unsafe" event in addition to the
            // separate root and accessibility events below.
            if (isroot && istry) {
                report("unsafe", "checkenv", null);
            }
            if (isroot) {
                report("root", "checkenv", null);
            }
            if (istry) {
                report("accessibty", "checkenv", null);
            }
            if (isadb) {
                report("enableadb", "checkenv", null);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Removes the buy guide for this tab from the fragment's root view if present; a null
     * fragment, a missing view or a root that is not a ViewGroup is ignored.
     */
    public final void removeBuyGuideFrom(Fragment selectFragment, String tabType) {
        if (selectFragment == null || selectFragment.getView() == null || !(selectFragment.getView() instanceof ViewGroup)) {
            return;
        }
        // The tag includes the tab type so each tab has its own guide, matching the tag used in
        // showBuyFloatingWindow.
        String tabTag = "BuyFloating" + tabType;
        BuyGuideFloatingWindow window = ((ViewGroup) (selectFragment.getView())).findViewWithTag(tabTag);
        if (window != null) {
            removeViewFromParent(window);
        }
    }

    /**
     * Adds the buy guide to the fragment's root view once, keyed by tab, then fills it and makes
     * it visible; later calls reuse the existing window and only update its data.
     */
    public void showBuyFloatingWindow(DramaTabBuyInfoModel buyModel, Fragment selectFragment, String tabType) {
        if (selectFragment == null || selectFragment.getView() == null || !(selectFragment.getView() instanceof ViewGroup)) {
            return;
        }

        String tabTag = "BuyFloating" + tabType;

        ViewGroup vg = (ViewGroup) (selectFragment.getView());

        // The cast assumes any view carrying this tag is a BuyGuideFloatingWindow, which holds as
        // long as only this method sets the tag.
        BuyGuideFloatingWindow window = (BuyGuideFloatingWindow) vg.findViewWithTag(tabTag);
        if (window == null) {
            window = new BuyGuideFloatingWindow(selectFragment.getContext());
            window.setTag(tabTag);
            // The window is attached only to FrameLayout or ConstraintLayout roots, centred
            // horizontally 70 dp above the bottom; any other root type leaves it unattached.
            if (vg instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM; // 底部水平居中
                params.bottomMargin = DisplayUtils.dpToPx(70);
                vg.addView(window, params);
            } else if (vg instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomMargin = DisplayUtils.dpToPx(70);
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                vg.addView(window, params);
            }
        }

        // A window that could not be attached has no parent, so nothing is shown for that root
        // type.
        if (window.getParent() != null) {
            window.setData(buyModel);
            window.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sticky, so a config event posted before this activity registered is still delivered;
     * removing it right away means it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConfigGot(ConfigGotEvent event) {
        // Removing the sticky event first keeps a later register from delivering it again.
        EventBus.getDefault().removeStickyEvent(event);

        configLoaded = true;

        loadTabsFromConfig();

        // Without a login, device login runs only when config allows it and, on API 23 and above,
        // only when storage permission is already held.
        if (!AppServer.hasBaseLogged()) {
            if (AppServer.getConfig(this).loginWithDevice) {
                // Below API 23 no runtime permission check is needed, so device login runs
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        loginWithDevice();
                    }
                } else {
                    loginWithDevice();
                }
            } else if (!loggingIn) {
                LoginFlags.autoLogin.booleanValue();
            }
        } else if (AppServer.getConfig(this).need_idcard) {
            // Logged-in users whose config needs an ID card are sent to that page after 4 s,
            // through gotoPageWhenTop.
            BackgroundExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoPageWhenTop(new ActionEvent("idcard"));
                }
            }, 4000);
        }
    }

    /**
     * After login, re-inits SDKs, uploads the device session, requests kouling, then fetches the
     * tab list and applies the login's tab settings once it arrives.
     */
    @Override
    public void onLoginSucceeded(LoginEvent event) {
        Application.get().initSDKs();
        scheduleSessionUpload();
        requestMygoldKouling();
        requestTabList(ok -> applyTabConfig(event, ok));
    }

    public void requestMygoldKouling() {
    }

    public final boolean shouldHideVideoTab() {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Back first goes to the first visible fragment in the manager's list: a KeyDownHandler may
     * consume it, and a feed-type page with history closes to the previous page; anything else
     * falls to the double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null) {
                        // Only the first visible fragment is consulted; the break below stops the
                        // loop whether or not it handled the key.
                        for (Fragment f : fragments) {
                            if (f.isVisible()) {
                                if (f instanceof KeyDownHandler) {
                                    boolean intercept = ((KeyDownHandler) f).onKeyDown(keyCode, event);
                                    if (intercept) {
                                        return true;
                                    }
                                } else if (f instanceof BaseFragment) {
                                    // A feed-type page with an empty history does not close here;
                                    // the exit prompt handles the press instead.
                                    if (isFeedType(((BaseFragment) f).getType()) && !tabHistory.isEmpty()) {
                                        onClose((BaseFragment) f);
                                        return true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // For example, presses at 0 ms and 1,500 ms exit the app, while presses at 0 ms
                // and 2,500 ms show the hint twice.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.showToast(this, "再按一次退出");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    EventTracker.getInstance().exitApp();
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            // Any exception while handling a key is printed and the key is reported as consumed.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A horizontal move of more than 50 px in either direction is logged as a left or right fling
     * and consumed; shorter moves are not.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int FLING_MIN_DISTANCE = 50;
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
            ErrorLogger.report("onFlingLeft");
            return true;
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
            ErrorLogger.report("onFlingRight");
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Only feed-type pages go back: to the last history entry with its saved params, otherwise in
     * duoduo to the last chat tab, otherwise to "video", which showFragment3 turns into "feed".
     */
    @Override
    public void onClose(BaseFragment fragment) {
        // Tab 类型的fragment退出后，切换回到前一个Tab
        if (isFeedType(fragment.getType())) {
            // The entry is popped before replay, and force is true so showFragment3 does not push
            // the current page back onto the stack.
            if (!tabHistory.isEmpty()) {
                TabHistoryEntry entry = tabHistory.get(tabHistory.size() - 1);
                tabHistory.remove(tabHistory.size() - 1);
                showFragment3(entry.type, true, entry.extra != null ? entry.extra.first : null, entry.extra != null ? entry.extra.second : null, entry.extra != null ? entry.extra.third : null);
            } else if (AppServer.isDuoduoVersion()) {
                if (currentTabType.equals("mychat")) {
                    showFragment3("mychat", true, null, null, null);
                } else if (currentTabType.equals("find")) {
                    showFragment3("find", true, null, null, null);
                } else {
                    showFragment3("chatmy", true, null, null, null);
                }
            } else {
                // A forced "video" skips the history logic and is rewritten to "feed" in
                // showFragment3.
                showFragment3("video", true, null, null, null);
            }
        }
    }

    /**
     * Runs the base login handling first, then logs the restored account name when the event
     * carries a user.
     */
    @Override
    public void onMessageEvent(LoginEvent event) {
        super.onMessageEvent(event);

        if (event.hasUser()) {
            ErrorLogger.log("restoreCmGameAccount:" + Strings.nullToEmpty(event.response.cmGameAccount));
        }
    }

    /**
     * Called with the storage permission result from the "uploadVideo" action; only a grant opens
     * the video picker.
     */
    private void onVideoPermissionResult(Boolean granted) {
        if (granted) {
            AppServer.selectVideoToUpload(this);
        } else {
            ToastUtils.showToast(this, "无法读取文件，请检查是否已授予存储空间权限");
        }
    }

    /**
     * Reports whether the SDK returned an OAID; a non-empty one that differs from the stored value
     * is also reported with both values, and any non-empty one is saved.
     */
    private void onOaidReceived(IdSupplier idSupplier) {
        String oaid = idSupplier.getOAID();
        if (TextUtils.isEmpty(oaid)) {
            report("SdkGetOaidFail", "requestOaid", null);
        } else {
            report("SdkGetOaidSuccess", "requestOaid", null);
        }
        if (!TextUtils.isEmpty(oaid)) {
            // Compared before saving, so "ori" holds the previous value, or an empty string when
            // none was stored.
            if (!TextUtils.equals(oaid, AppInfoUtils.getOaid(MainActivityV2.this))) {
                report("SdkGetOaidChanged", "requestOaid", ImmutableMap.of("cur", oaid, "ori", Strings.nullToEmpty(AppInfoUtils.getOaid(this))));
            }
            Log.i("xxq", "initOaid: 重新取了一遍 oaid");
            AppInfoUtils.saveOaid(Application.get(), Strings.nullToEmpty(oaid));
        }
    }

    /**
     * Parsed with Gson from the JSON in param1 of a "webread" action; a missing interval becomes
     * 0.
     */
    public static class WebReadConfig {
        public String url;
        public String title;
        public String note;
        public int interval;
    }

    /**
     * Parsed from the JSON in param0 of a "calendar" action; start and end are in seconds and are
     * turned into milliseconds when the event is built.
     */
    public static class CalendarInfo {
        String type;
        String title;
        String desc;
        String local;
        int start;
        int end;
        String rule;
    }

    /**
     * Static so the parsed info is still there when the permission result arrives and the reminder
     * is retried.
     */
    public static CalendarInfo calendarInfo;

    /**
     * Called after the calendar permission is granted; false skips the permission check so it
     * cannot ask again.
     */
    private void retryCalendarReminder() {
        addCalendarReminder(false);
    }

    /**
     * With permission, writes the stored calendar entry through LaunchHandler, tells the backend
     * on success and refreshes the current page; without it, asks for permission and stops, to be
     * retried from onRequestPermissionsResult.
     */
    public final void addCalendarReminder(boolean checkPermission) {
        // Nothing to add until a "calendar" action has stored info.
        if (calendarInfo == null) return;

        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission) {   //Android 6.0以上才需要动态申请权限
            // Asking for permission ends this call; the retry runs from onRequestPermissionsResult
            // with request code 2.
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
                return;
            }
        }

        // 创建活动信息
        CalendarEvent calendarEvent = new CalendarEvent(
                Strings.nullToEmpty(calendarInfo.title),
                Strings.nullToEmpty(calendarInfo.desc),
                Strings.nullToEmpty(calendarInfo.local),
                calendarInfo.start * 1000L,
                calendarInfo.end * 1000L,
                0,
                calendarInfo.rule
        );
        try {
            // 保存活动
            int result = LaunchHandler.addEvent(MainActivityV2.this, calendarEvent);
            // A result of 0 means the event was written; for example start 3600 becomes 3,600,000
            // ms in the event built above.
            if (result == 0) {
                report("OK", "WRITE_CALENDAR", null);
                ToastUtils.showToast(this, "已为你添加提醒");

                // Any HTTP response, not only success, posts CalendarUpdatedEvent and refreshes
                // the page; a network failure does nothing.
                ApiClient.getInstance().create(TasksServiceBackend.class).updateCalendar(calendarInfo.type).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        EventBus.getDefault().post(new CalendarUpdatedEvent());

                        // Refreshes whatever page is current when the reply arrives, which may
                        // differ from the page that asked.
                        if (currentFragment instanceof Refreshable2) {
                            ((Refreshable2) currentFragment).refresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            } else {
                report("fail", "WRITE_CALENDAR", null);
                ToastUtils.showToast(this, "添加提醒失败");
            }
        } catch (Exception e) {
            report("Exception", "WRITE_CALENDAR", ImmutableMap.of("msg", "" + e.getMessage()));
            ToastUtils.showToast(this, "添加提醒失败");
        }
    }

    public Call<TasksServiceBackend.TaskRewardRes> rewardTaskCall;

    public final void handleShanhu(String key, String data) {
    }

    public final void handleShanhu2(String key, String data) {
    }

    /**
     * Shows a reward ad for the given media: the toast from RewardAdManager is cancelled as soon
     * as the ad shows or fails, and a reward hands the task type to claimReward.
     */
    public final void showRewardAd(String taskType, String media) {
        AdReportHelper.report(ImmutableMap.of("roomType", "showAd", "msgId", "showAd"));
        // A toast left from an earlier request is cancelled before a new one is created, so only
        // one is ever pending.
        if (rewardToast != null) {
            rewardToast.cancel();
        }

        rewardToast = RewardAdManager.createToast(this);

        // onFail tells apart a skipped ad, which earns nothing, from one that failed to load.
        RewardAdManager.showMixBidding(this, media, "showAd", new RewardAdCallbacks.RewardAdListener() {
            @Override
            public void onFail(boolean skipped) {
                rewardToast.cancel();
                if (skipped) {
                    ToastUtils.showToast(MainActivityV2.this, "跳过广告无法获得奖励");
                } else {
                    ToastUtils.showToast(MainActivityV2.this, "加载广告失败，请稍候再试");
                }
            }

            @Override
            public void onReward(String errMsg) {
                claimReward(taskType, errMsg);
            }

            @Override
            public void onShow() {
                rewardToast.cancel();
            }
        });
    }

    /**
     * Returns the first tab item with exactly this type, or null when there is none or the list is
     * null.
     */
    public final AppServerBackend.Config.ItemV2 findTabItem(String type) {
        if (tabItems == null) return null;
        for (AppServerBackend.Config.ItemV2 item : tabItems) {
            if (item.type.equals(type)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Each getter below creates its fragment on first use and then returns that same instance, so
     * the == checks and the tag lookups in showFragment3 see one object per type.
     */
    public final VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    /**
     * The same instance serves both feed and userVideos, which is why those types share the
     * "video" tag.
     */
    public final TTVideoFragment getTTVideoFragment() {
        if (ttVideoFragment == null) {
            ttVideoFragment = new TTVideoFragment();
        }
        return ttVideoFragment;
    }

    public final Fragment getTTDramaFragment() {
        if (ttDramaFragment == null) {
            ttDramaFragment = new TTDramaFragment();
        }
        return ttDramaFragment;
    }

    public final Fragment getDramaV3Fragment() {
        if (dramaV3Fragment == null) {
            dramaV3Fragment = new DramaFragmentV3();
        }
        return dramaV3Fragment;
    }

    public final Fragment getDramaV4Fragment() {
        if (dramaV4Fragment == null) {
            dramaV4Fragment = new DramaFragmentV4();
        }
        return dramaV4Fragment;
    }

    public final Fragment getDramaV5Fragment() {
        if (dramaV5Fragment == null) {
            dramaV5Fragment = new DramaFragmentV5();
        }
        return dramaV5Fragment;
    }

    public final Fragment getDramaVipFragment() {
        if (dramaVipFragment == null) {
            dramaVipFragment = new DramaFragmentVip();
        }
        return dramaVipFragment;
    }

    public final Fragment getTTDramaFeedFragment() {
        if (ttDramaFeedFragment == null) {
            ttDramaFeedFragment = new TTDramaFeedFragment();
        }
        return ttDramaFeedFragment;
    }

    public final Fragment getDramaHistoryFragment() {
        if (dramaHistoryFragment == null) {
            dramaHistoryFragment = new DramaHistoryFragment();
        }
        return dramaHistoryFragment;
    }

    public final Fragment getStoryHistoryFragment() {
        if (storyHistoryFragment == null) {
            storyHistoryFragment = new StoryHistoryFragment();
        }
        return storyHistoryFragment;
    }

    public final Fragment getDramaFeedFragment() {
        if (dramaFeedFragment == null) {
            dramaFeedFragment = new DramaFeedFragment();
        }
        return dramaFeedFragment;
    }

    public Fragment dramaHistoryFragment;
    public Fragment storyHistoryFragment;
    public Fragment dramaFeedFragment;

    public Fragment storyHomeFragment;
    public Fragment storyHomeFragmentV2;
    public Fragment xianwanFragment;

    /**
     * Sticky splash request: removed at once, then ignored when the app was opened from a
     * notification or no one is logged in.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowSplashActivity(SplashShowEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // openedFromNotification is set by onNewIntent and cleared in onStop, so the splash is
        // suppressed only for that foreground session.
        if (openedFromNotification) return;
        if (!AppServer.hasBaseLogged()) return;

        // from_main tells SplashActivity it was started from here and not as the launcher entry.
        Intent intent2 = new Intent(MainActivityV2.this, SplashActivity.class);
        intent2.putExtra("from_main", true);
        startActivity(intent2);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTTLiveInited(TTLiveInitedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        if (AppServer.hasBaseLogged()) {
            AppServer.hasBaseLogged();
        }
    }

    /**
     * A notice with delay 0 shows at once; otherwise it shows after that many milliseconds, unless
     * onDestroy clears handler2 first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClientMessage(ChatNoticeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        int delay = event.delay;
        if (delay == 0) {
            showFloatingNotice(event);
        } else {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleClientMessage(event);
                }
            }, delay);
        }
    }

    private void handleClientMessage(ChatNoticeEvent event) {
        showFloatingNotice(event);
    }

    /**
     * A non-empty "from" extra marks the launch as coming from a notification; a non-empty
     * "action" is forwarded as an ActionEvent to gotoPage.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ErrorLogger.log("onNewIntent " + intent.toString());

        // The report below is sent on every new intent, with an empty string when "from" is
        // missing.
        String from = intent.getStringExtra("from");
        if (!Strings.isNullOrEmpty(from)) {
            openedFromNotification = true;
        }
        report(Strings.nullToEmpty(from), "onNewIntent", null);

        // param0 and param1 may be null; they are passed through as they are.
        String action = intent.getStringExtra("action");
        String param0 = intent.getStringExtra("param0");
        String param1 = intent.getStringExtra("param1");
        if (!Strings.isNullOrEmpty(action)) {
            EventBus.getDefault().post(new ActionEvent(action, param0, param1));
        }
    }

    /**
     * Types served by the single shared video fragment under the "video" tag.
     */
    public final boolean isVideoType(String type) {
        return "feed".equals(type) || "userVideos".equals(type);
    }

    /**
     * Pages that take part in tabHistory: opening them pushes the current feed-type pages, and
     * closing them pops back.
     */
    public final boolean isFeedType(String type) {
        return isVideoType(type)
                || "profile".equals(type)
                || "follow".equals(type)
                || "search".equals(type)
                || "followlist".equals(type)
                || "imessage".equals(type)
                || "hotlist".equals(type)
                || "user_home".equals(type)
                || "duoduo_video".equals(type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadTasksMessage(ReloadTasksEvent event) {
        throw null;
    }

    /**
     * Routes an action name: a few early actions first, then an attempt to treat it as a tab
     * through showFragment3, then activity launches and other handlers; it is sticky, so events
     * posted before registration are still handled, once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPage(ActionEvent event) {
        // Removed first so re-registering does not deliver the same action twice.
        EventBus.getDefault().removeStickyEvent(event);

        // Without any video tab in the list, ttvideo opens a standalone activity instead of a tab.
        if ("ttvideo".equals(event.getAction()) && findTabItem("ttvideo") == null && findTabItem("video") == null) {
            startActivity(new Intent(this, TTVideoActivity.class));
            return;
        }

        // ttlive needs a login; the request is posted and nothing else happens.
        if ("ttlive".equals(event.getAction()) && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequestEvent(false));
            return;
        }

        // tasks opens the chat room screen with a fixed type and id, and is handled even while the
        // activity is finishing.
        if ("tasks".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, ChatRoomActivity.class);
            intent.putExtra("type", "user");
            intent.putExtra("id", "1");
            startActivity(intent);
            return;
        }

        // From here on, actions are ignored while the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        report(event.getAction(), "GotoPageMessage", null);

        // Turns the "find" button into a back-to-top button with its own text and icons; no page
        // switch happens.
        if ("goto_top".equals(event.getAction())) {
            for (int index = 0; index < bottomViews.size(); index++) {
                BottomView bv = bottomViews.get(index);
                if (!((AppServerBackend.Config.ItemV2) bv.getTag()).type.equals("find")) {
                    continue;
                }
                bv.enabled = true;
                bv.hidden = true;
                bv.setText("回顶部");
                bv.setIconRes(R.mipmap.tab_ic_backtop, R.mipmap.tab_ic_chat_find);
                break;
            }
            return;
        }

        // Reuses one comment dialog and sets its target from param0 and param1.
        if ("message".equals(event.getAction())) {
            if (commentDialog == null) {
                commentDialog = new CommentDialog();
            }
            commentDialog.targetId = (String) event.getParam0();
            commentDialog.targetType = (String) event.getParam1();
            // Old comments are cleared only when the target id changes, so reopening the same
            // target keeps the list.
            if (lastRoomType != null && !lastRoomType.equals(commentDialog.targetId)) {
                lastRoomType = commentDialog.targetId;
                if (commentDialog.comments != null) {
                    commentDialog.comments.clear();
                }
            }
            commentDialog.show(getSupportFragmentManager(), "comment");
            return;
        }

        // Any action that showFragment3 turns into a shown page returns here, so a later branch
        // with the same name runs only when that call returned false.
        if (showFragment3(event.getAction(), false, event.getParam0(), event.getParam1(), event.getParam2())) {
            return;
        }

        // These run only after the tab attempt above returned false; the retry passes empty
        // params, which lets showFragment3 fill them from the tab item.
        if ("xianwan".equals(event.getAction())) {
            showFragment3("xianwan", false, "", "", "");
            Strings.isNullOrEmpty((String) event.getParam0());
            return;
        } else if ("duoyou".equals(event.getAction())) {
            showFragment3("game", false, "", "", "");
            Strings.isNullOrEmpty((String) event.getParam0());
            return;
        } else if ("withdraw".equals(event.getAction())) {
            // The device session upload starts before the login check, so it runs even when the
            // user is sent to log in.
            scheduleSessionUpload();
            if (AppServer.hasBaseLogged()) {
                MMKV defaultMMKV = MMKV.defaultMMKV(2, null);
                // A stored MMKV flag picks the V3 withdraw screen; it defaults to false.
                if (defaultMMKV.getBoolean("useWithdrawV3", false)) {
                    startActivity(new Intent(this, ChatDoWithdrawV3Activity.class));
                } else {
                    startActivity(new Intent(this, ChatWithdrawActivity.class));
                }
            } else {
                EventBus.getDefault().post(new LoginRequestEvent());
            }
            return;
        } else if ("withdraw_any".equals(event.getAction())) {
            // Same session upload and login rule as "withdraw", but with one fixed screen.
            scheduleSessionUpload();
            if (AppServer.hasBaseLogged()) {
                startActivity(new Intent(this, ChatDoWithdrawActivity.class));
            } else {
                EventBus.getDefault().post(new LoginRequestEvent());
            }
            return;
        } else if ("demo".equals(event.getAction())) {
            startActivity(new Intent(this, WithdrawDemoActivity.class));
            return;
        } else if ("news".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) event.getParam0());
            intent.putExtra("title", "新闻");
            startActivity(intent);
            return;
        } else if ("withdrawV2".equals(event.getAction())) {
            startActivity(new Intent(this, ImmediatelyWithdrawActivity.class));
            return;
        } else if ("web".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) event.getParam0());
            intent.putExtra("title", (String) event.getParam1());
            startActivity(intent);
            return;
        } else if ("games".equals(event.getAction())) {
            startActivity(new Intent(this, GameCenterActivity.class));
            return;
        } else if ("search".equals(event.getAction())) {
            startActivity(new Intent(this, SearchTasksActivity.class));
            return;
        }  else if ("wxread".equals(event.getAction())) {
            openWxMiniProgram((String) event.getParam0(), (String) event.getParam1());
            return;
        } else if ("webread".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, SearchTaskWebActivity.class);
            // param1 must hold WebReadConfig JSON; its fields are copied into the intent extras.
            WebReadConfig webReadConfig = new Gson().fromJson((String) event.getParam1(), WebReadConfig.class);
            intent.putExtra("url", webReadConfig.url);
            intent.putExtra("note", webReadConfig.note);
            intent.putExtra("title", webReadConfig.title);
            intent.putExtra("interval", webReadConfig.interval);
            startActivity(intent);
            return;
        } else if ("yuwan".equals(event.getAction())) {
            return;
        } else if ("uploadVideo".equals(event.getAction())) {
            requestOnePermission(getRequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE), this::onVideoPermissionResult);
            return;
        } else if ("badge".equals(event.getAction())) {
            return;
        } else if ("wechat".equals(event.getAction())) {
            // A non-empty param0 is copied to the clipboard, with the same string as label and
            // text, before WeChat is opened.
            String fans = (String) event.getParam0();
            if (!Strings.isNullOrEmpty(fans)) {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(fans, fans));
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
            // If WeChat has no launch intent, for example when it is not installed, the action
            // stops after the copy.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (launchIntent == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(launchIntent.getComponent());
            startActivity(intent);
            return;
        } else if ("jukan".equals(event.getAction())) {
            return;
        } else if ("bindmobile".equals(event.getAction())) {
            startActivity(new Intent(this, BindMobileActivity.class));
            return;
        } else if ("walk".equals(event.getAction())) {
            startActivity(new Intent(this, WalkActivity.class));
            return;
        } else if ("push".equals(event.getAction())) {
            // Opens this app's system details settings page.
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(intent);
            return;
        } else if ("live".equals(event.getAction())) {
            return;
        } else if ("shanhu".equals(event.getAction())) {
            handleShanhu((String) event.getParam0(), (String) event.getParam1());
            return;
        } else if ("shanhu2".equals(event.getAction())) {
            handleShanhu2((String) event.getParam0(), (String) event.getParam1());
            return;
        } else if ("ttlive".equals(event.getAction())) {
            return;
        } else if ("share_wx".equals(event.getAction())) {
            shareToWechat((String) event.getParam0());
            return;
        } else if ("voiceAd".equals(event.getAction())) {
            return;
        } else if ("chat".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, ChatRoomActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
            return;
        } else if ("user".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, FriendInfoActivity.class);
            intent.putExtra("uid", (String) event.getParam0());
            String param1 = (String) event.getParam1();
            intent.putExtra("openFromChat", !Strings.isNullOrEmpty(param1));
            startActivity(intent);
            return;
        } else if ("create_room".equals(event.getAction())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent());
                return;
            }

            Intent intent = new Intent(this, CreateRoomActivity.class);
            intent.putExtra("param0", (String) event.getParam0());
            startActivity(intent);
            return;
        } else if ("room_setting".equals(event.getAction())) {
            Intent intent = new Intent(this, RoomSettingActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
            return;
        } else if ("members".equals(event.getAction())) {
            Intent intent = new Intent(this, RoomMembersActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
            return;
        } else if ("my_rooms".equals(event.getAction())) {
            Intent intent = new Intent(this, DSearchRoomsActivity.class);
            intent.putExtra("touid", true);
            startActivity(intent);
            return;
        } else if ("search_rooms".equals(event.getAction())) {
            if (AppServer.isDuoduoVersion()) {
                startActivity(new Intent(this, DSearchRoomsActivity.class));
            } else {
                startActivity(new Intent(this, SearchRoomsActivity.class));
            }
            return;
        } else if ("edit_profile".equals(event.getAction())) {
            startActivity(new Intent(this, EditProfileActivity.class));
            return;
        } else if ("post".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, DPostActivity.class);
            // Started with request code 1001; onActivityResult only passes the result to the base
            // class.
            startActivityForResult(intent, 1001);
            return;
        } else if ("setting".equals(event.getAction())) {
            startActivity(new Intent(this, HelpActivity.class));
            return;
        } else if ("showAd".equals(event.getAction())) {
            showRewardAd((String) event.getParam0(), (String) event.getParam1());
            return;
        } else if ("market".equals(event.getAction())) {
            MarketUtils.goToMarketComment(this);    // 进行应用市场跳转
            return;
        } else if ("my".equals(event.getAction())) {
            Intent intent = new Intent(MainActivityV2.this, ChatProfileActivity.class);
            startActivity(intent);
            return;
        } else if ("calendar".equals(event.getAction())) {
            // 进行日程安排
            if (Strings.isNullOrEmpty((String) event.getParam0())) return;
            // 保存
            calendarInfo = new Gson().fromJson((String) event.getParam0(), CalendarInfo.class);

            // Checks permission first; a denial leaves calendarInfo set so the grant path can
            // retry it.
            addCalendarReminder(true);
            return;
        } else if ("jumeng".equals(event.getAction())) {
            return;
        } else if ("invite".equals(event.getAction())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent(false));
                return;
            }
            startActivity(new Intent(this, InviteActivity.class));
            return;
        } else if (("historyDrama".equals(event.getAction()))) {
            startActivity(new Intent(this, DramaHistoryActivity.class));
            return;
        } else if ("buy".equals(event.getAction())) {
            // param0 holds the payment JSON; a null parse result is reported instead of starting
            // payment.
            String strPayInfo = (String) event.getParam0();
            PayModel payModel = new Gson().fromJson(strPayInfo, PayModel.class);
            // Gson returns null for null or empty input, which takes the error branch.
            if (payModel != null) {
                report("pay", "getPayEvent", ImmutableMap.of("pay_mode", Strings.nullToEmpty(payModel.pay_mode), "packageId", "" + payModel.package_id));
                startPay(payModel);
            } else {
                report("pay", "getPayEventError", ImmutableMap.of("fail", "payModel == null"));
            }
            return;
        }
    }

    /**
     * Asks for the OAID at most once per process; the result arrives in onOaidReceived.
     */
    public final void requestOaid() {
        if (oaidRequested) return;
        try {
            OaidHelper.requestOaid(this, this::onOaidReceived);
            oaidRequested = true;
        } catch (Throwable ignore) {
            // A throw leaves the flag false so the next onResume tries again.
            oaidRequested = false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    /**
     * A successful order may change which tabs are offered, so the list is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (event.success) {
            requestTabList(null);
        }
    }

    /**
     * Logging out fetches the tab list again; the bar is rebuilt only if it differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutEvent(LoginOutEvent event) {
        Logger.info("xxq", "onLoginOutEvent: 收到退出事件");
        requestTabList(null);
    }

    /**
     * Rebuilds the bar from the current config, but only after config has arrived; old buttons are
     * removed first so rebuilding does not double them.
     */
    public final void loadTabsFromConfig() {
        // Before config arrives this does nothing, which is the case in onCreate on a cold start.
        if (configLoaded) {
            if (bottomLayout != null) {
                bottomLayout.removeAllViews();
                bottomViews.clear();
            }
            tabItems = new ArrayList<>(AppServer.getConfig(this).tabsV2);
            buildBottomTabs();
        }
    }

    /**
     * Replaces the tab list and rebuilds the bar; a null or empty list keeps the current bar.
     */
    public final void updateTabs(ArrayList<AppServerBackend.Config.ItemV2> tabs) {
        if (tabs == null || tabs.size() == 0) {
            return;
        }

        if (bottomLayout != null) {
            bottomLayout.removeAllViews();
            bottomViews.clear();
        }

        // tabItems is refilled in place, so code holding this list sees the new items.
        tabItems.clear();
        tabItems.addAll(tabs);
        buildBottomTabs();
    }

    /**
     * Must run after setContentView and before any listener or tab code touches these fields.
     */
    public final void bindViews() {
        bottomLayout = findViewById(R.id.main_bottom_layout);
        bottomDivider = findViewById(R.id.main_bottom_divider);
        myButton = findViewById(R.id.my);
        searchButton = findViewById(R.id.search);
        addVideoButton = findViewById(R.id.addVideo);
        headerBar = findViewById(R.id.headerBar);
        headerBarV2 = findViewById(R.id.headerBarv2);
        followTab = findViewById(R.id.follow);
        feedTab = findViewById(R.id.feed);
        hotTab = findViewById(R.id.hot);
        findTab = findViewById(R.id.find);
        hotListTab = findViewById(R.id.hotlist);
        bannerView = findViewById(R.id.banner);
        liveButton = findViewById(R.id.live);
    }

    /**
     * Reveals hidden buttons whose type appears in the login's tab list, switches to its selected
     * tab if there is one, then reloads buy info for the pending tab; the fetch result is not
     * used.
     */
    private void applyTabConfig(LoginEvent event, Boolean ok) {
        if (event != null) {
            List<String> tabs = event.tabs;
            if (tabs != null) {
                for (String rt : tabs) {
                    for (int index = 0; index < bottomViews.size(); index++) {
                        BottomView bv = bottomViews.get(index);
                        String t1 = ((AppServerBackend.Config.ItemV2) bv.getTag()).type;
                        // Already visible buttons are skipped; only hidden ones can be revealed.
                        if (bv.getVisibility() == View.VISIBLE) {
                            continue;
                        }
                        if (t1.equals(Strings.nullToEmpty(rt))) {
                            bv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The selected tab is applied only when the event also carries a tab list.
                String tabType = event.selectTab;
                if (!Strings.isNullOrEmpty(tabType)) {
                    showFragment3(tabType, false, null, null, null);
                }
            }
        }

        // Runs even without an event, so buy info is still reloaded after every tab fetch that
        // came from login.
        scheduleTabSwitch(pendingTabType);
    }

    /**
     * Records the tab and posts a buy-info load for it 500 ms later; each call posts its own load,
     * and each load uses the type passed to that call.
     */
    public final void scheduleTabSwitch(String tabType) {
        pendingTabType = tabType;
        // Before handler2 exists only pendingTabType is stored; a later resume or login posts the
        // load.
        if (handler2 != null) {
            // 延迟 500ms 后加载栏目信息
            handler2.postDelayed(() -> loadTabInfo(tabType), 500);
        }
    }

    public final Fragment getStoryHomeFragment() {
        if (storyHomeFragment == null) {
            storyHomeFragment = new StoryHomeFragment();
        }
        return storyHomeFragment;
    }

    public final Fragment getStoryHomeFragmentV2() {
        if (storyHomeFragmentV2 == null) {
            storyHomeFragmentV2 = new StoryHomeFragmentV2();
        }
        return storyHomeFragmentV2;
    }

    /**
     * Adds one equal-width button per tab item of a known type, then shows the item marked default
     * with its params, or "mychat" when none is marked.
     */
    public final void buildBottomTabs() {
        int count = tabItems.size();
        AppServerBackend.Config.ItemV2 def = null;
        for (int index = 0; index < count; index++) {
            AppServerBackend.Config.ItemV2 rt = tabItems.get(index);
            // Recorded before the type check, so types skipped below are still listed.
            tabTypes.add(rt.type);

            BottomView bv = new BottomView(MainActivityV2.this);
            // If several items are marked default, the last one wins.
            if (rt.isDefault) {
                def = rt;
            }
            // Unknown types hit the default case and get no button.
            switch (rt.type) {
                case "xianwan":
                case "cmgame":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_game);
                    break;
                case "historyDrama":
                case "historyStory":
                    bv.setTabText(rt.name, R.mipmap.icon_tab_history);
                    break;
                case "storyV2":
                case "novel":
                case "story":
                case "book":
                case "contacts":
                    bv.setTabText(rt.name, R.mipmap.book2);
                    break;
                case "lucky":
                    bv.setTabText(rt.name, R.mipmap.draw_white);
                    break;
                case "sns":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_chat);
                    break;
                case "longVideo":
                case "video":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_video);
                    break;
                case "rlDrama":
                case "ttdrama":
                case "dramaV2":
                case "dramaV4":
                case "dramaV5":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_video2);
                    break;
                case "rlDramaFeed":
                case "dramaFeed":
                case "dramaFeedV4":
                    bv.setTabText(rt.name, R.mipmap.tab_ic_chat_find);
                    break;
                // chatmy and my_vip set duoduo icons and then fall through to the "my" case for
                // their label and icon.
                case "chatmy":
                case "my_vip":
                    if (AppServer.isDuoduoVersion()) {
                        bv.setIcons(R.drawable.selectprofile, R.drawable.profile);
                    }
                // Reached both directly for "my" and by falling through from chatmy and my_vip.
                case "my":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_mine);
                    break;
                case "gua":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_raffle_normal);
                    break;
                case "answer":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_answer_normal);
                    break;
                case "mychat":
                    if (AppServer.isDuoduoVersion()) {
                        bv.setIcons(R.mipmap.selectsns, R.mipmap.sns);
                        bv.setTabText(rt.name, R.mipmap.tab_icon_chat);
                    } else {
                        bv.setTabText(rt.name, R.mipmap.tab_icon_chat);
                    }
                    break;
                case "ttlive":
                    bv.setTabText(rt.name, R.mipmap.video);
                    break;
                case "ttnews":
                    bv.setTabText(rt.name, R.mipmap.news);
                    break;
                case "find":
                    bv.setIcons(R.mipmap.tab_ic_chat_find_select, R.mipmap.tab_ic_chat_find);
                    bv.setTabText(rt.name, R.mipmap.tab_ic_chat_find);
                    break;
                case "game":
                case "games":
                    // "game" is renamed to "games" on the item itself, so later lookups by type
                    // find it only as "games".
                    rt.type = "games";
                    bv.setTabText(rt.name, R.mipmap.tab_icon_game);
                    break;
                case "create_room":
                    if (AppServer.isDuoduoVersion()) {
                        bv.setIcons(R.mipmap.selectadd, R.mipmap.add);
                    }
                    bv.setTabText(rt.name, R.mipmap.add);
                    break;
                case "roomTab":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_redpacket_normal);
                    break;
                case "dramaV3":
                case "vipRoom":
                case "dramaV4Vip":
                    bv.setTabText(rt.name, R.mipmap.icon_tab_vip);
                    break;
                case "withdraw":
                case "home":
                    bv.setTabText(rt.name, R.mipmap.tab_icon_wallet);
                    break;
                // Unknown types skip the rest of the loop body, so they get no view, no tag and no
                // click listener.
                default:
                    // 未知类型的栏目不显示
                    continue;
            }

            // Zero width with weight 1 gives every added button an equal share of the bar.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            p.weight = 1.0f;
            bottomLayout.addView(bv, p);

            // The tag must be the ItemV2, because the click handler and the highlight loop cast it
            // back.
            bv.setTag(rt);
            bottomViews.add(bv);

            // Hidden items still get a button, so showFragment3 or a login tab list can reveal
            // them later.
            if (rt.hide) {
                bv.setVisibility(View.GONE);
            }
            bv.setOnClickListener(MainActivityV2.this::onBottomTabClicked);
        }

        // The default tab is shown first and its buy info is scheduled 500 ms later.
        if (def != null) {
            // 设置加载时显示的 Fragment
            showFragment3(def.type, false, def.param0, def.param1, null);

            // 同时设置后续需要加载的页面内容
            scheduleTabSwitch(def.type);
        } else {
            // With no default, "mychat" is shown; if no fragment can be made for it, the container
            // keeps its current content.
            showFragment3("mychat", false, null, null, null);
        }
    }

    /**
     * A tag-less view is ignored; otherwise the click is reported and routed.
     */
    private void onBottomTabClicked(View iv) {
        AppServerBackend.Config.ItemV2 rt = (AppServerBackend.Config.ItemV2) iv.getTag();
        if (rt == null) {
            return;
        }

        report(rt.type, "clickBottom", null);
        // Tabs that showFragment3 cannot show, such as activity-only actions, are handed to
        // gotoPage with the item's params; a shown tab also gets its buy info scheduled.
        if (!showFragment3(rt.type, false, rt.param0, rt.param1, null)) {
            gotoPage(new ActionEvent(rt.type, rt.param0, rt.param1));
        } else {
            scheduleTabSwitch(rt.type);
        }
    }

    public final void checkAppUpdate() {
        UpdateManager.getInstance().checkUpdate(this, false);
    }

    /**
     * Fetches the tab list and rebuilds the bar only when it differs from tabItems in size or in
     * any item by isSame; the callback gets true in every case, including an empty result.
     */
    public final void requestTabList(ResultCallback<Boolean> callback) {
        AppServer.getTabList(new ResultCallback<ArrayList<AppServerBackend.Config.ItemV2>>() {
            @Override
            public void onResult(ArrayList<AppServerBackend.Config.ItemV2> tabs) {
                if (tabs != null && tabs.size() != 0) {
                    int count = tabs.size();
                    boolean listIsSame = false;
                    // Same size is required before items are compared one by one; the first
                    // difference stops the loop.
                    if (tabItems != null && tabItems.size() == count) {
                        listIsSame = true;
                        for (int i = 0; i < count; i++) {
                            AppServerBackend.Config.ItemV2 item = tabItems.get(i);
                            AppServerBackend.Config.ItemV2 itemV2 = tabs.get(i);
                            if (item == null || itemV2 == null || !item.isSame(itemV2)) {
                                Logger.info("xxq", "notifyTab: 存在不一样的 底导，更新");
                                listIsSame = false;
                                break;
                            }
                        }
                    } else {
                        Logger.info("xxq", "notifyTab: 大小不一致");
                    }
                    Logger.info("xxq", "notifyTab: listIsSame = " + listIsSame);
                    // An identical list keeps the current buttons and the current page.
                    if (!listIsSame) {
                        updateTabs(tabs);
                    }
                    // An empty result leaves the bar as it is but still reports true.
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        });
    }


    /**
     * Tags every report with the current page's class name, or this activity's class when no page
     * is set yet, plus the base referrer and start time.
     */
    @Override
    public void report(String msgId, String channelId, Map<String, String> extras) {
        Fragment fragment = currentFragment;
        // The event time is taken now, so each report has no duration beyond startTime.
        Reporter.logEventNoDuration((fragment == null ? getClass() : fragment.getClass()).getName(), referrer, startTime, TimeUtils.now(), msgId, channelId, extras);
    }

    /**
     * Opens the release build of a WeChat mini program by its id and path; whether the request was
     * sent is reported.
     */
    public final void openWxMiniProgram(String code, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = code; // 填小程序原始id
        req.path = path; // 拉起小程序页面的可带参路径
        // The release type is fixed, so trial or development builds of the mini program cannot be
        // opened from here.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // sendReq only reports whether the request was handed off, not whether the mini program
        // opened.
        if (!api.sendReq(req)) {
            report("sendReqFailed", "openMp", null);
        } else {
            report("sendReqOk", "openMp", null);
        }
    }

}
