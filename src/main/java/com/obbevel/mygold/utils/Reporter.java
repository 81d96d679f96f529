/*
 * Queues analytics events in memory and uploads them in batches as one encoded POST body. logEvent
 * builds a LogItem for each event and calls flushLogs once ten or more are queued, and flush
 * forces an upload. flushLogs is gated by ReportSwitch and the uploading flag. It drains the queue
 * into a body, keeps that body until a response arrives, and reports the outcome to the static
 * callback if one is set. The server's reply can also end the tracked activities or raise an
 * exception.
 */
package com.obbevel.mygold.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.model.ReportModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import hooks.ReportHook;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Reporter {
    public static CopyOnWriteArrayList<LogItem> pendingLogs;
    /**
     * Holds the encoded batch of the current or last upload attempt. It is cleared only when a
     * response arrives, so a failed batch is sent again on the next flush while new events keep
     * queuing.
     */
    public static RequestBody pendingRequestBody;
    /**
     * True from the start of an upload until its response or failure, so at most one request is in
     * flight.
     */
    public static AtomicBoolean uploading;
    public static ResultCallback<Boolean> callback;

    public static ResultCallback getCallback() {
        return callback;
    }

    public static void logEvent(String page, String refer, long pageSession, long pageTime, String event, String action, long dur, Map<String, String> context) {
        if (TextUtils.equals("dev", "mi")) {
            String msg = " action = " + action + " ;event = " + event + " ;page = " + page + " ;refer = " + refer + (dur > 0L ? " ;useTime = " + dur : "") + " ;context = " + (context == null ? "null" : context.toString());
            Logger.info("reportTag", msg);
        }

        // A null map is replaced by an empty one, so every LogItem carries a context.
        if (context == null) {
            context = new HashMap();
        }

        LogItem logItem = new LogItem();
        logItem.page = page;
        logItem.refer = refer;
        logItem.pageSession = pageSession;
        logItem.pageTime = pageTime;
        logItem.event = event;
        logItem.action = action;
        logItem.context = context;
        logItem.clock = TimeUtils.getClock();
        // Stored as epoch seconds, for example 12345678 ms becomes 12345.
        logItem.localtime = System.currentTimeMillis() / 1000L;
        logItem.dur = dur;
        pendingLogs.add(logItem);
        // Reaching ten queued items triggers an upload. If one is already running, the items stay
        // queued for a later flush.
        if (pendingLogs.size() >= 10) {
            flushLogs();
        }

        ReportHook.onReport();

    }

    /**
     * This method and the three wrappers after it all pass a duration of 0. Only reportDuration
     * forwards a caller-supplied one.
     */
    public static void logEventNoDuration(String page, String refer, long pageSession, long pageTime,  String event, String action, Map<String, String> context) {
        logEvent(page, refer, pageSession, pageTime, event, action, 0L, context);
    }

    public static void report(String page, String refer, long pageSession, long pageTime, String event, String action, Map<String, String> context) {
        logEvent(page, refer, pageSession, pageTime, event, action, 0L, context);
    }

    public static void reportEvent(String page, String refer, long pageSession, long pageTime, String event, String action, Map<String, String> context) {
        logEvent(page, refer, pageSession, pageTime, event, action, 0L, context);
    }

    public static void reportDuration(String page, String refer, long pageSession, long pageTime, String event, String action, long dur, Map<String, String> context) {
        logEvent(page, refer, pageSession, pageTime, event, action, dur, context);
    }

    public static void flush() {
        flushLogs();
    }

    public static synchronized void flushLogs() {
        if (!ReportSwitch.isEnabled()) {

            return;
        }

        // A busy upload answers false at once, and the queued events wait for the next call.
        if (uploading.get()) {
            if (callback!=null){
                callback.onResult(false);
            }
            return;
        }

        uploading.set(true);
        // A body left over from a failed upload is sent again before new logs
        if (pendingRequestBody == null) {
            // Snapshots the queue, then removes exactly those items. LogItem does not override
            // equals, so removal is by identity and events added in the meantime stay queued.
            List<LogItem> items = new LinkedList(pendingLogs);
            pendingLogs.removeAll(items);
            String itemsData = (new Gson()).toJson(items);
            // The reversed key string from AppInfoUtils and the JSON list are both handed to
            // ApiClient.encrypt.
            String payload = (new StringBuilder(AppInfoUtils.getKeyString(Application.get()))).reverse().toString();
            String body = ApiClient.encrypt(payload, itemsData);
            pendingRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body);
        }

        try {
            // The setting reports.url, else the reports path of the API server (ApiClient's base URL).
            String url = System.getProperty("reports.url", ApiClient.getBaseUrl() + "reports/v3/public");
            Request request = (new Request.Builder()).url(url).method("POST", ApiClient.toRequestBody(ApiClient.readBody(pendingRequestBody))).build();
            ApiClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
                // A transport failure keeps pendingRequestBody for the retry and reports false.
                public void onFailure(Call call, IOException e) {
                    uploading.set(false);
                    if (getCallback()!=null){
                        getCallback().onResult(false);
                    }
                }

                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP response, whatever its status, drops the saved batch and reports
                    // true.
                    pendingRequestBody = null;
                    uploading.set(false);
                    if (getCallback()!=null){
                        getCallback().onResult(true);
                    }

                    // Non-200 bodies are closed unread. A 200 body is closed when string() reads
                    // it below.
                    if (response != null && response.code() != 200 && response.body() != null) {
                        response.body().close();
                    }

                    if (response != null && response.code() == 200 && response.body() != null) {
                        String data = response.body().string();
                        if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
                            ReportModel model = (new Gson()).fromJson(data, ReportModel.class);
                            if (model == null) {
                                return;
                            }

                            // Only the error field of the parsed reply is checked. A value of
                            // 1008611 calls EventTracker's finishAll, and 10086 throws on OkHttp's
                            // callback thread.
                            if (model.error == 1008611) {
                                EventTracker.getInstance().finishAll();
                            } else if (model.error == 10086) {
                                // Deliberate crash requested by the server so it shows up in crash reports
                                throw new RuntimeException("This Crash create for report! You can go to Bugly see more detail!");
                            }
                        }

                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static {
        pendingLogs = new CopyOnWriteArrayList();
        uploading = new AtomicBoolean(false);
    }

    /**
     * One event as Gson serializes it into the upload list, with the field names used as JSON
     * keys.
     */
    public static class LogItem {
        String page;
        String refer;
        long pageSession;
        long pageTime;
        String event;
        String action;
        Map<String, String> context;
        long clock;
        long localtime;
        long dur;
    }
}
