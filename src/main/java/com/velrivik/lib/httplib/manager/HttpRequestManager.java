package com.velrivik.lib.httplib.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.httplib.httputils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests on the OkHttp client of HttpClient and hands each answer to its
 * HttpCallback on the main thread (or on OkHttp's thread when mainThread is false).
 * <p>
 * When the Java system property {@code cloud.url} is set (e.g. http://127.0.0.1:8080), every
 * request keeps its path and query and goes to that scheme, host and port instead.
 */
public class HttpRequestManager {
    /** No network is connected; nothing was sent. */
    public static final int ERROR_NO_NETWORK = 259;
    /** The request failed with an exception; the message is the exception's text. */
    public static final int ERROR_EXCEPTION = 264;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.get("application/octet-stream");

    private static HttpRequestManager sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static synchronized HttpRequestManager instance() {
        if (sInstance == null) {
            sInstance = new HttpRequestManager();
        }
        return sInstance;
    }

    /**
     * With a context, requests made while no network is connected fail at once with 259.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public HttpTask doGet(Map<String, String> headers, String url, Map<String, Object> queryParams,
                          boolean mainThread, HttpCallback callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(redirect(url)).newBuilder();
        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return send(headers, new Request.Builder().url(urlBuilder.build()).get(), mainThread, callback);
    }

    public HttpTask doJsonPost(Map<String, String> headers, String url, String json,
                               boolean mainThread, HttpCallback callback) {
        Request.Builder request = new Request.Builder().url(redirect(url)).post(RequestBody.create(json, JSON));
        return send(headers, request, mainThread, callback);
    }

    /**
     * A File value goes as a file part, a collection as one part per element under the same name,
     * anything else as a text part.
     */
    public HttpTask doMultipartPost(Map<String, String> headers, String url, Map<String, Object> params,
                                    HttpCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof Collection) {
                for (Object value : (Collection<?>) entry.getValue()) {
                    addPart(body, entry.getKey(), value);
                }
            } else {
                addPart(body, entry.getKey(), entry.getValue());
            }
        }
        return send(headers, new Request.Builder().url(redirect(url)).post(body.build()), true, callback);
    }

    private static void addPart(MultipartBody.Builder body, String name, Object value) {
        if (value instanceof File) {
            File file = (File) value;
            body.addFormDataPart(name, file.getName(), RequestBody.create(file, FILE));
        } else {
            body.addFormDataPart(name, String.valueOf(value));
        }
    }

    private HttpTask send(Map<String, String> headers, Request.Builder request, final boolean mainThread,
                          final HttpCallback callback) {
        final HttpTask task = new HttpTask();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (context != null && !HttpUtils.isNetworkAvailable(context)) {
            deliver(mainThread, () -> callback.onFailure(task, ERROR_NO_NETWORK, "no network"));
            return task;
        }
        HttpClient.instance().getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(mainThread, () -> callback.onFailure(task, ERROR_EXCEPTION, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(mainThread, () -> callback.onFormatData(task, body));
                    } else {
                        deliver(mainThread, () -> callback.onFailure(task, response.code(), response.message()));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
        return task;
    }

    private void deliver(boolean mainThread, Runnable runnable) {
        if (mainThread) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The url with the scheme, host and port of the cloud.url property, when that is set.
     */
    private static String redirect(String url) {
        String cloudUrl = System.getProperty("cloud.url");
        if (TextUtils.isEmpty(cloudUrl)) {
            return url;
        }
        HttpUrl target = HttpUrl.get(cloudUrl);
        return HttpUrl.get(url).newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }
}
