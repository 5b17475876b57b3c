package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.cloud.entity.TBUser;

/**
 * The signed-in user (TBUser).
 */
public interface ITBUser {
    String getUserId();

    String getUserName();

    String getEmail();

    /**
     * The profile; null while nobody is signed in.
     */
    TBUser.AppUserInfo getAppUserInfo();
}
