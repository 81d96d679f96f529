package app.download;

/**
 * A download task could not run or failed; the message says why.
 */
public class DownloadException extends RuntimeException {
    public DownloadException(String message) {
        super(message);
    }
}
