/*
 * Downloads one URL through client.client on a new thread per start() call, writing to path plus
 * ".tmp" and renaming onto path only after the body is fully read. setPath must be called before
 * start(). Progress, completion and errors are posted to the main thread, where the listener is
 * read when each post runs.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL to a file on a background thread. The file is written under a ".tmp" name and
 * renamed when complete, so a file at the path is always a whole download.
 */
public class DownloadTask {

    private final DownloadClient client;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private TaskListener listener;

    DownloadTask(DownloadClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(this::run, "download").start();
    }

    private void run() {
        File target = new File(path);
        File tmp = new File(path + ".tmp");
        try {
            File dir = target.getParentFile();
            // A missing parent folder is created first; failing to create it is reported like any
            // network error.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength() is -1 when the length is unknown, so total is -1 then; only the
                // final report swaps in soFar.
                int total = (int) body.contentLength();
                int soFar = 0;
                // Starting at 0 makes the first chunk post at once; after that there is at most
                // one progress post per 200 ms.
                long lastPost = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= 200) {
                            lastPost = now;
                            postProgress(soFar, total);
                        }
                    }
                }
                postProgress(soFar, total > 0 ? total : soFar);
            }
            // Both streams and the response are closed by now, so the tmp file is complete when it
            // is renamed.
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename to " + target);
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.completed(this);
                }
            });
        } catch (final IOException e) {
            // Removes any partial tmp file before the error is delivered on the main thread.
            tmp.delete();
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.error(this, e);
                }
            });
        }
    }

    private void postProgress(final int soFar, final int total) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.progress(this, soFar, total);
            }
        });
    }
}
