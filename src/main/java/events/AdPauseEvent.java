package events;

/** An ad or overlay is showing: videos and timers pause. */
public class AdPauseEvent {
}
