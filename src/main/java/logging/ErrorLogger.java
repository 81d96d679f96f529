package logging;

import com.orhanobut.logger.Logger;

/**
 * The app's log calls. Messages are format strings with optional arguments and go to the
 * logger the Application sets up (com.orhanobut.logger), whose adapter decides what is printed.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String message, Object... args) {
        Logger.i(message, args);
    }

    public static void debug(String message, Object... args) {
        Logger.d(message, args);
    }

    public static void error(String message, Object... args) {
        Logger.e(message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        Logger.e(t, message, args);
    }

    /** Records a named user event, such as a gesture. */
    public static void report(String event) {
        Logger.i(event);
    }
}
