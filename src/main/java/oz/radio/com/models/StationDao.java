// Written in greenDAO 3's generated form.
package oz.radio.com.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "STATION". */
public class StationDao extends AbstractDao<Station, Long> {

    public static final String TABLENAME = "STATION";

    /** Properties of entity Station. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The ordinal is the cursor column index that readEntity uses, and one less than the bind
         * position in bindValues. The id maps to the column _id, the name Android cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property City = new Property(2, String.class, "city", false, "CITY");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Country = new Property(4, String.class, "country", false, "COUNTRY");
        /**
         * Favorite is a primitive int, so unlike the other columns it is NOT NULL and always gets
         * a value bound.
         */
        public final static Property Favorite = new Property(5, int.class, "favorite", false, "FAVORITE");
        public final static Property UpdatedAt = new Property(6, String.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(7, String.class, "createdAt", false, "CREATED_AT");
    }

    /**
     * Kept so that attachEntity can hand the session to each Station this DAO loads or saves.
     */
    private DaoSession daoSession;

    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "STATION" (...)
        // and does nothing on an existing table. With false, it fails if the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so an insert with no id
        // gets a new key, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CITY\" TEXT," + // 2: city
                "\"CATEGORY\" TEXT," + // 3: category
                "\"COUNTRY\" TEXT," + // 4: country
                "\"FAVORITE\" INTEGER NOT NULL ," + // 5: favorite
                "\"UPDATED_AT\" TEXT," + // 6: updatedAt
                "\"CREATED_AT\" TEXT);"); // 7: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Station entity) {
        // The statement is reused between rows, so bindings are cleared first. A null field is
        // then left unbound and stored as NULL instead of keeping the previous row's value.
        stmt.clearBindings();
        // Bind positions are 1-based, the column ordinal plus one. For example, name at ordinal 1
        // binds at 2 and createdAt at ordinal 7 binds at 8.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }
        // There is no null check here: the int favorite always goes into position 6.
        stmt.bindLong(6, entity.getFavorite());
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(7, updatedAt);
        }
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(8, createdAt);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, for the platform SQLiteStatement. The two
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Station entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }
        stmt.bindLong(6, entity.getFavorite());
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(7, updatedAt);
        }
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(8, createdAt);
        }
    }

    @Override
    protected final void attachEntity(Station entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it receives the session so its lazy
        // getStreams can query StreamDao. Without it, getStreams throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same reader works when these columns do not
        // start at cursor column 0. A NULL _id comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Station readEntity(Cursor cursor, int offset) {
        // Each nullable column goes through isNull, so NULL becomes a Java null rather than a
        // number or string. Favorite uses getInt directly because its column is NOT NULL.
        Station entity = new Station( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // city
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country
            cursor.getInt(offset + 5), // favorite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // updatedAt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        // Refills an existing Station in place, using the same column order as the readEntity that
        // constructs one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFavorite(cursor.getInt(offset + 5));
        entity.setUpdatedAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Station entity, long rowId) {
        // Copies the assigned rowid into the entity. For example, a station inserted with a null
        // id that lands in row 42 afterwards has id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Station entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Station entity) {
        // A station counts as stored only once its id is set; a new, unsaved one has none.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets existing rows be updated, not only inserted and deleted.
        return true;
    }
}
