package imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

/**
 * Loads an image synchronously into a bitmap: ImageLoader.get(context).load(url).getBitmap().
 * getBitmap blocks, so it must be called off the main thread.
 */
public class ImageLoader {

    private final Context context;
    private String url;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /**
     * The loaded bitmap, or null when the url is empty or the load fails.
     */
    public Bitmap getBitmap() {
        if (url == null || url.isEmpty()) {
            return null;
        }
        FutureTarget<Bitmap> target = Glide.with(context).asBitmap().load(url).submit();
        try {
            // A copy of its own, so the caller may recycle it without touching Glide's pool.
            return target.get().copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            return null;
        } finally {
            Glide.with(context).clear(target);
        }
    }
}
