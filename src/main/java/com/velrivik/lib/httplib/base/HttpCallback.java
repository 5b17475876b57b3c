package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

/**
 * Answer of one request, on the main thread. onFormatData gets the body of a 2xx answer as text;
 * onFailure gets a code from HttpRequestManager (259 no network, 264 an exception such as
 * java.net.SocketTimeoutException) or the HTTP status of any other answer.
 */
public interface HttpCallback {
    void onFailure(IHttpBaseTask task, int code, String message);

    void onFormatData(IHttpBaseTask task, String result);
}
