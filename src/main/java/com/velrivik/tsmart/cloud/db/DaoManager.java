/*
 * Keeps one process-wide greenDAO session over a SQLite file with two cache tables. init is
 * synchronized and does its work only on the first call: it opens the file, builds a config per
 * DAO and wraps them in a DaoSession. Later calls return at once. getDaoSession returns null until
 * init has run.
 */
package com.velrivik.tsmart.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.TBBigCategoryDao;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The cloud SDK's cache database "tsmart_cloud.db" (product categories, device lists), opened by
 * TSmartApi.init.
 */
public class DaoManager {
    private static final DaoManager INSTANCE = new DaoManager();
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (daoSession != null) {
            return;
        }
        // Version 1 is passed, so onCreate runs only when the file does not exist yet. Passing
        // false to createTable issues a plain CREATE TABLE, which suits a fresh file.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "tsmart_cloud.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TBBigCategoryDao.createTable(new StandardDatabase(db), false);
                DeviceListCacheDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase is the step that opens or creates the file and triggers onCreate.
        Database db = new StandardDatabase(helper.getWritableDatabase());
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        configs.put(TBBigCategoryDao.class, new DaoConfig(db, TBBigCategoryDao.class));
        configs.put(DeviceListCacheDao.class, new DaoConfig(db, DeviceListCacheDao.class));
        // With the Session scope, rows loaded through this session are cached by key, so repeated
        // loads of one row return the same object.
        daoSession = new DaoSession(db, IdentityScopeType.Session, configs);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
