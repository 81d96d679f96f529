package app.update;

public interface DownloadListener {

    /**
     * 下载进度监听
     * @param soFarBytes 当前已经下载的字节数
     * @param totalBytes 需要下载的总字节数
     */
    void onProgress(int soFarBytes, int totalBytes);

    /**
     * 下载完成
     */
    void onComplete();

    /**
     * 下载错误
     * @param msg 错误消息
     */
    void onError(String msg);
}
