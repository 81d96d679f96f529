package events;

/** The gold timer's state changed. */
public class StateUpdateEvent {
}
