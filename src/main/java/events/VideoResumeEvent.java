package events;

/** The video with this key was resumed. */
public class VideoResumeEvent {
    private final String videoKey;

    public VideoResumeEvent(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getVideoKey() {
        return videoKey;
    }
}
