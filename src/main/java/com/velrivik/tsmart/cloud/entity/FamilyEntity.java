package com.velrivik.tsmart.cloud.entity;

/**
 * A family (home) of the user; the app works in the first one.
 */
public class FamilyEntity {
    private String id;

    public String getId() {
        return id;
    }
}
