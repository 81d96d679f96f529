package events;

/** A calendar reminder was added. */
public class CalendarUpdatedEvent {
}
