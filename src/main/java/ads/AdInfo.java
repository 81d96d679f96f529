package ads;

/** Ad information a video screen may hand to its player view (LongVideoView.VideoListener). */
public class AdInfo {
    public static class Info {
    }
}
