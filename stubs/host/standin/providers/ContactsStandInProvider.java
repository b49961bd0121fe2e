/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) under Robolectric,
 * backed by SQLite: ContactsContract.Contacts.CONTENT_URI (_id, display_name) and
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI (_id, contact_id, display_name, data1, which
 * is Phone.NUMBER). Triggers keep a phone row's display_name that of its contact; a phone row
 * inserted without a contact_id makes its contact, and deleting a contact deletes its phone rows.
 */
package standin.providers;

import android.provider.ContactsContract;

public class ContactsStandInProvider extends SqliteStandInProvider {

    public ContactsStandInProvider() {
        super(ContactsContract.AUTHORITY,
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
                "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " display_name TEXT, data1 TEXT)",
                "CREATE TRIGGER phone_makes_contact AFTER INSERT ON phones WHEN NEW.contact_id IS NULL BEGIN"
                        + " INSERT INTO contacts (display_name) VALUES (NEW.display_name);"
                        + " UPDATE phones SET contact_id = last_insert_rowid() WHERE _id = NEW._id; END",
                "CREATE TRIGGER phone_takes_name AFTER INSERT ON phones"
                        + " WHEN NEW.contact_id IS NOT NULL AND NEW.display_name IS NULL BEGIN"
                        + " UPDATE phones SET display_name = (SELECT display_name FROM contacts"
                        + " WHERE _id = NEW.contact_id) WHERE _id = NEW._id; END",
                "CREATE TRIGGER contact_renamed AFTER UPDATE OF display_name ON contacts BEGIN"
                        + " UPDATE phones SET display_name = NEW.display_name"
                        + " WHERE contact_id = NEW._id; END",
                "CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN"
                        + " DELETE FROM phones WHERE contact_id = OLD._id; END");
        // Unlike the phone's provider, which refuses inserts into Contacts.CONTENT_URI, this stub
        // takes them.
        table("contacts", "contacts");
        table("data/phones", "phones");
    }
}
