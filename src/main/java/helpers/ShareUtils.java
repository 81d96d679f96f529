package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Hands the invite content to another app: an image through the system share sheet, text by
 * opening WeChat (the caller has already put the text on the clipboard for pasting there).
 */
public class ShareUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Shares an image file. Nothing happens when the file is missing (not generated yet) or the
     * gallery refuses it.
     */
    public static void shareImage(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String uri;
        try {
            // A gallery copy gives a content:// uri other apps may read without a FileProvider.
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(send, "分享到"));
    }

    /**
     * Opens WeChat; does nothing when WeChat isn't installed.
     */
    public static void shareText(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (launchIntent == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(launchIntent.getComponent());
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
            // no app to take it
        }
    }
}
