/*
 * A lazily made singleton runs at most two fetches at once on a fixed pool. The tasks map is keyed
 * by url, so a url already being fetched is not fetched twice. Each fetch asks for a byte range
 * with an HTTP Range header, then reads and discards up to PRELOAD_BYTES. release cancels the
 * Future with interruption, which the read loop checks.
 */
package cache;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Starts fetching the head of a video before it is played, so the first frames come sooner.
 * release stops a fetch that is still running.
 */
public class VideoPreloader {
    private static final int PRELOAD_BYTES = 512 * 1024;
    private static VideoPreloader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, Future<?>> tasks = new HashMap<>();

    public static synchronized VideoPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPreloader();
        }
        return instance;
    }

    /** Fetches PRELOAD_BYTES of url starting at byte offset start. */
    public synchronized void preload(String url, long start) {
        if (url == null || url.isEmpty() || tasks.containsKey(url)) {
            return;
        }
        // A one-slot array lets the task's own finally block reach its Future, which exists only
        // after submit returns.
        final Future<?>[] task = new Future<?>[1];
        task[0] = executor.submit(() -> {
            try {
                fetch(url, start);
            } finally {
                // The lock waits for preload to return, so task[0] is set and put before the
                // check. Removing only its own entry keeps a newer preload of the same url,
                // started after a release, from being dropped when the old task ends.
                synchronized (this) {
                    if (tasks.get(url) == task[0]) {
                        tasks.remove(url);
                    }
                }
            }
        });
        tasks.put(url, task[0]);
    }

    public synchronized void release(String url) {
        Future<?> task = tasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    private void fetch(String url, long start) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Range ends are inclusive, hence the -1. With start 0 this asks for bytes=0-524287,
            // the first 512 KiB.
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (start + PRELOAD_BYTES - 1));
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int total = 0;
                int n;
                // Ends at PRELOAD_BYTES, on interrupt, or at end of stream. A server that ignores
                // Range still sends at most one buffer past the limit before the loop stops.
                while (total < PRELOAD_BYTES && !Thread.currentThread().isInterrupted() && (n = in.read(buffer)) != -1) {
                    total += n;
                }
            }
        } catch (Exception e) {
            // A failed preload only means the player fetches the video itself.
        } finally {
            // Disconnects even when the read fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
