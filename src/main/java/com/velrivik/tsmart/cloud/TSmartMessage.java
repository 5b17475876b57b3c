/*
 * Posts message listing, read-state, deletion and notification-switch requests as JSON through
 * BaseApi's three-argument doJsonPostWithObject, so each carries the user's token when one is
 * present. System messages, family messages and the switch settings go to the user URL, while
 * device messages go to the device URL. List calls take a page number and size and report through
 * HttpPageDataCallback; the others use HttpFormatCallback.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TSmartMessage extends BaseApi implements ITSmartMessage {

    /**
     * pageNumber and pageSize are sent exactly as given; no range check is made here.
     */
    @Override
    public HttpTask systemMessageList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("pageNumber", pageNumber);
        paramsMap.put("pageSize", pageSize);
        String url = TSmartEnvironment.getUserURL() + "/systemMessage/list";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Gson writes the String[] as a JSON array. The family and device delete calls, by contrast,
     * send ids as a single string.
     */
    @Override
    public HttpTask systemMessageDelete(String[] ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("ids", ids);
        String url = TSmartEnvironment.getUserURL() + "/systemMessage/delete";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Deprecated
    @Override
    public HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", id);
        String url = TSmartEnvironment.getUserURL() + "/systemMessage/detail";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask systemMessageUnReadList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("pageNumber", pageNumber);
        paramsMap.put("pageSize", pageSize);
        String url = TSmartEnvironment.getUserURL() + "/systemMessage/unRead/list";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback) {
        // No parameters, so the body is the empty JSON object "{}".
        Map<String, Object> paramsMap = new HashMap<>(0);
        String url = TSmartEnvironment.getUserURL() + "/systemMessage/allRead";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * isRead is an Integer, so null is accepted, and with BaseApi's default Gson a null isRead is
     * left out of the body entirely.
     */
    @Override
    public HttpTask familyMessageList(String familyId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("familyId", familyId);
        paramsMap.put("pageNumber", pageNumber);
        paramsMap.put("pageSize", pageSize);
        paramsMap.put("isRead", isRead);
        String url = TSmartEnvironment.getUserURL() + "/family/message/list";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("familyId", familyId);
        String url = TSmartEnvironment.getUserURL() + "/family/message/all/readed";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask familyMessageDelete(String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("ids", ids);
        String url = TSmartEnvironment.getUserURL() + "/family/message/delete";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Device read state goes to the device URL, not the user URL used by familyMessageAllReaded.
     */
    @Override
    public HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("deviceId", deviceId);
        String url = TSmartEnvironment.getDeviceURL() + "/device/message/all/readed";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask deviceMessageDelete(String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("ids", ids);
        String url = TSmartEnvironment.getDeviceURL()  + "/device/message/delete";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask deviceMessageList(String deviceId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("pageNumber", pageNumber);
        paramsMap.put("pageSize", pageSize);
        paramsMap.put("isRead", isRead);
        String url = TSmartEnvironment.getDeviceURL() + "/device/message/list";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Unlike deviceMessageList, no deviceId is sent, and the request goes to the path ending in
     * "/2.2.1".
     */
    @Override
    public HttpTask deviceMessageList221(int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("pageNumber", pageNumber);
        paramsMap.put("pageSize", pageSize);
        paramsMap.put("isRead", isRead);
        String url = TSmartEnvironment.getDeviceURL() + "/device/message/list/2.2.1";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Posts to the user URL under the family message path; type and status are primitive ints and
     * are always sent.
     */
    @Override
    public HttpTask setMessageSwitch(int type, int status, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("type", type);
        paramsMap.put("status", status);
        String url = TSmartEnvironment.getUserURL() + "/family/message/switch/set";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Sends an empty body; the result is decoded as a map from String keys to Integer values.
     */
    @Override
    public HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        String url = TSmartEnvironment.getUserURL() + "/family/message/switch/get";
        return doJsonPostWithObject(url, paramsMap, callback);
    }
}
