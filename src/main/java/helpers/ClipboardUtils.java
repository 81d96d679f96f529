/*
 * Copies text to the clipboard through the application context, so callers need no Activity.
 * Nothing happens when the context, the text or the clipboard service is missing.
 */
package helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obbevel.mygold.Application;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtils {

    public static void copy(CharSequence text) {
        Context context = Application.get();
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
