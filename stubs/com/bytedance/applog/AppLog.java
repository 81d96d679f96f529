// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog): init makes a device id of its own and tells the data observers on the main looper.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubdata.StubContent;

public final class AppLog {
    private static final AppLog INSTANCE = new AppLog();
    private static final List<IDataObserver> OBSERVERS = new ArrayList<>();
    private static volatile String did = "";
    private static volatile String iid = "";
    private static volatile InitConfig config;
    private static volatile boolean encryptAndCompress;

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is only stored; nothing in this stub reads it.
     */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    /**
     * Unlike AppLog, which gets its device id by registering with its server, this makes a random
     * id on the device and keeps it in preferences.
     */
    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("stub_applog", Context.MODE_PRIVATE);
        String saved = sp.getString("did", "");
        if (saved.isEmpty()) {
            saved = "" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000000L);
            sp.edit().putString("did", saved).apply();
        }
        did = saved;
        iid = "" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000000L);
        StubContent.post(AppLog::notifyIds);
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
    }

    public static void addDataObserver(IDataObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.add(observer);
        }
        if (!did.isEmpty()) {
            StubContent.post(() -> observer.onIdLoaded(did, iid, ""));
        }
    }

    public static String getDid() {
        return did;
    }

    public static InitConfig getInitConfig() {
        return config;
    }

    private static void notifyIds() {
        List<IDataObserver> copy;
        synchronized (OBSERVERS) {
            copy = new ArrayList<>(OBSERVERS);
        }
        for (IDataObserver o : copy) {
            o.onIdLoaded(did, iid, "");
            o.onRemoteIdGet(false, "", did, "", iid, "", "");
        }
    }
}
