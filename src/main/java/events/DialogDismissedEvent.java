package events;

/** A reward dialog was closed: the reward bar reloads. */
public class DialogDismissedEvent {
}
