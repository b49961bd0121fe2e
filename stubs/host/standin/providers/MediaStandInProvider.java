/*
 * Stand-in for the phone's media store (authority media) under Robolectric, backed by SQLite:
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI and MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
 * with the columns the app queries. A query asking for a column a table lacks (findSongs asks for
 * a blank one) is an IllegalArgumentException, as on a phone.
 */
package standin.providers;

import android.provider.MediaStore;

public class MediaStandInProvider extends SqliteStandInProvider {

    public MediaStandInProvider() {
        super(MediaStore.AUTHORITY,
                "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER)",
                "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, artist TEXT, duration INTEGER,"
                        + " mime_type TEXT, _size INTEGER, date_added INTEGER)");
        table("external/images/media", "images");
        table("external/audio/media", "audio");
    }
}
