/*
 * Gives this installation a random UUID, made on first request and kept in a private preferences
 * file, through a lazily built process-wide singleton.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id of this installation, made once and kept in the app's preferences.
 */
public class PhoneUuidUtil {
    private static PhoneUuidUtil sInstance;
    private final SharedPreferences preferences;

    private PhoneUuidUtil(Context context) {
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("phone_uuid", Context.MODE_PRIVATE);
    }

    public static synchronized PhoneUuidUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneUuidUtil(context);
        }
        return sInstance;
    }

    public String getDeviceUuid() {
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk later, but a later read in this process already sees the
            // value.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
