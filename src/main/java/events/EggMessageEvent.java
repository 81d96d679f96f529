package events;

/** The video page should show its egg animation. */
public class EggMessageEvent {
}
