/*
 * Declares a family's group calls: a cached group list with lookup by id, and cloud calls. Each
 * cloud call returns the HttpTask of its request, and its answer goes to an HttpFormatCallback
 * typed for its body. groupCreateOrUpdate and groupDeviceControl each have a longer form. One adds
 * a mesh id and a mesh group address, and the other adds a meshSend value.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.GroupDeviceAddrListEntity;
import com.velrivik.tsmart.cloud.entity.TBGroup;
import java.util.List;
import java.util.Map;

/**
 * Device groups of a family: the cached group list and the group endpoints under the device URL.
 */
public interface ITSmartGroup {
    void release();

    List<TBGroup> getGroupList();

    TBGroup getGroupByGroupId(String groupId);

    HttpTask groupCreateOrUpdate(String groupId, String groupName, String familyId, List<String> deviceIds, String abstractId, HttpFormatCallback<JsonObject> callback);

    HttpTask groupCreateOrUpdate(String groupId, String groupName, String familyId, List<String> deviceIds, String abstractId,String meshId, String meshGroupAddr, HttpFormatCallback<JsonObject> callback);

    HttpTask groupList(String familyId, HttpFormatCallback<List<TBGroup>> callback);

    /**
     * onoff is a boxed Boolean, unlike the primitive values of the other calls.
     */
    HttpTask groupShortcutOnoff(String groupId, Boolean onoff, HttpFormatCallback<JsonObject> callback);

    HttpTask groupDetail(String groupId, HttpFormatCallback<TBGroup> callback);

    HttpTask groupDeviceControl(String groupId, Map<String, Object> attributes, HttpFormatCallback<JsonObject> callback);

    HttpTask groupDeviceControl(String groupId, Map<String, Object> attributes,int meshSend, HttpFormatCallback<JsonObject> callback);

    HttpTask groupDissolve(String groupId, HttpFormatCallback<JsonObject> callback);

    HttpTask groupNameEdit(String groupId, String groupName, HttpFormatCallback<JsonObject> callback);

    /**
     * Asks for a group address within the given mesh; the answer body is a String.
     */
    HttpTask getGroupAddress(String meshId, HttpFormatCallback<String> callback);

    /**
     * Takes a list of device ids and answers with a list of GroupDeviceAddrListEntity.
     */
    HttpTask getGroupDeviceAddrList(List<String> deviceId,HttpFormatCallback<List<GroupDeviceAddrListEntity>> callback);
}
