// Stand-in for the iFlytek MSC SDK's ContactManager: reads the contact names from the phone's contacts
// provider on a posted main-thread task and hands them, one per line, to the listener.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

public class ContactManager {
    public interface ContactListener {
        void onContactQueryFinish(String contactInfos, boolean changed);
    }

    /** The names the previous query found, to tell the listener whether they changed. */
    private static String lastNames;

    private final Context context;
    private final ContactListener listener;

    private ContactManager(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    public void asyncQueryAllContactsName() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String names = queryNames();
            boolean changed = !names.equals(lastNames);
            lastNames = names;
            listener.onContactQueryFinish(names, changed);
        });
    }

    private String queryNames() {
        StringBuilder names = new StringBuilder();
        String column = ContactsContract.Contacts.DISPLAY_NAME;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{column}, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            int index = cursor.getColumnIndex(column);
            while (cursor.moveToNext()) {
                String name = cursor.getString(index);
                if (name != null) {
                    names.append(name).append('\n');
                }
            }
        } finally {
            cursor.close();
        }
        return names.toString();
    }
}
