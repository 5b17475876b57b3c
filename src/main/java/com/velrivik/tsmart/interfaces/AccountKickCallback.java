package com.velrivik.tsmart.interfaces;

/**
 * Told when the account is signed out by the cloud: code 200302 when it signed in elsewhere,
 * another code (e.g. 200303) when the session expired.
 */
public interface AccountKickCallback {
    void onAccountKick(int code, String message);
}
