/*
 * addEvent picks a calendar and inserts the event row through the Calendar provider. It then
 * inserts a reminder row that points at the new event's id, taken from the returned uri. The event
 * uses the device's default time zone. HAS_ALARM is set because the event carries a reminder with
 * the alert method.
 */
package calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Writes reminders into the system calendar (needs WRITE_CALENDAR and READ_CALENDAR).
 */
public final class LaunchHandler {
    private LaunchHandler() {
    }

    /** Adds the event with its reminder; 0 when added, -1 when there is no calendar or it failed. */
    public static int addEvent(Context context, CalendarEvent event) {
        // The first calendar the provider returns is used, whatever its account.
        long calendarId = findCalendarId(context);
        if (calendarId < 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.DTSTART, event.start);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (TextUtils.isEmpty(event.rule)) {
            values.put(CalendarContract.Events.DTEND, event.end);
        } else {
            // A repeating event has a duration instead of an end time.
            values.put(CalendarContract.Events.RRULE, event.rule);
            // DURATION is whole seconds in RFC 5545 form. For example, a 30-minute event spans
            // 1,800,000 ms, giving P1800S. An end before the start gives P0S.
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (event.end - event.start) / 1000) + "S");
        }
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (eventUri == null) {
            return -1;
        }
        ContentValues reminder = new ContentValues();
        // The inserted uri ends in the new event's row id; parseLong throws if it is not a number.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, event.remindMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If only the reminder insert fails, the event stays in the calendar without a reminder
        // and -1 is still returned.
        return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null ? -1 : 0;
    }

    private static long findCalendarId(Context context) {
        // try-with-resources closes the cursor. Without calendar permission the provider throws
        // SecurityException to the caller.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
