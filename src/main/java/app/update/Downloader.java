/*
 * Starts a file download through DownloadClient and relays its events to a DownloadListener. Each
 * call first sets the client up with the application context, then creates a task for the URL and
 * save path and starts it. The task's completed, error and progress callbacks are logged and then
 * forwarded one-to-one to the given listener. The listener may be null: each callback checks it
 * before forwarding, so the download still runs without one.
 */
package app.update;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.utils.Logger;

import download.DownloadClient;
import download.DownloadTask;
import download.TaskListener;

public class Downloader {

    public static void download(String url, String savePath, final DownloadListener listener) {
        // 初始化
        DownloadClient.setup(Application.get());
        // 创建下载任务并开始下载
        DownloadClient.getInstance()
                .create(url)
                .setPath(savePath)
                .setListener(new TaskListener() {
                    @Override
                    public void completed(DownloadTask task) {
                        Logger.info("xxq", "completed: 下载完成");
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void error(DownloadTask task, Throwable e) {
                        Logger.info("xxq", "error: = " + e.getMessage());
                        if (listener != null) {
                            // The text passed on is the throwable's message, which Java allows to
                            // be null.
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void progress(DownloadTask task, int soFarBytes, int totalBytes) {
                        Logger.info("xxq", "progress: soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes);
                        if (listener != null) {
                            listener.onProgress(soFarBytes, totalBytes);
                        }
                    }

                })
                .start();
    }
}
