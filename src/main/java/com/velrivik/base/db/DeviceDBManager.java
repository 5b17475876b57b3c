/*
 * Keeps one greenDAO SQLite database named vont_db behind a lazily created singleton. It offers
 * save and load calls for music mode settings and for groups of scene detail rows keyed by
 * effectDetailId. Every call opens the database through the shared DevOpenHelper, wraps it in a
 * new DaoMaster and DaoSession, and works through the matching DAO, so no entity cache carries
 * over from one call to the next. init should come first, since it stores the Context the helper
 * is built from.
 */
package com.velrivik.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velrivik.base.db.entity.DaoMaster;
import com.velrivik.base.db.entity.DaoSession;
import com.velrivik.base.db.entity.MusicModeConfig;
import com.velrivik.base.db.entity.MusicModeConfigDao;
import com.velrivik.base.db.entity.RgbicSceneDetail;
import com.velrivik.base.db.entity.RgbicSceneDetailDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class DeviceDBManager {

    private static final String dbName = "vont_db";
    private Context context;
    private static DeviceDBManager mInstance;
    private DaoMaster.DevOpenHelper openHelper;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static DeviceDBManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceDBManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceDBManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * Both getters rebuild the helper from the stored context if it is still null, so they rely on
     * init having stored one.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * Saves by primary key: a config with a null id becomes a new row and gets its generated id
     * written back, while one with an existing id replaces that row.
     */
    public void updateMusicModeConfig(MusicModeConfig config) {
        DaoMaster master = new DaoMaster(getWritableDatabase());
        DaoSession session = master.newSession();
        MusicModeConfigDao dao = session.getMusicModeConfigDao();
        dao.insertOrReplace(config);
    }

    public List<MusicModeConfig> getAllMusicModeConfig() {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession session = master.newSession();
        MusicModeConfigDao dao = session.getMusicModeConfigDao();
        return dao.loadAll();
    }

    /**
     * Returns null when no row has this mode and throws when more than one does; the table puts no
     * unique constraint on MODE.
     */
    public MusicModeConfig getMusicModeConfig(int mode) {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession session = master.newSession();
        MusicModeConfigDao dao = session.getMusicModeConfigDao();
        QueryBuilder<MusicModeConfig> queryBuilder = dao.queryBuilder();
        queryBuilder.where(MusicModeConfigDao.Properties.Mode.eq(mode));
        return queryBuilder.unique();
    }

    /**
     * Replaces the whole group for one effectDetailId: the delete runs first, then all new rows
     * are inserted in one transaction. With three stored rows for an id and a list of two, two
     * rows remain; an empty list just empties the group.
     */
    public void updateSceneDetail(String effectDetailId, List<RgbicSceneDetail> list) {
        DaoMaster master = new DaoMaster(getWritableDatabase());
        DaoSession session = master.newSession();
        RgbicSceneDetailDao dao = session.getRgbicSceneDetailDao();
        QueryBuilder<RgbicSceneDetail> delete = session.getRgbicSceneDetailDao().queryBuilder();
        delete.where(RgbicSceneDetailDao.Properties.EffectDetailId.eq(effectDetailId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertInTx(list);
    }

    public List<RgbicSceneDetail> getSceneDetail(String effectDetailId) {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession session = master.newSession();
        RgbicSceneDetailDao dao = session.getRgbicSceneDetailDao();
        QueryBuilder<RgbicSceneDetail> queryBuilder = dao.queryBuilder();

        return queryBuilder.where(RgbicSceneDetailDao.Properties.EffectDetailId.eq(effectDetailId)).list();
    }
}
