/*
 * Holds one process-wide client that creates download tasks, each given this object and its URL.
 */
package download;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Creates download tasks; setup(context) once before getInstance().
 */
public class DownloadClient {

    private static volatile DownloadClient instance;

    final Context context;
    final OkHttpClient client = new OkHttpClient();

    private DownloadClient(Context context) {
        // Keeps the application context, so the instance does not hold on to an Activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized void setup(Context context) {
        // Only the first setup creates the instance; later calls are ignored, whatever context
        // they pass.
        if (instance == null) {
            instance = new DownloadClient(context);
        }
    }

    public static DownloadClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadClient.setup(context) first");
        }
        return instance;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(this, url);
    }
}
