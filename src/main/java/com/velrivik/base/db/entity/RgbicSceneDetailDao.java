/*
 * Maps RgbicSceneDetail objects to and from the RGBIC_SCENE_DETAIL table for greenDAO. The
 * Properties ordinals, the parameter indexes in both bindValues methods, the cursor offsets in
 * both readEntity methods and the column list in createTable all follow one order, so a column
 * that is added or moved must change in each. Only STYLE_NUMBER and STYLE_EFFECT_NUMBER are NOT
 * NULL, so every String field is null-checked both when bound and when read. DeviceDBManager
 * filters by the EffectDetailId property for both its delete and its select.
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
 * DAO for table "RGBIC_SCENE_DETAIL".
 */
public class RgbicSceneDetailDao extends AbstractDao<RgbicSceneDetail, Long> {

    /**
     * The same name that createTable and dropTable write into their SQL.
     */
    public static final String TABLENAME = "RGBIC_SCENE_DETAIL";

    /**
     * Properties of entity RgbicSceneDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary key flag and column name; Id alone
         * is the key, on column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The grouping column. It has no index or unique constraint, so any number of rows may
         * share one value, and lookups on it scan the table.
         */
        public final static Property EffectDetailId = new Property(1, String.class, "effectDetailId", false, "EFFECT_DETAIL_ID");
        public final static Property ColorList = new Property(2, String.class, "colorList", false, "COLOR_LIST");
        public final static Property Color2List = new Property(3, String.class, "color2List", false, "COLOR2_LIST");
        public final static Property StyleId = new Property(4, String.class, "styleId", false, "STYLE_ID");
        public final static Property StyleName = new Property(5, String.class, "styleName", false, "STYLE_NAME");
        public final static Property StyleNumber = new Property(6, int.class, "styleNumber", false, "STYLE_NUMBER");
        public final static Property StyleEffectId = new Property(7, String.class, "styleEffectId", false, "STYLE_EFFECT_ID");
        public final static Property StyleEffectName = new Property(8, String.class, "styleEffectName", false, "STYLE_EFFECT_NAME");
        public final static Property StyleEffectNumber = new Property(9, int.class, "styleEffectNumber", false, "STYLE_EFFECT_NUMBER");
        public final static Property Speed = new Property(10, String.class, "speed", false, "SPEED");
    }


    public RgbicSceneDetailDao(DaoConfig config) {
        super(config);
    }
    
    public RgbicSceneDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, nothing happens if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns allow NULL; the two int columns do not, matching the primitive int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"RGBIC_SCENE_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EFFECT_DETAIL_ID\" TEXT," + // 1: effectDetailId
                "\"COLOR_LIST\" TEXT," + // 2: colorList
                "\"COLOR2_LIST\" TEXT," + // 3: color2List
                "\"STYLE_ID\" TEXT," + // 4: styleId
                "\"STYLE_NAME\" TEXT," + // 5: styleName
                "\"STYLE_NUMBER\" INTEGER NOT NULL ," + // 6: styleNumber
                "\"STYLE_EFFECT_ID\" TEXT," + // 7: styleEffectId
                "\"STYLE_EFFECT_NAME\" TEXT," + // 8: styleEffectName
                "\"STYLE_EFFECT_NUMBER\" INTEGER NOT NULL ," + // 9: styleEffectNumber
                "\"SPEED\" TEXT);"); // 10: speed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RGBIC_SCENE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RgbicSceneDetail entity) {
        // Clearing matters because nullable fields are skipped rather than bound. Suppose
        // insertInTx reuses the statement for an entity with styleName "A" and then one with
        // styleName null; without the clear, the second row would also get "A".
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next _id.
            stmt.bindLong(1, id);
        }
 
        String effectDetailId = entity.getEffectDetailId();
        if (effectDetailId != null) {
            // Index is ordinal plus one: EffectDetailId has ordinal 1 and binds at 2, and Speed
            // has ordinal 10 and binds at 11.
            stmt.bindString(2, effectDetailId);
        }
 
        String colorList = entity.getColorList();
        if (colorList != null) {
            stmt.bindString(3, colorList);
        }
 
        String color2List = entity.getColor2List();
        if (color2List != null) {
            stmt.bindString(4, color2List);
        }
 
        String styleId = entity.getStyleId();
        if (styleId != null) {
            stmt.bindString(5, styleId);
        }
 
        String styleName = entity.getStyleName();
        if (styleName != null) {
            stmt.bindString(6, styleName);
        }
        // Int fields are bound unconditionally since their columns are NOT NULL.
        stmt.bindLong(7, entity.getStyleNumber());
 
        String styleEffectId = entity.getStyleEffectId();
        if (styleEffectId != null) {
            stmt.bindString(8, styleEffectId);
        }
 
        String styleEffectName = entity.getStyleEffectName();
        if (styleEffectName != null) {
            stmt.bindString(9, styleEffectName);
        }
        stmt.bindLong(10, entity.getStyleEffectNumber());
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(11, speed);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RgbicSceneDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String effectDetailId = entity.getEffectDetailId();
        if (effectDetailId != null) {
            stmt.bindString(2, effectDetailId);
        }
 
        String colorList = entity.getColorList();
        if (colorList != null) {
            stmt.bindString(3, colorList);
        }
 
        String color2List = entity.getColor2List();
        if (color2List != null) {
            stmt.bindString(4, color2List);
        }
 
        String styleId = entity.getStyleId();
        if (styleId != null) {
            stmt.bindString(5, styleId);
        }
 
        String styleName = entity.getStyleName();
        if (styleName != null) {
            stmt.bindString(6, styleName);
        }
        stmt.bindLong(7, entity.getStyleNumber());
 
        String styleEffectId = entity.getStyleEffectId();
        if (styleEffectId != null) {
            stmt.bindString(8, styleEffectId);
        }
 
        String styleEffectName = entity.getStyleEffectName();
        if (styleEffectName != null) {
            stmt.bindString(9, styleEffectName);
        }
        stmt.bindLong(10, entity.getStyleEffectNumber());
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(11, speed);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key from the first column of this entity's block, null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RgbicSceneDetail readEntity(Cursor cursor, int offset) {
        // Column k of the table is read at offset plus k; with offset 0, the id is column 0 and
        // speed is column 10. Nullable text columns yield null, while the int columns use getInt
        // directly.
        RgbicSceneDetail entity = new RgbicSceneDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // effectDetailId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // colorList
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color2List
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // styleId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // styleName
            cursor.getInt(offset + 6), // styleNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // styleEffectId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // styleEffectName
            cursor.getInt(offset + 9), // styleEffectNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // speed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RgbicSceneDetail entity, int offset) {
        // Refills an existing object in place. Each conditional has type Long or String, so a NULL
        // column clears the matching field, and setId(Long) is the overload used.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEffectDetailId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColorList(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor2List(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStyleId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStyleName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getInt needs no null check here because STYLE_NUMBER is NOT NULL.
        entity.setStyleNumber(cursor.getInt(offset + 6));
        entity.setStyleEffectId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStyleEffectName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStyleEffectNumber(cursor.getInt(offset + 9));
        entity.setSpeed(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * Called with the row id SQLite assigned; writing it back lets a saved entity be updated or
     * deleted by key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(RgbicSceneDetail entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RgbicSceneDetail entity) {
        // Null-safe for the entity itself, unlike hasKey, which dereferences it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(RgbicSceneDetail entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type can take a generated key and be
        // changed in place.
        return true;
    }
    
}
