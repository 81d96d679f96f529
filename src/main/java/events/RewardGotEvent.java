package events;

/** The gold timer's reward was collected. */
public class RewardGotEvent {
}
