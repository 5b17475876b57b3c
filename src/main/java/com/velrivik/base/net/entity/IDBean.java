package com.velrivik.base.net.entity;

/**
 * The id the cloud gives a record it has just saved.
 */
public class IDBean {
    private String id;

    public String getId() {
        return id;
    }
}
