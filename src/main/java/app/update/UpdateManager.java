/*
 * Runs the update flow from check to install. checkUpdate sends the request, and its
 * UpdateCheckCallback may open an UpdateDialog through showUpdateDialog. downloadAndInstall,
 * called from that dialog, installs an APK already at the derived save path or downloads it first.
 * The download uses a wrapping listener that forwards every event to the caller's listener and
 * installs the file on completion. One shared instance comes from getInstance.
 */
package app.update;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.UpdateModel;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageSaveUtils;
import com.obbevel.mygold.utils.Logger;

import java.io.File;
import java.io.IOException;

public class UpdateManager {

    public static volatile UpdateManager instance;

    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the locked
     * second check stops two threads each creating one.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized(UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public void checkUpdate(AppCompatActivity activity, boolean showMessage) {
        UpdateApi updateApi = ApiClient.getInstance().create(UpdateApi.class);
        updateApi.checkUpdate().enqueue(new UpdateCheckCallback(this, activity, showMessage));
    }

    public void downloadAndInstall(String downloadUrl, final DownloadListener listener) {
        // The save path comes from the URL alone, so a file left by an earlier download of the
        // same URL is reused as-is.
        String savePath = ImageSaveUtils.getFilePath(Application.get(), downloadUrl);
        // 下载
        final File file = new File(savePath);
        if (file.exists()) {
            if (listener != null) {
                // Here the caller's listener hears completion at once, with no progress calls,
                // before the install starts.
                listener.onComplete();
            }
            // 直接更新
            installApk(file);
        } else {
            Downloader.download(downloadUrl, savePath, new DownloadListener() {
                @Override
                public void onProgress(int soFarBytes, int totalBytes) {
                    if (listener != null) {
                        listener.onProgress(soFarBytes, totalBytes);
                    }
                }

                @Override
                public void onComplete() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                    Logger.info("xxq", "下载 onComplete: ");
                    // 安装
                    install(UpdateManager.this, file);
                }

                @Override
                public void onError(String msg) {
                    if (listener != null) {
                        listener.onError(msg);
                    }
                }
            });
        }
    }

    /**
     * A missing file is skipped, and an IOException from the installer is only printed, so callers
     * get no signal of either.
     */
    public final void installApk(File file) {
        if (file.exists()) {
            try {
                ApkInstaller.install(Application.get(), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void createUpdateDialog(AppCompatActivity activity, UpdateModel model) {
        // No dialog is created for an activity that ActivityUtils reports as not alive.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        new UpdateDialog(activity, model);
    }

    public static void install(UpdateManager manager, File file) {
        manager.installApk(file);
    }

    public static void showUpdateDialog(UpdateManager manager, AppCompatActivity activity, UpdateModel model) {
        manager.createUpdateDialog(activity, model);
    }

}
