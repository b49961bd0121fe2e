/*
 * Stand-in for the phone's contacts, calendar and media store under Robolectric, where no provider
 * answers their URIs: registers SQLite-backed stand-in providers for com.android.contacts,
 * com.android.calendar and media, fills them from /standin/providers/phone-data.json on the
 * classpath, and lets the tests and the start of a run add contacts, events and images.
 */
package standin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class StandInProviders {
    private static final String DATA = "/standin/providers/phone-data.json";
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwnvkfAALOAcwsi6ir"
            + "AAAAAElFTkSuQmCC";

    /** The context whose resolver the add methods insert through, set by register. */
    private static Context context;
    /**
     * The providers the last register made. Held so that their databases are closed by the next
     * register rather than left to the garbage collector, which would log each as a leak.
     */
    private static final List<SqliteStandInProvider> registered = new ArrayList<>();

    private StandInProviders() {
    }

    /**
     * Registers the stand-in providers with Robolectric, each with an empty database (replacing
     * those a previous call registered), and fills them from phone-data.json.
     */
    public static void register(Context context) {
        Context app = context.getApplicationContext();
        StandInProviders.context = app != null ? app : context;
        for (SqliteStandInProvider provider : registered) {
            provider.shutdown();
        }
        registered.clear();
        registered.add(Robolectric.setupContentProvider(ContactsStandInProvider.class,
                ContactsContract.AUTHORITY));
        registered.add(Robolectric.setupContentProvider(CalendarStandInProvider.class,
                CalendarContract.AUTHORITY));
        registered.add(Robolectric.setupContentProvider(MediaStandInProvider.class,
                MediaStore.AUTHORITY));
        try {
            JSONObject data = new JSONObject(readData());
            JSONArray contacts = data.optJSONArray("contacts");
            for (int i = 0; contacts != null && i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                addContact(contact.getString("name"), contact.optString("number", null));
            }
            JSONArray events = data.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                addEvent(event.getString("title"), event.getLong("dtstart"), event.getLong("dtend"));
            }
            JSONArray images = data.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                addImage(StandInProviders.context, images.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(DATA + " does not parse", e);
        }
    }

    /** Adds a contact with that name and, unless null, that phone number; returns the contact id. */
    public static long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = Long.parseLong(insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    /** Adds a calendar event, with its start and end in milliseconds; returns the event id. */
    public static long addEvent(String title, long dtstart, long dtend) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, dtstart);
        event.put(CalendarContract.Events.DTEND, dtend);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return Long.parseLong(insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }

    /**
     * Writes a small PNG named displayName under the app's files dir and adds it to the media
     * store's images (image/png, its size, date_added now in seconds); returns the file's path.
     */
    public static String addImage(Context context, String displayName) {
        File dir = new File(context.getFilesDir(), "standin-images");
        File file = new File(dir, new File(displayName).getName());
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot make " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        image.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        image.put(MediaStore.Images.Media.SIZE, file.length());
        image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        return file.getAbsolutePath();
    }

    private static Uri insert(Uri uri, ContentValues values) {
        // Without a provider Robolectric's resolver would take the insert and keep nothing.
        if (context == null || !(ShadowContentResolver.getProvider(uri) instanceof SqliteStandInProvider)) {
            throw new IllegalStateException("No stand-in provider answers " + uri
                    + ": call StandInProviders.register first");
        }
        return context.getContentResolver().insert(uri, values);
    }

    private static String readData() {
        try (InputStream in = StandInProviders.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException(DATA + " is not on the classpath");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA, e);
        }
    }
}
