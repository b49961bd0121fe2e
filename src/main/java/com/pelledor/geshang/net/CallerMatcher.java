package com.pelledor.geshang.net;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.pelledor.geshang.AppConfig;

/**
 * Looks up the phone's contacts and calendar events.
 */
public class CallerMatcher {
    private static final Uri PHONES = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
    private static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

    public static String findNumberByName(String name) {
        // The display name must match exactly. When several rows match, the first row's number is
        // returned.
        return queryFirst(PHONES, NUMBER, NAME + "=?", name);
    }

    public static String findNameByNumber(String number) {
        // The number must equal the stored text, so the same number written in another format
        // finds nothing.
        return queryFirst(PHONES, NAME, NUMBER + "=?", number);
    }

    /**
     * The contact id of the contact with that name (byName) or that number, or null.
     */
    public static String lookup(String nameOrNumber, boolean byName) {
        return queryFirst(PHONES, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                (byName ? NAME : NUMBER) + "=?", nameOrNumber);
    }

    /**
     * The id of the first calendar event that starts within [begin, end], or null.
     */
    public static String eventIdForRange(long begin, long end) {
        // Both bounds are inclusive and in DTSTART's units, milliseconds since the epoch.
        return queryFirst(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID,
                CalendarContract.Events.DTSTART + ">=? AND " + CalendarContract.Events.DTSTART + "<=?",
                String.valueOf(begin), String.valueOf(end));
    }

    private static String queryFirst(Uri uri, String column, String selection, String... args) {
        // Only the one column is fetched and no sort order is given, so "first" means the
        // provider's default order.
        Cursor cursor = AppConfig.appContext.getContentResolver()
                .query(uri, new String[]{column}, selection, args, null);
        // The provider returned no cursor; this is treated as no match.
        if (cursor == null) {
            return null;
        }
        try {
            // The finally block closes the cursor even when reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
