/*
 * Sets up the greenDAO schema for two tables. The static createAllTables and dropAllTables run
 * each DAO's table statements, and the constructors register both DAO classes at schema version 1.
 * newSession builds a DaoSession that shares the master's database and DAO configs. The nested
 * helpers tie this to Android's open and upgrade cycle.
 */
package com.velrivik.base.db.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the device database (schema version 1): creates the MusicModeConfig and
 * RgbicSceneDetail tables and opens sessions on them, in the form greenDAO generates.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and OpenHelper; raising it sends an existing database through
     * onUpgrade, which in DevOpenHelper wipes both tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists false, creating a table that already exists fails, so onCreate passes false
     * only because it runs on a fresh database.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MusicModeConfigDao.createTable(db, ifNotExists);
        RgbicSceneDetailDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MusicModeConfigDao.dropTable(db, ifExists);
        RgbicSceneDetailDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Sessions build their DAOs from daoConfigMap, so a DAO that is not registered here is
        // missing from every session.
        registerDaoClass(MusicModeConfigDao.class);
        registerDaoClass(RgbicSceneDetailDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session scope, a row loaded twice in one session comes back as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** On a schema upgrade drops all tables and creates them anew (the data is a local cache). */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, a table absent from the old schema is skipped rather than
            // failing; all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
