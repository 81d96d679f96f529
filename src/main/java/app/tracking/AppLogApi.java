/*
 * Declares the contract of a tracking client: the initialization entry points init and
 * initWithActivity taking an InitConfig, event submission in several forms, header and profile
 * data, view and page tagging, observer registration, and accessors for identifiers and
 * configuration. It fixes only signatures. Nullability annotations set which arguments may be null
 * and which results callers must check, and thread annotations mark flush, flushAsync and
 * setOaidObserver. The listener types from this package appear here as parameters, and
 * EventTrackerFactory.createTracker returns instances typed as this interface.
 */
package app.tracking;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.oneid.IDBindCallback;

import crash.CrashHandler;
import event.EventSender;
import experiment.AbListener;
import experiment.ExperimentConfig;
import net.NetClient;
import result.ResultCallback;
import util.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface AppLogApi {
    void addCustomListener(ConfigListener configListener);
    void addDataObserver(IDataObserver dataObserver);
    /**
     * Takes the EventObserver type, whose onEventV3 mirrors this interface's own onEventV3
     * signature; removeEventObserver takes the same type.
     */
    void addEventObserver(EventObserver eventObserver);
    /**
     * addInterceptor and addTrackerPair have identical parameter lists, each pairing one
     * EventObserver with one TrackerCallback.
     */
    void addInterceptor(EventObserver observer, TrackerCallback callback);
    void addOaidObserver(@Nullable IOaidObserver observer);
    /**
     * Despite the name, this takes a SessionCallback, whose onSessionStart receives a long and a
     * non-null session id; removePageListener takes the same type.
     */
    void addPageListener(SessionCallback sessionCallback);
    void addTrackerPair(EventObserver observer, TrackerCallback callback);
    void attachContext(@NonNull android.content.Context context);
    void bindDialog(Dialog dialog, String name);
    void bindUser(Map<String, String> identities, IDBindCallback callback);
    void bindViewLabel(@NonNull View view, @NonNull String label);
    void clearAll();
    void clearData();
    /**
     * Results come back through a DurationListener, whose callbacks carry a duration, a stop
     * notice, or a nullable JSONObject.
     */
    void fetchConfig(int type, DurationListener durationListener);
    /**
     * Takes a SwitchMode with a context and refresh flag; requestConfig takes the same three
     * alongside a params map.
     */
    String fetchDeviceId(android.content.Context context, String key, boolean refresh, SwitchMode switchMode);
    /**
     * processResult and processPayload have the same JSONObject and ResultCallback parameters.
     */
    void processResult(JSONObject jsonObject, ResultCallback resultCallback);
    void processPayload(JSONObject jsonObject, ResultCallback resultCallback);
    Map<String, String> getAbConfigs();
    @Nullable
    String getSsid();
    @Deprecated
    String getAid();
    @NonNull
    String getAppId();
    @NonNull
    String getAppKey();
    @Nullable
    AppContext getAppContext();
    @NonNull
    String getAppName();
    @Nullable
    LaunchHandler getLaunchHandler();
    PageListener getEventListener();
    JSONObject getViewPageInfo(View view);
    EventSender getEventSender();
    ExperimentConfig getExperimentConfig(@NonNull String key);
    String getRegion();
    @Nullable
    JSONObject getHeader();
    @NonNull
    String getDid();
    @NonNull
    String getUdid();
    @NonNull
    String getChannelName();
    @NonNull
    JSONObject getCustomHeader();
    @Nullable
    InitConfig getInitConfig();
    Context getContext();
    @Nullable
    SessionInfo getSessionInfo();
    @NonNull
    String getTrackerKey();
    @NonNull
    String getDeviceModel();
    /**
     * T is inferred from defaultValue and the result may still be null; getTypedValue, at the end,
     * also takes an explicit Class<T>.
     */
    @Nullable
    <T> T getSettingValue(String key, T defaultValue);
    @NonNull
    String getVersionName();
    @NonNull
    String getSdkVersion();
    String getPackageName();
    @NonNull
    NetClient getNetClient();
    @NonNull
    String getSessionId();
    /**
     * Declares four reflection exceptions plus JSONException, all checked, so every caller must
     * catch or rethrow them.
     */
    void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException;
    /**
     * registerServices and unregisterServices are varargs, so a call with no classes passes an
     * empty array rather than null.
     */
    boolean hasService(Class<?> serviceClass);
    void init(@NonNull Context context, @NonNull InitConfig initConfig);
    /**
     * Takes the same non-null context and InitConfig as init, plus an Activity that has no
     * nullability annotation.
     */
    void initWithActivity(@NonNull Context context, @NonNull InitConfig initConfig, Activity activity);
    void markViewIgnored(View view);
    void markViewTracked(View view);
    boolean isAutoTrackEnabled();
    boolean isViewTracked(View view);
    boolean isDebugEnabled();
    @Deprecated
    boolean isDebugMode();
    boolean isEventCollectEnabled();
    boolean isInitialized();
    boolean isRemoteEnabled();
    boolean isSessionActive();
    boolean isStarted();
    void mergeHeader(JSONObject jsonObject);
    /**
     * Has the same parameter shape as EventObserver.onEventV3: a non-null event name and nullable
     * params.
     */
    void onEventV3(@NonNull String event, @Nullable JSONObject params);
    void putHeader(String key, Object value);
    @WorkerThread
    void flush();
    @WorkerThread
    void flushAsync();
    void registerServices(Class<?>... classes);
    void removeDataObserver(IDataObserver dataObserver);
    void removeEventObserver(EventObserver eventObserver);
    void removePageListener(SessionCallback sessionCallback);
    void removeProfileKey(String key);
    void requestConfig(android.content.Context context, Map<String, String> params, boolean refresh, SwitchMode switchMode);
    /**
     * Unlike trackBundleEvent, which takes the same non-null event and nullable Bundle, this adds
     * an int flags argument.
     */
    void sendCustomEvent(@NonNull String event, @Nullable Bundle params, int flags);
    void sendProfile(JSONObject jsonObject);
    void setAbListener(AbListener listener);
    void setAccount(Account account);
    void setActivityFlag(@NonNull Activity activity, int flag);
    void setAppContext(@NonNull AppContext appContext);
    void setApplicationContext(@NonNull android.content.Context context);
    void setAppLogUrl(String url);
    void setCurrentActivity(Activity activity);
    void setCustomHeader(JSONObject jsonObject);
    void setCustomTag(String tag);
    void setDataSink(LaunchHandler launchHandler);
    void setDeviceValue(boolean enabled, String value);
    void setEncryptEnabled(boolean enabled);
    void setEventListener(PageListener pageListener);
    void setExtraParams(HashMap<String, Object> params);
    void setHeaderMap(Map<String, String> headers);
    void setInstallParams(JSONObject jsonObject);
    void setJsonParams(JSONObject jsonObject);
    @Deprecated
    void setLegacyMode(boolean enabled);
    void setLocale(@NonNull String locale);
    void setLogEnabled(boolean enabled);
    void setObjectTag(Object object, String tag);
    @AnyThread
    void setOaidObserver(@Nullable IOaidObserver observer);
    void setProfileField(@NonNull String key, @NonNull String value);
    void setProfileJson(JSONObject jsonObject);
    void setRemoteSetting(@NonNull String setting);
    /**
     * Takes the SessionInfo type that getSessionInfo returns; SessionInfo.forType and
     * SessionInfo.Builder both produce one.
     */
    void setSessionConfig(SessionInfo sessionInfo);
    void setStringList(List<String> list, boolean flag);
    void setTrackerKey(@NonNull String key);
    void start();
    void stopTracking();
    void setAutoTrackEnabled(boolean enabled);
    void setBaseUrl(@Nullable String url);
    void setCrashHandler(CrashHandler crashHandler);
    void setLaunchTime(Long launchTime);
    void setPageTitle(String title);
    void setSessionTimeout(long timeout);
    void setUserAgent(@NonNull String userAgent);
    void setUserAlias(@NonNull String alias);
    void setUserUniqueId(String userUniqueId);
    void setUserProperty(@Nullable String key, @Nullable String value);
    void setBusinessId(@NonNull String businessId);
    void setViewPageName(View view, String pageName);
    void setViewTag(@NonNull View view, @NonNull String tag);
    void trackActivityEvent(Activity activity, JSONObject params);
    void trackBundleEvent(@NonNull String event, @Nullable Bundle params);
    void trackJsonEvent(String event, JSONObject params);
    void trackLocation(float latitude, float longitude, String source);
    void trackObject(Object data);
    void trackObjectEvent(Object data, JSONObject params);
    void trackPayloadEvent(@NonNull String event, @Nullable JSONObject params);
    void trackViewClick(View view, JSONObject params);
    void trackViewEvent(View view, JSONObject params);
    /**
     * priority is a plain int with no range stated in the signature.
     */
    void trackWithPriority(@NonNull String event, @Nullable JSONObject params, int priority);
    void unregisterServices(Class<?>... classes);
    <T> T getTypedValue(String key, T defaultValue, Class<T> type);
}
