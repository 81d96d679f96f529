package events;

/** The video with this key was paused. */
public class VideoPauseEvent {
    private final String videoKey;

    public VideoPauseEvent(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getVideoKey() {
        return videoKey;
    }
}
