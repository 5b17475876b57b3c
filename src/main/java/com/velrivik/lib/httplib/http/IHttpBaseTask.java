package com.velrivik.lib.httplib.http;

/**
 * A request that has been sent, as its callbacks see it.
 */
public interface IHttpBaseTask {
}
