package accessibility;

import android.content.Context;

/**
 * Holds the application context for code that runs without an activity (set from initSDKs).
 */
public final class ContextInitializer {
    private static Context context;

    private ContextInitializer() {
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
