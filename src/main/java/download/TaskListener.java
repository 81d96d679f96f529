package download;

/**
 * Progress of one DownloadTask; called on the main thread.
 */
public interface TaskListener {
    void completed(DownloadTask task);

    void error(DownloadTask task, Throwable e);

    void progress(DownloadTask task, int soFarBytes, int totalBytes);
}
