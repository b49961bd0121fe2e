/*
 * Maps Reply entities to rows of the Msg table for greenDAO. createTable and dropTable issue the
 * DDL, bindValues writes an entity into a prepared insert or update statement, and readEntity or
 * loadEntity copy a cursor row back into a Reply. The Properties ordinals, the CREATE TABLE column
 * order, the 1-based bind indices and the cursor offsets all describe the same sixteen columns, so
 * a change to one must be made to all. The createTime column is the primary key _id and holds the
 * entity's timestamp. Reply's converter classes turn the structured fields into text for their
 * columns and back.
 */
package com.pelledor.geshang.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "Msg".
*/
public class MsgDao extends AbstractDao<Reply, Long> {

    public static final String TABLENAME = "Msg";

    /**
     * Properties of entity Msg, for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal is its cursor offset in readEntity and one less than its bind index
         * in bindValues; ordinal 1, the timestamp, is the key column _id.
         */
        public final static Property data = new Property(0, String.class, "data", false, "DATA");
        public final static Property createTime = new Property(1, long.class, "createTime", true, "_id");
        public final static Property type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property textRead = new Property(3, String.class, "textRead", false, "TEXT_READ");
        public final static Property imageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property nearByName = new Property(5, String.class, "nearByName", false, "NEAR_BY_NAME");
        public final static Property url = new Property(6, String.class, "url", false, "URL");
        public final static Property weather = new Property(7, String.class, "weather", false, "WEATHER");
        public final static Property songList = new Property(8, String.class, "songList", false, "SONG_LIST");
        public final static Property stock = new Property(9, String.class, "stock", false, "STOCK");
        public final static Property newsList = new Property(10, String.class, "newsList", false, "NEWS_LIST");
        public final static Property restaurantList = new Property(11, String.class, "restaurantList", false, "RESTAURANT_LIST");
        public final static Property nearByList = new Property(12, String.class, "nearByList", false, "NEAR_BY_LIST");
        public final static Property candiateList = new Property(13, String.class, "candiateList", false, "CANDIATE_LIST");
        public final static Property fmList = new Property(14, String.class, "fmList", false, "FM_LIST");
        public final static Property childList = new Property(15, String.class, "childList", false, "CHILD_LIST");
    }

    /**
     * One converter per structured column; each is called only for non-null values, turning the
     * field into the string stored in its TEXT column and back.
     */
    private final Reply.NavigationConverter urlConverter = new Reply.NavigationConverter();
    private final Reply.WeatherConverter weatherConverter = new Reply.WeatherConverter();
    private final Reply.SongListConverter songListConverter = new Reply.SongListConverter();
    private final Reply.StockConverter stockConverter = new Reply.StockConverter();
    private final Reply.NewsListConverter newsListConverter = new Reply.NewsListConverter();
    private final Reply.RestaurantListConverter restaurantListConverter = new Reply.RestaurantListConverter();
    private final Reply.PlaceListConverter nearByListConverter = new Reply.PlaceListConverter();
    private final Reply.CandidateListConverter candiateListConverter = new Reply.CandidateListConverter();
    private final Reply.TrackListConverter fmListConverter = new Reply.TrackListConverter();
    private final Reply.SongEntryListConverter childListConverter = new Reply.SongEntryListConverter();

    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the IF NOT EXISTS clause makes a call on an existing table a no-op
        // rather than an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the rowid, so the
        // timestamp stored there must be unique per row.
        db.execSQL("CREATE TABLE " + constraint + "\"Msg\" (" +
                "\"DATA\" TEXT," + // 0: data
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: createTime
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TEXT_READ\" TEXT," + // 3: textRead
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"NEAR_BY_NAME\" TEXT," + // 5: nearByName
                "\"URL\" TEXT," + // 6: url
                "\"WEATHER\" TEXT," + // 7: weather
                "\"SONG_LIST\" TEXT," + // 8: songList
                "\"STOCK\" TEXT," + // 9: stock
                "\"NEWS_LIST\" TEXT," + // 10: newsList
                "\"RESTAURANT_LIST\" TEXT," + // 11: restaurantList
                "\"NEAR_BY_LIST\" TEXT," + // 12: nearByList
                "\"CANDIATE_LIST\" TEXT," + // 13: candiateList
                "\"FM_LIST\" TEXT," + // 14: fmList
                "\"CHILD_LIST\" TEXT);"); // 15: childList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Msg\"";
        db.execSQL(sql);
    }

    /**
     * The key is the second column because DATA comes first: with offset 0 the key is read from
     * column 1.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 1);
    }

    /**
     * The key is the entity's timestamp; a null entity gives a null key.
     */
    public Long getKey(Reply entity) {
        if(entity != null) {
            return entity.getTimestamp();
        } else {
            return null;
        }
    }

    /**
     * Every call throws, so no caller may use this to tell stored entities from new ones.
     */
    @Override
    public boolean hasKey(Reply entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * The rowId SQLite returns equals _id for an INTEGER PRIMARY KEY table, so writing it into the
     * timestamp keeps the entity in step with its row.
     */
    protected final Long updateKey(Reply entity, long rowId) {
        entity.setTimestamp(rowId);
        return rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(Reply e, long rowId) {
    return updateKey(e, rowId);}


    /**
     * Nullable columns are checked with isNull first so that a stored NULL comes back as null
     * rather than an empty string or a failed conversion; the timestamp and type columns are NOT
     * NULL and are read directly.
     */
    public void readEntity(Cursor cursor, Reply entity, int offset) {
        entity.setJson(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The NEAR_BY_NAME column is stored in the entity's category field.
        entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNavigation(cursor.isNull(offset + 6) ? null : urlConverter.fromDatabaseValue(cursor.getString(offset + 6)));
        entity.setWeather(cursor.isNull(offset + 7) ? null : weatherConverter.fromDatabaseValue(cursor.getString(offset + 7)));
        entity.setSongs(cursor.isNull(offset + 8) ? null : songListConverter.fromDatabaseValue(cursor.getString(offset + 8)));
        entity.setStock(cursor.isNull(offset + 9) ? null : stockConverter.fromDatabaseValue(cursor.getString(offset + 9)));
        entity.setNews(cursor.isNull(offset + 10) ? null : newsListConverter.fromDatabaseValue(cursor.getString(offset + 10)));
        entity.setRestaurants(cursor.isNull(offset + 11) ? null : restaurantListConverter.fromDatabaseValue(cursor.getString(offset + 11)));
        entity.setPlaces(cursor.isNull(offset + 12) ? null : nearByListConverter.fromDatabaseValue(cursor.getString(offset + 12)));
        entity.setCandidates(cursor.isNull(offset + 13) ? null : candiateListConverter.fromDatabaseValue(cursor.getString(offset + 13)));
        entity.setTracks(cursor.isNull(offset + 14) ? null : fmListConverter.fromDatabaseValue(cursor.getString(offset + 14)));
        entity.setSongEntries(cursor.isNull(offset + 15) ? null : childListConverter.fromDatabaseValue(cursor.getString(offset + 15)));
     }

    /**
     * clearBindings comes first because a prepared statement can be reused, and any slot left
     * unbound for a null field must be NULL rather than the value from the previous entity. Bind
     * index n is the column with Property ordinal n-1.
     */
    protected final void bindValues(SQLiteStatement stmt, Reply entity) {
        stmt.clearBindings();
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(1, json);
        }
        // Timestamp and type are always bound; the timestamp fills the _id key slot.
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(6, category);
        }
 
        // Each structured field is turned into text by its converter only when it is non-null; a
        // null field leaves its slot NULL.
        WebLink navigation = entity.getNavigation();
        if (navigation != null) {
            stmt.bindString(7, urlConverter.toDatabaseValue(navigation));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(8, weatherConverter.toDatabaseValue(weather));
        }
 
        List<Song> songList = entity.getSongList();
        if (songList != null) {
            stmt.bindString(9, songListConverter.toDatabaseValue(songList));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(10, stockConverter.toDatabaseValue(stock));
        }
 
        List<News> news = entity.getNews();
        if (news != null) {
            stmt.bindString(11, newsListConverter.toDatabaseValue(news));
        }
 
        List<RestaurantItem> restaurants = entity.getRestaurants();
        if (restaurants != null) {
            stmt.bindString(12, restaurantListConverter.toDatabaseValue(restaurants));
        }
 
        List<NearByItem> places = entity.getPlaces();
        if (places != null) {
            stmt.bindString(13, nearByListConverter.toDatabaseValue(places));
        }
 
        List<CallItem> candidates = entity.getCandidates();
        if (candidates != null) {
            stmt.bindString(14, candiateListConverter.toDatabaseValue(candidates));
        }
 
        List<Track> tracks = entity.getTracks();
        if (tracks != null) {
            stmt.bindString(15, fmListConverter.toDatabaseValue(tracks));
        }
 
        List<SongItem> songEntries = entity.getSongEntries();
        if (songEntries != null) {
            stmt.bindString(16, childListConverter.toDatabaseValue(songEntries));
        }
    }


    /**
     * Same bindings as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper;
     * both overloads must stay identical or rows will differ depending on which path writes them.
     */
    protected final void bindValues(DatabaseStatement stmt, Reply entity) {
        stmt.clearBindings();
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(1, json);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(6, category);
        }
 
        WebLink navigation = entity.getNavigation();
        if (navigation != null) {
            stmt.bindString(7, urlConverter.toDatabaseValue(navigation));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(8, weatherConverter.toDatabaseValue(weather));
        }
 
        List<Song> songList = entity.getSongList();
        if (songList != null) {
            stmt.bindString(9, songListConverter.toDatabaseValue(songList));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(10, stockConverter.toDatabaseValue(stock));
        }
 
        List<News> news = entity.getNews();
        if (news != null) {
            stmt.bindString(11, newsListConverter.toDatabaseValue(news));
        }
 
        List<RestaurantItem> restaurants = entity.getRestaurants();
        if (restaurants != null) {
            stmt.bindString(12, restaurantListConverter.toDatabaseValue(restaurants));
        }
 
        List<NearByItem> places = entity.getPlaces();
        if (places != null) {
            stmt.bindString(13, nearByListConverter.toDatabaseValue(places));
        }
 
        List<CallItem> candidates = entity.getCandidates();
        if (candidates != null) {
            stmt.bindString(14, candiateListConverter.toDatabaseValue(candidates));
        }
 
        List<Track> tracks = entity.getTracks();
        if (tracks != null) {
            stmt.bindString(15, fmListConverter.toDatabaseValue(tracks));
        }
 
        List<SongItem> songEntries = entity.getSongEntries();
        if (songEntries != null) {
            stmt.bindString(16, childListConverter.toDatabaseValue(songEntries));
        }
    }


    /**
     * Builds an empty Reply and fills every field from the row through readEntity.
     */
    public Reply loadEntity(Cursor cursor, int offset) {
        Reply entity = new Reply();
        readEntity(cursor, entity, offset);
        return entity;
    }
    
    
    /**
     * Delegates to loadEntity, so rows read either way are filled the same way.
     */
    @Override
    public Reply readEntity(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    /**
     * Returning true lets greenDAO run UPDATE statements for Reply rows.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
