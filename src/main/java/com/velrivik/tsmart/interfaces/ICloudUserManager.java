package com.velrivik.tsmart.interfaces;

/**
 * The signed-in user, as the rest of the cloud SDK and AppMqtt see it.
 */
public interface ICloudUserManager {
    /**
     * Never null: while nobody is signed in, a user without ids, token or profile.
     */
    ITBUser loginUser();

    /**
     * The access token, "" while nobody is signed in.
     */
    String getToken();

    /**
     * Whether there is no token or it has expired.
     */
    boolean isTokenInvalid();

    /**
     * Renews the token with the refresh token (ITSmartUser.refreshToken).
     */
    void needCheckHttpToken();

    void setCloudMqtt(ICloudMqttManager cloudMqtt);

    /**
     * The cloud signed the account out (code 200302: it signed in elsewhere; 200303: the session
     * expired). While a user is signed in, clears the sign-in and tells the AccountKickCallback.
     */
    void accountKick(int code, String message);
}
