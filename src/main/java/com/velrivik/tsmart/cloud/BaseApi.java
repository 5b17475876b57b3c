/*
 * Builds the JSON, GET and multipart requests that the cloud API classes send, hands each to the
 * shared HttpRequestManager and returns its HttpTask. Short overloads fill in defaults and then
 * delegate to the full ones. The defaults are an empty map for null data and, in the
 * three-argument POST forms, an Authorization header holding the token of the user returned by
 * TSmartApi.TSmartUser(). Only the full overloads set Content-Type, Accept-Language and
 * App-Project-Id, so every request carries these three headers whichever entry point it came
 * through.
 */
package com.velrivik.tsmart.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供GET和POST请求方法
 */
public abstract class BaseApi {

    /**
     * One Gson per instance, used only to turn JSON POST bodies into strings; with its default
     * settings, map entries whose value is null are left out of the JSON.
     */
    protected Gson mGson = new Gson();

    @NonNull
    public HttpTask doGet(@NonNull String strUrl, @Nullable Map<String, Object> queryParams, @NonNull HttpCallback callback) {
        // Passes no header map, and doGetWithHead adds no token, so a GET never carries an
        // Authorization header.
        return doGetWithHead(strUrl, null, queryParams, callback);
    }

    /**
     * The three common headers are written into the caller's map when one is given, replacing any
     * values it already held under those keys.
     */
    @NonNull
    public HttpTask doGetWithHead(@NonNull String strUrl,
                                  @Nullable Map<String, String> httpHeader,
                                  @Nullable Map<String, Object> queryParams,
                                  @NonNull HttpCallback callback) {
        if (null == queryParams) {
            queryParams = new HashMap<>(0);
        }
        if (null == httpHeader) {
            httpHeader = new HashMap<>(0);
        }
        httpHeader.put("Content-Type", "application/json");
        httpHeader.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        httpHeader.put("App-Project-Id", TSmartEnvironment.getProjectId());
        return HttpRequestManager.instance().doGet(httpHeader, strUrl, queryParams, true, callback);
    }

    /**
     * Passes a null header map straight to the four-argument generic overload, with queryParams as
     * the body, so unlike doJsonPostWithObject this sends no Authorization header.
     */
    @NonNull
    public HttpTask doJsonPost(@NonNull String strUrl, @Nullable Map<String, Object> queryParams, @NonNull HttpCallback callback) {
        queryParams = queryParams != null ? queryParams : new HashMap<>(0);

        return doJsonPostWithObject(strUrl, null, queryParams, callback);
    }

    /**
     * Java picks this overload over the Object one whenever the argument's static type is
     * Map<String, Object>. A null map goes out as the empty JSON object "{}".
     */
    @NonNull
    public HttpTask doJsonPostWithObject(@NonNull String strUrl,
                                         @Nullable Map<String, Object> dataMap,
                                         @NonNull HttpCallback callback) {
        dataMap = dataMap != null ? dataMap : new HashMap<>(0);
        Map<String, String> header = new HashMap<>(0);
        // The token is attached only when TSmartUser() returns a user; otherwise the request goes
        // out without Authorization.
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }

        return doJsonPostWithObject(strUrl, header, dataMap, callback);
    }

    /**
     * Takes any body object, for example an entity class that Gson serialises by its fields; null
     * becomes an empty map and so "{}".
     */
    @NonNull
    public HttpTask doJsonPostWithObject(@NonNull String strUrl,
                                         @Nullable Object queryParams,
                                         @NonNull HttpCallback callback) {
        queryParams = queryParams != null ? queryParams : new HashMap<>(0);
        Map<String, String> header = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }

        return doJsonPostWithObject(strUrl, header, queryParams, callback);
    }

    @NonNull
    public <T> HttpTask doJsonPostWithObject(@NonNull String strUrl,
                                             @Nullable Map<String, String> httpHeader,
                                             @NonNull T requestBody,
                                             @NonNull HttpCallback callback) {

        if (null == httpHeader) {
            httpHeader = new HashMap<>(0);
        }
        // These puts run after the caller's headers are already in the map, so they override a
        // caller-supplied Content-Type, Accept-Language or App-Project-Id.
        httpHeader.put("Content-Type", "application/json");
        httpHeader.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        httpHeader.put("App-Project-Id", TSmartEnvironment.getProjectId());
        return HttpRequestManager.instance().doJsonPost(httpHeader,
                strUrl,
                mGson.toJson(requestBody),
                true,
                callback);
    }

    @NonNull
    public HttpTask doMultipartPostWithObject(@NonNull String strUrl, @Nullable Map<String, Object> dataMap, @NonNull HttpCallback callback) {
        dataMap = dataMap != null ? dataMap : new HashMap<>(0);
        Map<String, String> header = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null) {
            header.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        }

        return doMultipartPostWithObject(strUrl, header, dataMap, callback);
    }

    @NonNull
    public HttpTask doMultipartPostWithObject(@NonNull String strUrl,
                                              @Nullable Map<String, String> httpHeader,
                                              @NonNull Map<String, Object> requestBody,
                                              @NonNull HttpCallback callback) {
        if (null == httpHeader) {
            httpHeader = new HashMap<>(0);
        }

        // Content-Type is fixed to multipart/form-data, and the body map is passed to the request
        // manager as it is, not through Gson.
        httpHeader.put("Content-Type", "multipart/form-data");
        httpHeader.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        httpHeader.put("App-Project-Id", TSmartEnvironment.getProjectId());
        return HttpRequestManager.instance().doMultipartPost(httpHeader,
                strUrl,
                requestBody,
                callback);
    }
}
