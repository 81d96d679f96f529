/*
 * Builds an ACTION_VIEW intent for the APK typed as an Android package and starts it; it works
 * from a non-activity context too.
 */
package app.update;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Hands a downloaded APK to the system package installer.
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    public static void install(Context context, File apk) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getCanonicalFile resolves links and relative parts of the path and may throw
        // IOException.
        intent.setDataAndType(FileShareUtils.getUriForFile(apk.getCanonicalFile()), "application/vnd.android.package-archive");
        // NEW_TASK allows a non-activity context; the read grant lets the installer open a content
        // uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
