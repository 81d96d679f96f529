package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking work (payment SDK calls, security sessions, image generation, update checks)
 * off the main thread, and hands out the main-thread Handler for delayed UI work.
 */
public final class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private static volatile Handler mainHandler;

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (BackgroundExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
