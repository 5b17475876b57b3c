/*
 * Declares the message centre calls: listing, marking read and deleting system, family and device
 * messages, plus reading and setting the message switches. List calls answer through
 * HttpPageDataCallback, which hands over the page count and a list of MessageEntity; pageNumber
 * and pageSize pick the page. The other calls use HttpFormatCallback.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import java.util.Map;

/**
 * Message centre endpoints: system, family and device messages and the message switches.
 */
public interface ITSmartMessage {
    HttpTask systemMessageList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback);

    /**
     * This takes its ids as an array, while familyMessageDelete and deviceMessageDelete take
     * theirs as one String.
     */
    HttpTask systemMessageDelete(String[] ids, HttpFormatCallback<JsonObject> callback);

    HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback);

    HttpTask systemMessageUnReadList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback);

    HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback);

    /**
     * isRead is a boxed Integer, as it is on both device list calls.
     */
    HttpTask familyMessageList(String familyId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback);

    HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback);

    HttpTask familyMessageDelete(String ids, HttpFormatCallback<JsonObject> callback);

    HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback);

    HttpTask deviceMessageDelete(String ids, HttpFormatCallback<JsonObject> callback);

    HttpTask deviceMessageList(String deviceId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback);

    /**
     * Unlike deviceMessageList, this takes no device id.
     */
    HttpTask deviceMessageList221(int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback);

    HttpTask setMessageSwitch(int type, int status, HttpFormatCallback<JsonObject> callback);

    /**
     * The switches come back as a map from String keys to Integer values.
     */
    HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback);
}
