/*
 * Maps DeviceListCache objects to rows of DEVICE_LIST_CACHE for greenDAO. The bindValues methods
 * write userId, familyId and the device list into statement slots 1 to 3; the list is first turned
 * into text by DeviceListCacheConverter. The readEntity methods read columns offset to offset+2
 * back the same way. With no key property, readKey, getKey and updateKeyAfterInsert return null
 * and hasKey returns false, so rows are reached through queries on Properties.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access object for DeviceListCache. The entity has no key of its own; one row is kept
 * per user and family (a unique index), so insertOrReplace replaces that pair's list.
 */
public class DeviceListCacheDao extends AbstractDao<DeviceListCache, Void> {

    public static final String TABLENAME = "DEVICE_LIST_CACHE";

    public DeviceListCacheDao(DaoConfig config) {
        super(config);
    }

    public DeviceListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity DeviceListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order in createTable and the cursor offsets that
         * readEntity uses.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

    /**
     * One converter serves the DAO for its whole life; it turns a List<TBDevice> into the String
     * stored in LIST and back.
     */
    private final DeviceListCache.DeviceListCacheConverter listConverter = new DeviceListCache.DeviceListCacheConverter();

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so with ifNotExists a second call
        // on an existing database leaves both in place.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_LIST_CACHE\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"LIST\" TEXT);"); // 2: list
        // SQLite counts NULLs as distinct in a unique index, so rows whose userId or familyId is
        // null are not limited to one per pair.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_LIST_CACHE_USER_ID_FAMILY_ID ON \"DEVICE_LIST_CACHE\"" +
                " (\"USER_ID\" ASC,\"FAMILY_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_LIST_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceListCache entity) {
        // The statement can be reused, so bindings are cleared first. A null field is skipped
        // rather than bound and must read as NULL, not as the previous entity's value.
        stmt.clearBindings();
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        List<TBDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    /**
     * Binds the same three slots, in the same way, for the framework SQLiteStatement path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceListCache entity) {
        stmt.clearBindings();
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        List<TBDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Returns null because the table has no key column to read.
        return null;
    }

    @Override
    public DeviceListCache readEntity(Cursor cursor, int offset) {
        // A NULL LIST column yields a null list without calling the converter.
        return new DeviceListCache( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // familyId
                cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)) // list
        );
    }

    @Override
    public void readEntity(Cursor cursor, DeviceListCache entity, int offset) {
        // Refills an existing entity from the same offsets. A reused object gets null wherever the
        // row holds NULL, so no earlier values are left behind.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    @Override
    protected final Void updateKeyAfterInsert(DeviceListCache entity, long rowId) {
        // The entity has no key property.
        return null;
    }

    @Override
    public Void getKey(DeviceListCache entity) {
        return null;
    }

    @Override
    public boolean hasKey(DeviceListCache entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
