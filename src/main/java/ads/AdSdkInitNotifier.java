package ads;

import com.obbevel.mygold.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells waiting callers once the ad SDK (TTAdSdk) has finished starting: true when it started,
 * false when it failed. A callback added after the result gets it at once.
 */
public final class AdSdkInitNotifier {
    private static final AdSdkInitNotifier INSTANCE = new AdSdkInitNotifier();

    private final List<ResultCallback<Boolean>> callbacks = new ArrayList<>();
    private Boolean result;

    private AdSdkInitNotifier() {
    }

    public static AdSdkInitNotifier getInstance() {
        return INSTANCE;
    }

    public void addCallback(ResultCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }
        Boolean done;
        synchronized (this) {
            done = result;
            if (done == null) {
                callbacks.add(callback);
            }
        }
        if (done != null) {
            callback.onResult(done);
        }
    }

    public synchronized void removeCallback(ResultCallback<Boolean> callback) {
        callbacks.remove(callback);
    }

    public void notifyResult(boolean success) {
        List<ResultCallback<Boolean>> waiting;
        synchronized (this) {
            result = success;
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (ResultCallback<Boolean> callback : waiting) {
            callback.onResult(success);
        }
    }
}
