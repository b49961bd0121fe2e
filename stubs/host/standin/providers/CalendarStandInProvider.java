/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar) under Robolectric,
 * backed by SQLite: CalendarContract.Events.CONTENT_URI, with the event columns the app queries
 * (_id, dtstart) and those an insert of an event usually sets; the day URIs the calendar app opens
 * (time/millis) have a type but no rows.
 */
package standin.providers;

import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarStandInProvider extends SqliteStandInProvider {

    public CalendarStandInProvider() {
        // Unlike the phone's provider, takes events lacking dtstart or eventTimezone.
        super(CalendarContract.AUTHORITY,
                "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER DEFAULT 1,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER DEFAULT 0, eventTimezone TEXT)");
        table("events", "events");
    }

    /** The calendar app's day URIs (content://com.android.calendar/time/millis) have the real provider's type. */
    @Override
    public String getType(Uri uri) {
        return uri.getPath().startsWith("/time/") ? "time/epoch" : super.getType(uri);
    }
}
