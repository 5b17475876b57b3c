/*
 * Builds and holds one DAO per table for a single session, each from its own copy of the master's
 * DaoConfig, and registers both with the base session by entity class.
 */
package com.velrivik.base.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig musicModeConfigDaoConfig;
    private final DaoConfig rgbicSceneDetailDaoConfig;

    private final MusicModeConfigDao musicModeConfigDao;
    private final RgbicSceneDetailDao rgbicSceneDetailDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope, the cache of loaded entities, apart from
        // other sessions; type picks what kind of scope is made.
        musicModeConfigDaoConfig = daoConfigMap.get(MusicModeConfigDao.class).clone();
        musicModeConfigDaoConfig.initIdentityScope(type);

        rgbicSceneDetailDaoConfig = daoConfigMap.get(RgbicSceneDetailDao.class).clone();
        rgbicSceneDetailDaoConfig.initIdentityScope(type);

        musicModeConfigDao = new MusicModeConfigDao(musicModeConfigDaoConfig, this);
        rgbicSceneDetailDao = new RgbicSceneDetailDao(rgbicSceneDetailDaoConfig, this);

        registerDao(MusicModeConfig.class, musicModeConfigDao);
        registerDao(RgbicSceneDetail.class, rgbicSceneDetailDao);
    }
    
    /**
     * Empties this session's two entity caches; database rows are untouched.
     */
    public void clear() {
        musicModeConfigDaoConfig.clearIdentityScope();
        rgbicSceneDetailDaoConfig.clearIdentityScope();
    }

    public MusicModeConfigDao getMusicModeConfigDao() {
        return musicModeConfigDao;
    }

    public RgbicSceneDetailDao getRgbicSceneDetailDao() {
        return rgbicSceneDetailDao;
    }

}
