/*
 * Maps MusicModeConfig objects to and from the MUSIC_MODE_CONFIG table for greenDAO. Each
 * Properties entry fixes a column's ordinal. That same ordinal is the cursor offset in readEntity
 * and one less than the statement index in bindValues, so the properties, both bindValues methods,
 * both readEntity methods and createTable must list columns in one order. The _id column is the
 * key: getKey and hasKey report it, and after an insert updateKeyAfterInsert copies the new row id
 * onto the entity.
 */
package com.velrivik.base.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_MODE_CONFIG".
 */
public class MusicModeConfigDao extends AbstractDao<MusicModeConfig, Long> {

    public static final String TABLENAME = "MUSIC_MODE_CONFIG";

    /**
     * Properties of entity MusicModeConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are the ordinal, Java type, field name, primary key flag and column name; only
         * Id is marked as the key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
        public final static Property Sensitivity = new Property(2, int.class, "sensitivity", false, "SENSITIVITY");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Direction = new Property(4, int.class, "direction", false, "DIRECTION");
        public final static Property AutoColorSwitch = new Property(5, int.class, "autoColorSwitch", false, "AUTO_COLOR_SWITCH");
        public final static Property Gradient = new Property(6, int.class, "gradient", false, "GRADIENT");
        public final static Property SegmentNumber = new Property(7, int.class, "segmentNumber", false, "SEGMENT_NUMBER");
        public final static Property Colors = new Property(8, String.class, "colors", false, "COLORS");
    }


    public MusicModeConfigDao(DaoConfig config) {
        super(config);
    }
    
    public MusicModeConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; only COLORS may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_MODE_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MODE\" INTEGER NOT NULL ," + // 1: mode
                "\"SENSITIVITY\" INTEGER NOT NULL ," + // 2: sensitivity
                "\"STATE\" INTEGER NOT NULL ," + // 3: state
                "\"DIRECTION\" INTEGER NOT NULL ," + // 4: direction
                "\"AUTO_COLOR_SWITCH\" INTEGER NOT NULL ," + // 5: autoColorSwitch
                "\"GRADIENT\" INTEGER NOT NULL ," + // 6: gradient
                "\"SEGMENT_NUMBER\" INTEGER NOT NULL ," + // 7: segmentNumber
                "\"COLORS\" TEXT);"); // 8: colors
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_MODE_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicModeConfig entity) {
        // Clearing first means an unbound parameter is NULL rather than a value left from the
        // previous entity on a reused statement. A null id therefore leaves _id NULL, and SQLite
        // assigns the next id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter index is the property ordinal plus one: Mode has ordinal 1 and binds at 2, and
        // SegmentNumber has ordinal 7 and binds at 8.
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getSensitivity());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getDirection());
        stmt.bindLong(6, entity.getAutoColorSwitch());
        stmt.bindLong(7, entity.getGradient());
        stmt.bindLong(8, entity.getSegmentNumber());
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(9, colors);
        }
    }

    /**
     * Same bindings for the platform statement type; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicModeConfig entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getSensitivity());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getDirection());
        stmt.bindLong(6, entity.getAutoColorSwitch());
        stmt.bindLong(7, entity.getGradient());
        stmt.bindLong(8, entity.getSegmentNumber());
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(9, colors);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block, returning null for a NULL
        // _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MusicModeConfig readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns begin in the cursor row, and column k of the table
        // is read at offset plus k; with offset 0, mode is column 1 and colors is column 8.
        MusicModeConfig entity = new MusicModeConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mode
            cursor.getInt(offset + 2), // sensitivity
            cursor.getInt(offset + 3), // state
            cursor.getInt(offset + 4), // direction
            cursor.getInt(offset + 5), // autoColorSwitch
            cursor.getInt(offset + 6), // gradient
            cursor.getInt(offset + 7), // segmentNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // colors
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MusicModeConfig entity, int offset) {
        // Refills an existing object in place; the conditional has type Long, so setId(Long) is
        // chosen and a NULL id clears the field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
        entity.setSensitivity(cursor.getInt(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setDirection(cursor.getInt(offset + 4));
        entity.setAutoColorSwitch(cursor.getInt(offset + 5));
        entity.setGradient(cursor.getInt(offset + 6));
        entity.setSegmentNumber(cursor.getInt(offset + 7));
        entity.setColors(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /**
     * The long row id selects the setId(long) overload.
     */
    @Override
    protected final Long updateKeyAfterInsert(MusicModeConfig entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-safe for the entity itself, unlike hasKey, which dereferences it.
     */
    @Override
    public Long getKey(MusicModeConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(MusicModeConfig entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO that entities of this type can take a generated key and be
     * changed in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
