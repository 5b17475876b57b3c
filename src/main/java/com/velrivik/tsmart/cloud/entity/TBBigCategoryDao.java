/*
 * Maps TBBigCategory entities to the TBBIG_CATEGORY SQLite table through greenDAO's AbstractDao,
 * keyed by a string id. The Properties order (id, name, product categories) is what bindValues,
 * readKey and readEntity rely on: cursor offsets 0 to 2 and bind positions 1 to 3. The product
 * category list is stored in one TEXT column. A converter turns the list into a string on write
 * and back into a list on read. Keys always come from the entity's own id and never from the
 * SQLite row id.
 */
package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TBBigCategoryDao extends AbstractDao<TBBigCategory, String> {

    /**
     * Matches the quoted table name written out literally in createTable and dropTable, so a
     * rename has to touch all three.
     */
    public static final String TABLENAME = "TBBIG_CATEGORY";

    public TBBigCategoryDao(DaoConfig config) {
        super(config);
    }

    public TBBigCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity TBBigCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 lines up with cursor offset 0 and bind index 1, and the true flag marks this
         * column as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CategorName = new Property(1, String.class, "categorName", false, "CATEGOR_NAME");
        public final static Property ProductCategories = new Property(2, String.class, "productCategories", false, "PRODUCT_CATEGORIES");
    }

    /**
     * One converter instance per DAO is shared by both bindValues overloads and both readEntity
     * overloads.
     */
    private final TBBigCategory.TBBigCategoryConverter productCategoriesConverter = new TBBigCategory.TBBigCategoryConverter();

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, schema creation can run against a database that already has the
        // table without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBBIG_CATEGORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CATEGOR_NAME\" TEXT," + // 1: categorName
                "\"PRODUCT_CATEGORIES\" TEXT);"); // 2: productCategories
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBBIG_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBBigCategory entity) {
        // Statements are reused, and a null field skips its bind, so without clearing first a
        // value left from the previous entity would stay in that slot.
        stmt.clearBindings();

        final String id = entity.getId();
        // A null id leaves slot 1 unbound, and the NOT NULL primary key column then rejects the
        // row.
        if (id != null) {
            stmt.bindString(1, id);
        }

        final String categorName = entity.getCategorName();
        if (categorName != null) {
            stmt.bindString(2, categorName);
        }

        final List<TBProductCategory> productCategories = entity.getProductCategories();
        if (productCategories != null) {
            // A null list leaves the column NULL, and readEntity maps NULL straight back to null
            // without calling the converter.
            stmt.bindString(3, productCategoriesConverter.convertToDatabaseValue(productCategories));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBBigCategory entity) {
        stmt.clearBindings();

        final String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        final String categorName = entity.getCategorName();
        if (categorName != null) {
            stmt.bindString(2, categorName);
        }

        final List<TBProductCategory> productCategories = entity.getProductCategories();
        if (productCategories != null) {
            stmt.bindString(3, productCategoriesConverter.convertToDatabaseValue(productCategories));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is nonzero when this entity's columns start partway through a wider cursor
        // row, so every read adds it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TBBigCategory readEntity(Cursor cursor, int offset) {
        final TBBigCategory entity = new TBBigCategory( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categorName
                cursor.isNull(offset + 2) ? null : productCategoriesConverter.convertToEntityProperty(cursor.getString(offset + 2)) // productCategories
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TBBigCategory entity, int offset) {
        // Fills an existing instance in place, using the same offsets and null handling as the
        // constructing overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategorName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductCategories(cursor.isNull(offset + 2) ? null : productCategoriesConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(TBBigCategory entity, long rowId) {
        // rowId is ignored because the key is the string id the entity already carries.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(TBBigCategory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBBigCategory entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
