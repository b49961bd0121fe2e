/*
 * Stand-in plumbing shared by the test-side ContentProviders that take the place of the phone's
 * contacts, calendar and media providers under Robolectric: one in-memory SQLite database per
 * provider, URIs matched to tables (content://authority/path and .../path/#), and query, insert,
 * update and delete run plainly through SQLite, so the app's own selections and sort orders run as
 * SQL with their args.
 */
package standin.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class SqliteStandInProvider extends ContentProvider {
    private final String authority;
    private final String[] schema;
    private final List<String> tables = new ArrayList<>();
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /** For each table, the columns a query may ask for, read from the table on first use. */
    private final Map<String, Map<String, String>> columns = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    /**
     * @param authority the authority whose URIs this provider answers
     * @param schema    the statements that create its tables and triggers
     */
    protected SqliteStandInProvider(String authority, String... schema) {
        this.authority = authority;
        this.schema = schema;
    }

    /** Lets content://authority/path and content://authority/path/# reach the table. */
    protected final void table(String path, String table) {
        int code = tables.size() * 2;
        tables.add(table);
        matcher.addURI(authority, path, code);
        matcher.addURI(authority, path + "/#", code + 1);
    }

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory and goes with the provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : schema) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        // As with the real providers, asking for a column the table lacks is an IllegalArgumentException.
        builder.setProjectionMap(columns(table));
        if (isItem(uri)) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        Cursor cursor = builder.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = match(uri);
        if (isItem(uri)) {
            throw new IllegalArgumentException("Cannot insert into an item URI: " + uri);
        }
        long id = db().insertOrThrow(table, null, values == null ? new ContentValues() : values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(match(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(match(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String table = match(uri);
        // Real providers give their own types (contacts: vnd.android.cursor.dir/contact); this
        // stub gives vnd.standin. and the table name.
        return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + "vnd.standin." + table;
    }

    /** Closes the database; a later call opens a new, empty one. */
    @Override
    public void shutdown() {
        helper.close();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The selection, and for an item URI its _id as well. */
    private String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.trim().isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private Map<String, String> columns(String table) {
        Map<String, String> map = columns.get(table);
        if (map == null) {
            map = new LinkedHashMap<>();
            Cursor info = db().rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                int name = info.getColumnIndexOrThrow("name");
                while (info.moveToNext()) {
                    map.put(info.getString(name), info.getString(name));
                }
            } finally {
                info.close();
            }
            columns.put(table, map);
        }
        return map;
    }

    private String match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tables.get(code / 2);
    }

    private boolean isItem(Uri uri) {
        return matcher.match(uri) % 2 == 1;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
