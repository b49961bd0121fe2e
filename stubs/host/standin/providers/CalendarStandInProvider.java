/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar) under Robolectric,
 * backed by SQLite: CalendarContract.Events.CONTENT_URI, with the event columns the app queries
 * (_id, dtstart) and those an insert of an event usually sets.
 */
package standin.providers;

import android.provider.CalendarContract;

public class CalendarStandInProvider extends SqliteStandInProvider {

    public CalendarStandInProvider() {
        super(CalendarContract.AUTHORITY,
                "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER DEFAULT 1,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER DEFAULT 0, eventTimezone TEXT)");
        table("events", "events");
    }
}
