package applog;

import android.content.Context;

import com.bytedance.applog.AppLog;

/**
 * Keeps the AppLog instance the application initialises, with the application context, so later
 * code reads the device id from the same instance.
 */
public final class AppLogHelper {
    private static final AppLogHelper INSTANCE = new AppLogHelper();

    private Context context;
    private AppLog appLog;

    private AppLogHelper() {
    }

    public static AppLogHelper getInstance() {
        return INSTANCE;
    }

    public void attach(Context context, AppLog appLog) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appLog = appLog;
    }

    public AppLog getAppLog() {
        return appLog;
    }

    public Context getContext() {
        return context;
    }
}
