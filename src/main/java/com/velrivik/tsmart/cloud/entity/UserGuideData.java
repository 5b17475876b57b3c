package com.velrivik.tsmart.cloud.entity;

/**
 * A help page of a product, by title and web address.
 */
public class UserGuideData {
    private String title;
    private String html5Url;

    public String getTitle() {
        return title;
    }

    public String getHtml5Url() {
        return html5Url;
    }
}
