package com.velrivik.tsmart.cloud.entity;

/**
 * A protocol page, e.g. the user agreement or the privacy policy, by title and web address.
 */
public class ProtocolDetailEntity {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
