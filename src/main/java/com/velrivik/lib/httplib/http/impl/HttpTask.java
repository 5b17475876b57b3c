package com.velrivik.lib.httplib.http.impl;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

/**
 * A request that HttpRequestManager has sent.
 */
public class HttpTask implements IHttpBaseTask {
}
