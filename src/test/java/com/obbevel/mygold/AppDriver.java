package com.obbevel.mygold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Drives the app as a user does: opens screens, waits for the server's replies, taps. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Robolectric leaves the window's app visibility off; a shown activity has it on.
        c.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return open(type, next);
    }

    public static Dialog latestDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app as a returning user who has agreed to the privacy policy: from the launcher
     * to the main screen with its tabs; with login, the device login of the main screen runs
     * (it needs the storage permission) and the token is stored.
     */
    public static MainActivityV2 startMain(boolean login) {
        freshProcess();
        com.tencent.mmkv.MMKV.initialize(context());
        com.tencent.mmkv.MMKV.defaultMMKV(2, null).encode("privacyAgreed", 1);
        if (login) {
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity splash = open(SplashActivity.class, null);
        waitUntil("the main screen", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = follow(splash, MainActivityV2.class);
        waitUntil("the tabs", () -> !main.bottomViews.isEmpty());
        if (login) {
            waitUntil("the device login", com.obbevel.mygold.service.AppServer::hasBaseLogged);
        }
        return main;
    }

    /** Taps the main screen's bottom tab of the given type. */
    public static void tapTab(MainActivityV2 main, String type) {
        for (com.obbevel.mygold.ui.BottomView tab : main.bottomViews) {
            if (type.equals(((com.obbevel.mygold.service.AppServerBackend.Config.ItemV2) tab.getTag()).type)) {
                tap(tab);
                return;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static android.content.Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Plays the WeChat app answering the app's SendAuth request: starts the app's WeChat entry
     * activity with the SendAuth.Resp in the SDK's bundle format and WeChat's message checksum.
     */
    public static BaseWXEntryActivity wechatAnswersAuth(int errCode, String code, String state) {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        String wechat = "com.tencent.mm";
        Intent intent = new Intent().setClassName(context(), "com.obbevel.spdq.wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
        return open(BaseWXEntryActivity.class, intent);
    }

    /** The view under root showing exactly the text, as a user finds a button or a row. */
    public static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the my_vip tab and waits for its account header to load. */
    public static com.obbevel.mygold.my.MyProfileVipFragment openMeTab(MainActivityV2 main) {
        tapTab(main, "my_vip");
        com.obbevel.mygold.my.MyProfileVipFragment[] me = new com.obbevel.mygold.my.MyProfileVipFragment[1];
        waitUntil("the me tab", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.obbevel.mygold.my.MyProfileVipFragment && f.isVisible()) me[0] = (com.obbevel.mygold.my.MyProfileVipFragment) f;
            }
            return me[0] != null && me[0].loginResponse != null;
        });
        return me[0];
    }

    /**
     * Robolectric keeps static fields between tests of one run; a test stands for a new process,
     * so the one-shot per-process flags of the start path and the event bus go back to their
     * initial values.
     */
    public static void freshProcess() {
        try {
            for (String f : new String[] {"initCalled", "handled"}) {
                java.lang.reflect.Field field = com.obbevel.mygold.service.AppServer.class.getDeclaredField(f);
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
            // The app's event bus of the last test still holds that test's screens.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The floating timer that this process's Application made stays on the new bus.
            Object timer = ((com.obbevel.mygold.Application) context()).readTimerView;
            if (timer != null) {
                org.greenrobot.eventbus.EventBus.getDefault().register(timer);
            }
            // The drama and novel SDKs start again in a new process, with its application context.
            for (String f : new String[] {"initialized", "started"}) {
                setStatic(com.bytedance.sdk.djx.DJXSdk.class, f, false);
            }
            setStatic(com.bytedance.sdk.djx.EMBaseSdk.class, "started", false);
            setStatic(com.bytedance.sdk.djx.EMBaseSdk.class, "context", null);
            ((java.util.concurrent.atomic.AtomicBoolean) field(com.obbevel.mygold.utils.DjxSdkManager.class, "djxStarting").get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivityV2.configLoaded = false;
        MainActivityV2.oaidRequested = false;
        MainActivityV2.uidChecked = false;
        SplashActivity.lastShowTime = 0;
        SplashActivity.configGot = false;
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }

    /** All the text shown under a view, joined with newlines (for checking what a screen says). */
    public static String textOf(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof android.widget.TextView && root.getVisibility() == View.VISIBLE) {
            sb.append(((android.widget.TextView) root).getText()).append('\n');
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(textOf(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps the task tab and waits for its task list (chat.HomeFragment) to load from the server. */
    public static com.obbevel.mygold.chat.HomeFragment openTasks(MainActivityV2 main) {
        tapTab(main, "home");
        com.obbevel.mygold.chat.HomeFragment[] home = new com.obbevel.mygold.chat.HomeFragment[1];
        waitUntil("the task list", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.obbevel.mygold.chat.HomeFragment && ((com.obbevel.mygold.chat.HomeFragment) f).adapter != null
                        && !((com.obbevel.mygold.chat.HomeFragment) f).adapter.getData().isEmpty()) {
                    home[0] = (com.obbevel.mygold.chat.HomeFragment) f;
                }
            }
            return home[0] != null;
        });
        return home[0];
    }

    /** The row view at an adapter position of a list (laid out first, as on a screen). */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first shown view under root (depth first) of the given type whose text, if a TextView, is text (any text when null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && (text == null
                || (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for and returns the view showing text under root. */
    public static android.widget.TextView text(View root, String text) {
        waitUntil("\"" + text + "\"", () -> {
            nextFrame();
            return find(root, android.widget.TextView.class, text) != null;
        });
        return find(root, android.widget.TextView.class, text);
    }

    /** Hands the result the callee set back to the caller that started it for a result. */
    public static void returnResult(Activity caller, Activity callee) {
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Another client's call to the server stand-in (for example a second user); returns the JSON reply. */
    public static com.google.gson.JsonObject server(String method, String path, String token, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty("api.base.url") + path.substring(1)).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return body.isEmpty() ? new com.google.gson.JsonObject() : com.google.gson.JsonParser.parseString(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets one display frame (16 ms) pass, so pending layouts run (a list lays out its new rows). */
    public static void nextFrame() {
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Scrolls the list down, a frame at a time, until a row shows text; returns that text view. */
    public static android.widget.TextView scrollTo(androidx.recyclerview.widget.RecyclerView list, String text) {
        waitUntil("a row with \"" + text + "\"", () -> {
            nextFrame();
            if (find(list, android.widget.TextView.class, text) != null) {
                return true;
            }
            list.scrollBy(0, 200);
            return false;
        });
        return find(list, android.widget.TextView.class, text);
    }
    /** The first view under root (depth first) showing exactly this text, or null. */
    public static android.widget.TextView viewWithText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView found = viewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the app has no request left: a reply that came after its test had ended would
     * reach that test's views while the next test starts.
     */
    public static void letRepliesCome() {
        long end = System.currentTimeMillis() + 10000;
        while (com.obbevel.mygold.utils.ApiClient.getOkHttpClient().dispatcher().runningCallsCount() > 0
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        nextFrame();
    }

    /** Waits for the drama home list and returns the row showing the drama's title, scrolled to as the user does. */
    public static View dramaRow(com.obbevel.mygold.MainActivityV2 main, String title) {
        androidx.recyclerview.widget.RecyclerView list = main.dramaV4Fragment.getView().findViewById(com.obbevel.spdq.R.id.recycler_view);
        waitUntil("the drama " + title, () -> {
            list.scrollBy(0, 100);
            return viewWithText(list, title) != null;
        });
        View v = viewWithText(list, title);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Opens the ad page that the activity started, watches it to the end and closes it; returns the closed page. */
    public static Activity watchAd(Activity from) {
        waitUntil("the ad", () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> ad = Robolectric.buildActivity(type, intent).setup();
        tap(viewWithText(ad.get().getWindow().getDecorView(), "关闭广告"));
        ad.pause().stop().destroy();
        return ad.get();
    }

    /** Adds bottom tabs of the types to the server's tab config; returns the config as it was. */
    public static com.google.gson.JsonArray addTabs(String... types) {
        com.google.gson.JsonArray tabs = stubserver.StubServer.get().section("config").getAsJsonArray("tabsV2");
        com.google.gson.JsonArray before = tabs.deepCopy();
        for (String type : types) {
            boolean present = false;
            for (int i = 0; i < tabs.size(); i++) present |= type.equals(tabs.get(i).getAsJsonObject().get("type").getAsString());
            if (!present) {
                com.google.gson.JsonObject tab = new com.google.gson.JsonObject();
                tab.addProperty("name", type);
                tab.addProperty("type", type);
                tabs.add(tab);
            }
        }
        return before;
    }

    /**
     * Hands the intent the activity started to the running screen of its target as the system does
     * by the manifest's launch mode: a singleTask one gets it in onNewIntent, else a new one opens.
     */
    public static Activity deliver(Activity from, Activity running) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        int mode;
        try {
            mode = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        if (mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            return open(running.getClass(), intent);
        }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
        ShadowLooper.idleMainLooper();
        return running;
    }

    /** A tap (down, up) at the view's centre from the input device, as the window receives it. */
    public static void touch(Activity screen, View view, int deviceId) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = at[0] + view.getWidth() / 2f;
        coords.y = at[1] + view.getHeight() / 2f;
        coords.pressure = 1;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(down, down + 50L * action, action, 1, new MotionEvent.PointerProperties[] {pointer},
                    new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            screen.dispatchTouchEvent(ev);
            ev.recycle();
        }
        ShadowLooper.idleMainLooper();
    }
}
