package crash;

/**
 * Receives crashes the tracker catches (AppLogApi.setCrashHandler).
 */
public interface CrashHandler {
    void onCrash(Thread thread, Throwable throwable);
}
