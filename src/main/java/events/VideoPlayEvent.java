package events;

/** A video started playing: the gold timer starts a page of duration milliseconds for it. */
public class VideoPlayEvent {
    public String className;
    public String pageType;
    public String pageId;
    public String videoKey;
    public int duration;

    public VideoPlayEvent(String className, String pageType, String pageId, String videoKey, int duration) {
        this.className = className;
        this.pageType = pageType;
        this.pageId = pageId;
        this.videoKey = videoKey;
        this.duration = duration;
    }
}
