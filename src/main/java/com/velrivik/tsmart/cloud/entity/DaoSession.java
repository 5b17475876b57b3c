/*
 * Binds the two cache DAOs to one database. The constructor copies each DAO's config from the
 * caller's map and gives the copy an identity scope of the requested type. It then builds the DAO
 * and registers it under its entity class, so the base session's generic calls can find it.
 */
package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session of the cloud cache (DaoManager): product categories and device lists.
 */
public class DaoSession extends AbstractDaoSession {

    private final TBBigCategoryDao tBBigCategoryDao;
    private final DeviceListCacheDao deviceListCacheDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold a config for both DAO classes; if one is missing, get returns null and
        // this line throws.
        DaoConfig tBBigCategoryDaoConfig = daoConfigMap.get(TBBigCategoryDao.class).clone();
        tBBigCategoryDaoConfig.initIdentityScope(type);
        DaoConfig deviceListCacheDaoConfig = daoConfigMap.get(DeviceListCacheDao.class).clone();
        deviceListCacheDaoConfig.initIdentityScope(type);

        tBBigCategoryDao = new TBBigCategoryDao(tBBigCategoryDaoConfig, this);
        deviceListCacheDao = new DeviceListCacheDao(deviceListCacheDaoConfig, this);

        // Registration is keyed by entity class, e.g. TBBigCategory, not by DAO class.
        registerDao(TBBigCategory.class, tBBigCategoryDao);
        registerDao(DeviceListCache.class, deviceListCacheDao);
    }

    public TBBigCategoryDao getTBBigCategoryDao() {
        return tBBigCategoryDao;
    }

    public DeviceListCacheDao getDeviceListCacheDao() {
        return deviceListCacheDao;
    }
}
