package calendar;

/**
 * A calendar reminder to add: times in milliseconds, reminder minutes before the start, and an
 * optional RRULE repeat rule.
 */
public class CalendarEvent {
    public final String title;
    public final String description;
    public final String location;
    public final long start;
    public final long end;
    public final int remindMinutes;
    public final String rule;

    public CalendarEvent(String title, String description, String location, long start, long end, int remindMinutes, String rule) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.start = start;
        this.end = end;
        this.remindMinutes = remindMinutes;
        this.rule = rule;
    }
}
