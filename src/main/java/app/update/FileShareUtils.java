package app.update;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obbevel.mygold.Application;

import java.io.File;

/**
 * File helpers for handing a local file to another app: a shareable uri for it, and clearing a
 * folder before a new file is written there.
 */
public final class FileShareUtils {

    private FileShareUtils() {
    }

    /**
     * A content:// uri from the app's FileProvider (authority "<package>.fileprovider"); a plain
     * file:// uri when no such provider is declared.
     */
    public static Uri getUriForFile(File file) {
        Application app = Application.get();
        try {
            return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Uri.fromFile(file);
        }
    }

    /** Deletes the folder at path with everything in it; a missing path does nothing. */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
