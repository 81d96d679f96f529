package util;

/**
 * The app-side context a tracker reads its identifiers from (AppLogApi.getAppContext/setAppContext).
 */
public interface AppContext {
    String getAid();

    String getAppName();

    String getVersion();

    String getChannel();
}
