package media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.obbevel.mygold.utils.GlideImageEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picking and showing pictures and videos through PictureSelector.
 * <p>
 * The image pickers take, in order: single (one picture, else several), camera (offer taking a
 * photo), crop (cut the picked picture to a centred square; the result's cut path), compress
 * (re-save it as a smaller JPEG; the result's compress path) and the most pictures to pick when
 * several are allowed (0 for PictureSelector's default).
 */
public class ImageUtils {
    /**
     * JPEG quality on the 0 to 100 scale, used by save for both cropped and compressed files.
     */
    private static final int JPEG_QUALITY = 80;
    /**
     * Limit in pixels on the long side; only compression scales to it, and cropping keeps the
     * picture's resolution.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * selectImage, pickImage, selectPictures and openImagePicker take the same arguments and all
     * go straight to openImages.
     */
    public static void selectImage(Activity activity, boolean single, boolean camera, boolean crop, boolean compress,
                                   int maxNum, OnResultCallbackListener<LocalMedia> listener) {
        openImages(activity, single, camera, crop, compress, maxNum, listener);
    }

    public static void pickImage(Activity activity, boolean single, boolean camera, boolean crop, boolean compress,
                                 int maxNum, OnResultCallbackListener<LocalMedia> listener) {
        openImages(activity, single, camera, crop, compress, maxNum, listener);
    }

    public static void selectPictures(Activity activity, boolean single, boolean camera, boolean crop, boolean compress,
                                      int maxNum, OnResultCallbackListener<LocalMedia> listener) {
        openImages(activity, single, camera, crop, compress, maxNum, listener);
    }

    public static void openImagePicker(Activity activity, boolean single, boolean camera, boolean crop, boolean compress,
                                       int maxNum, OnResultCallbackListener<LocalMedia> listener) {
        openImages(activity, single, camera, crop, compress, maxNum, listener);
    }

    /** Picks up to maxNum videos, with or without the option of recording one. */
    public static void openVideoPicker(Activity activity, int maxNum, boolean camera, OnResultCallbackListener<LocalMedia> listener) {
        openVideos(activity, maxNum, camera, listener);
    }

    /**
     * Same as openVideoPicker.
     */
    public static void openSelector(Activity activity, int maxNum, boolean camera, OnResultCallbackListener<LocalMedia> listener) {
        openVideos(activity, maxNum, camera, listener);
    }

    /** Plays a video, local path or URL, in PictureSelector's preview. */
    public static void playVideo(Activity activity, String path) {
        openPreview(activity, path, PictureMimeType.ofMP4());
    }

    /** Shows a picture, local path or URL, full screen. */
    public static void previewImage(Activity activity, String url) {
        openPreview(activity, url, PictureMimeType.ofJPEG());
    }

    /**
     * Same as previewImage.
     */
    public static void preview(Activity activity, String url) {
        previewImage(activity, url);
    }

    private static void openImages(Activity activity, boolean single, boolean camera, boolean crop, boolean compress,
                                   int maxNum, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .setSelectionMode(single ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                .isDisplayCamera(camera);
        // maxNum applies only in multiple mode and only when it is positive. With 0 or less, the
        // library's default limit stays.
        if (!single && maxNum > 0) {
            model.setMaxSelectNum(maxNum);
        }
        // The compress engine is set before forResult, so compression finishes before the results
        // arrive. That is why cropToSquare prefers the compress path.
        if (compress) {
            model.setCompressEngine(new JpegCompressEngine());
        }
        model.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // Cropping runs after the user picks, for each item. A picture that can't be
                // decoded or saved is still delivered, just without a cut path.
                if (crop) {
                    for (LocalMedia media : result) {
                        cropToSquare(activity, media);
                    }
                }
                // With a null listener, the crop still runs but nobody is told of the result.
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private static void openVideos(Activity activity, int maxNum, boolean camera, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideImageEngine.getInstance())
                .isDisplayCamera(camera);
        // A maxNum of 1 or less means single selection. For example, 3 gives multiple selection
        // capped at 3 videos.
        if (maxNum <= 1) {
            model.setSelectionMode(SelectModeConfig.SINGLE);
        } else {
            model.setSelectionMode(SelectModeConfig.MULTIPLE).setMaxSelectNum(maxNum);
        }
        // The listener is passed straight through, so videos are never cropped or compressed.
        model.forResult(listener);
    }

    private static void openPreview(Activity activity, String path, String mimeType) {
        // A null or empty path opens nothing and reports nothing.
        if (path == null || path.isEmpty()) {
            return;
        }
        // A URL is wrapped as remote media with the given mime type. A local path is handed to
        // LocalMedia to build the media from the file itself.
        LocalMedia media = PictureMimeType.isHasHttp(path)
                ? LocalMedia.generateHttpAsLocalMedia(path, mimeType)
                : LocalMedia.generateLocalMedia(activity, path);
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideImageEngine.getInstance())
                .startActivityPreview(0, false, list);
    }

    /** Cuts the picked picture to its centred square and records it as the media's cut path. */
    private static void cropToSquare(Context context, LocalMedia media) {
        // Uses the compressed file when there is one, since compression has already run.
        String source = media.isCompressed() ? media.getCompressPath() : media.getAvailablePath();
        Bitmap bitmap = decode(context, source);
        if (bitmap == null) {
            return;
        }
        // For 1280x960, side is 960, the x offset is (1280 - 960) / 2 = 160 and the y offset is 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The timestamp and media id together keep names apart when several items are cropped in
        // the same millisecond.
        File out = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + "_" + media.getId() + ".jpg");
        // If saving fails, the media keeps no cut path and the caller receives the uncropped
        // picture.
        if (save(square, out)) {
            media.setCutPath(out.getAbsolutePath());
            media.setCut(true);
        }
    }

    private static Bitmap decode(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = path.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            // openInputStream may return null, and decodeStream returns null for data that is not
            // an image.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Every failure becomes null, which both callers take to mean skip this item.
            return null;
        }
    }

    private static boolean save(Bitmap bitmap, File out) {
        // Returns the result of compress, or false if the file can't be opened or written.
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } catch (Exception e) {
            return false;
        }
    }

    /** Re-saves each picked picture as a JPEG no larger than MAX_SIDE on its long side. */
    private static final class JpegCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            for (Uri uri : source) {
                String key = uri.toString();
                Bitmap bitmap = decode(context, "file".equals(uri.getScheme()) ? uri.getPath() : key);
                String result = null;
                if (bitmap != null) {
                    int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    // For 4000x3000, f = 1280 / 4000 = 0.32, giving 1280x960. Pictures already
                    // within the limit are only re-encoded as JPEG.
                    if (longSide > MAX_SIDE) {
                        float f = MAX_SIDE / (float) longSide;
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * f), Math.round(bitmap.getHeight() * f), true);
                    }
                    // Math.abs keeps the hash from adding a minus sign to the name in the usual
                    // case.
                    File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + Math.abs(key.hashCode()) + ".jpg");
                    if (save(bitmap, out)) {
                        result = out.getAbsolutePath();
                    }
                }
                // Each source is reported under its original URI string. A null result means
                // decoding or saving failed for that item.
                if (call != null) {
                    call.onCallback(key, result);
                }
            }
        }
    }
}
