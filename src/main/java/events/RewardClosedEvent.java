package events;

/** The gold timer's reward popup was closed. */
public class RewardClosedEvent {
}
