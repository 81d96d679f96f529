// Stand-in for the content SDKs (DJX, Nov, DP, Baidu CPU): the shared data they serve, read once from stub_content.json.
package stubdata;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The data file is looked up as the class path resource stubdata/stub_content.json, then at the
 * path in the system property stub.content, then as stubs/stubdata/stub_content.json in the working
 * directory or one of its parents.
 */
public final class StubContent {
    private static JSONObject data;
    private static Handler main;

    private StubContent() {
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(read());
            } catch (Exception e) {
                throw new IllegalStateException("stub content file not readable", e);
            }
        }
        return data;
    }

    public static JSONArray array(String name) {
        JSONArray a = data().optJSONArray(name);
        return a != null ? a : new JSONArray();
    }

    /** Items of one page; page numbers start at 1 (0 counts as 1). */
    public static <T> List<T> page(List<T> all, int page, int size) {
        List<T> out = new ArrayList<>();
        if (size <= 0) {
            return out;
        }
        long from = (long) (Math.max(page, 1) - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    public static void post(Runnable r) {
        mainHandler().post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        mainHandler().postDelayed(r, ms);
    }

    public static void cancel(Runnable r) {
        mainHandler().removeCallbacks(r);
    }

    private static synchronized Handler mainHandler() {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        return main;
    }

    private static String read() throws Exception {
        InputStream in = StubContent.class.getClassLoader() != null
                ? StubContent.class.getClassLoader().getResourceAsStream("stubdata/stub_content.json") : null;
        if (in == null) {
            String prop = System.getProperty("stub.content");
            if (prop != null && new File(prop).isFile()) {
                in = new FileInputStream(prop);
            }
        }
        if (in == null) {
            File dir = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
            while (dir != null && in == null) {
                File f = new File(dir, "stubs/stubdata/stub_content.json");
                if (f.isFile()) {
                    in = new FileInputStream(f);
                }
                dir = dir.getParentFile();
            }
        }
        if (in == null) {
            throw new IllegalStateException("stubdata/stub_content.json not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
