package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.interfaces.ITBUser;

/**
 * The signed-in user as the cloud's sign-in answers give it: ids, the access token (sent as the
 * Authorization header), the token that renews it, when it expires (ms since 1970, 0 unknown),
 * and the profile (appUserInfo, null while nobody is signed in).
 */
public class TBUser implements ITBUser {
    private String userId;
    private String userName;
    private String email;
    private String token;
    private String refreshToken;
    private long tokenExpireTime;
    private AppUserInfo appUserInfo;

    public static class AppUserInfo {
        private String headImgUrl;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(long tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    @Override
    public AppUserInfo getAppUserInfo() {
        return appUserInfo;
    }
}
