package events;

/** The reading timer finished a round: the reward bar reloads. */
public class ReadTimerCompletedEvent {
}
