/*
 * Keeps one OkHttpClient for the whole process. It is built on the first call to instance() with
 * fixed timeouts and the TLS setup of HttpUtils, and HttpRequestManager takes it from there for
 * every call.
 */
package com.velrivik.lib.httplib.http.impl;

import com.velrivik.lib.httplib.httputils.HttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app. Over HTTPS it only accepts hosts registered with
 * addVerifyHosts (HttpUtils.setSSLContext).
 */
public class HttpClient {
    private static HttpClient sInstance;
    private final OkHttpClient okHttpClient;

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        HttpUtils.setSSLContext(builder, null);
        okHttpClient = builder.build();
    }

    /**
     * This is synchronized so that two threads making the first call together can't build two
     * clients.
     */
    public static synchronized HttpClient instance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public void addVerifyHosts(String host) {
        HttpUtils.addVerifyHosts(host);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
