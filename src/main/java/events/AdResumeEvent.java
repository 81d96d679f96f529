package events;

/** An ad or overlay closed: paused videos and timers go on. */
public class AdResumeEvent {
}
