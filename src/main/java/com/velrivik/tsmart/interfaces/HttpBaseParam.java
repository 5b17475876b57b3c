/*
 * Requests share one spelling of each key through these constants. The strings are sent exactly as
 * written, so changing a value changes what the cloud receives.
 */
package com.velrivik.tsmart.interfaces;

/**
 * Header and body keys of the cloud's requests.
 */
public class HttpBaseParam {
    /**
     * The header name under which TBUser's access token is sent.
     */
    public static final String PARAM_AUTHORIZATION = "Authorization";
    public static final String PARAM_COMPANY_ID = "companyId";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_DEVICE_NAME = "deviceName";
    public static final String PARAM_DEVICE_UID = "deviceUid";
    public static final String PARAM_FAMILY_ID = "familyId";
    public static final String PARAM_PAGE_NUMBER = "pageNumber";
    public static final String PARAM_PAGE_SIZE = "pageSize";
    public static final String PARAM_PRODUCT_ID = "productId";
    public static final String PARAM_RECORD_ID = "recordId";
    public static final String PARAM_TYPE = "type";
}
