// Written in greenDAO 3's generated form.
package oz.radio.com.models;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** DAO for table "STREAM". */
public class StreamDao extends AbstractDao<Stream, Long> {

    public static final String TABLENAME = "STREAM";

    /** Properties of entity Stream. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Playlist = new Property(1, String.class, "playlist", false, "PLAYLIST");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Codec = new Property(3, String.class, "codec", false, "CODEC");
        public final static Property Content_type = new Property(4, String.class, "content_type", false, "CONTENT_TYPE");
        /**
         * This is the column the to-many query filters on. It is a Long, so a stream may have no
         * station.
         */
        public final static Property Station_id = new Property(5, Long.class, "station_id", false, "STATION_ID");
    }

    /**
     * Built lazily, once per DAO, inside _queryStation_Streams and then reused for every station
     * id.
     */
    private Query<Stream> station_StreamsQuery;

    /**
     * Unlike StationDao, this DAO keeps no session, because a loaded Stream has no relation to
     * resolve.
     */
    public StreamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STATION_ID is a plain INTEGER with no REFERENCES clause, so SQLite neither checks that
        // the station exists nor removes streams along with it.
        db.execSQL("CREATE TABLE " + constraint + "\"STREAM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PLAYLIST\" TEXT," + // 1: playlist
                "\"URL\" TEXT," + // 2: url
                "\"CODEC\" TEXT," + // 3: codec
                "\"CONTENT_TYPE\" TEXT," + // 4: content_type
                "\"STATION_ID\" INTEGER);"); // 5: station_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STREAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Stream entity) {
        // Clearing first stops a null field from inheriting the previous stream's value on the
        // reused statement. Positions are the ordinal plus one, so station_id binds at 6.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String playlist = entity.getPlaylist();
        if (playlist != null) {
            stmt.bindString(2, playlist);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String codec = entity.getCodec();
        if (codec != null) {
            stmt.bindString(4, codec);
        }
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(5, content_type);
        }
        // A null station_id stays unbound, so STATION_ID is stored as NULL.
        Long station_id = entity.getStation_id();
        if (station_id != null) {
            stmt.bindLong(6, station_id);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for the platform statement; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Stream entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String playlist = entity.getPlaylist();
        if (playlist != null) {
            stmt.bindString(2, playlist);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String codec = entity.getCodec();
        if (codec != null) {
            stmt.bindString(4, codec);
        }
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(5, content_type);
        }
        Long station_id = entity.getStation_id();
        if (station_id != null) {
            stmt.bindLong(6, station_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset plus 0, and a NULL _id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Stream readEntity(Cursor cursor, int offset) {
        // Every column, station_id included, is nullable, so each one is read through an isNull
        // check in the order the Stream constructor takes.
        Stream entity = new Stream( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // playlist
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // codec
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content_type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // station_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Stream entity, int offset) {
        // Overwrites all six fields of an existing Stream in place, in the same order as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylist(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCodec(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStation_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Stream entity, long rowId) {
        // Writes the assigned rowid back so the in-memory stream carries the same id as its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Stream entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Stream entity) {
        // Only a stream with a set id is treated as stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "streams" to-many relationship of Station. */
    public List<Stream> _queryStation_Streams(Long station_id) {
        // The lock keeps two threads that both see null from each building a query, so the shared
        // query is created once.
        synchronized (this) {
            if (station_StreamsQuery == null) {
                QueryBuilder<Stream> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real station id is set on each call
                // below.
                queryBuilder.where(Properties.Station_id.eq(null));
                station_StreamsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb another thread using the shared query.
        Query<Stream> query = station_StreamsQuery.forCurrentThread();
        // For station id 1, this runs the equivalent of WHERE STATION_ID = 1.
        query.setParameter(0, station_id);
        // list() reads every match at once. Station.getStreams then caches the result on the
        // station.
        return query.list();
    }
}
