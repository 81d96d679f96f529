package app.download;

/**
 * Carries only a fixed message, with no cause or task details.
 */
public class WifiOnlyException extends DownloadException {
    public WifiOnlyException() {
        super("Only allows downloading this task on the wifi network type");
    }
}
