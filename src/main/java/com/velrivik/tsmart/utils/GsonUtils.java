package com.velrivik.tsmart.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrivik.tsmart.GsonTypeAdapter;

/**
 * The Gson of the cloud SDK: answers, caches and data points.
 */
public class GsonUtils {

    /**
     * Data points read with whole numbers as Long (GsonTypeAdapter), and only the app's own fields:
     * those a class inherits from the platform, such as the observers of java.util.Observable
     * that TBDevice extends, are left out.
     */
    public static Gson builder() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        String owner = f.getDeclaringClass().getName();
                        return owner.startsWith("java.") || owner.startsWith("android.");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }
}
