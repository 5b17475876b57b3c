/*
 * Wraps the cloud group endpoints and keeps an in-memory cache of the family's groups. Every
 * request is a JSON map posted through BaseApi's three-argument doJsonPostWithObject, so it
 * carries the user's token when one is present. Only a successful groupList fills the cache, and
 * it replaces the contents entirely. groupDetail later patches entries already cached, and release
 * empties the cache. getGroupList and getGroupByGroupId return nothing until groupList has
 * succeeded.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.GroupDeviceAddrListEntity;
import com.velrivik.tsmart.cloud.entity.TBGroup;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartGroup;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TSmartGroup extends BaseApi implements ITSmartGroup {

    /**
     * Keyed by group id, in the order the server listed the groups. If one list holds the same id
     * twice, the entry keeps its first position but holds the later group object.
     */
    private Map<String, TBGroup> mGroups = new LinkedHashMap<>();

    @Override
    public void release() {
        mGroups.clear();
    }

    @NonNull
    @Override
    public List<TBGroup> getGroupList() {
        // Returns a fresh list on each call, so callers may change it without touching the cache.
        // The TBGroup objects inside are the cached ones, so edits to them are seen here too.
        return new ArrayList<>(mGroups.values());
    }

    @Nullable
    @Override
    public TBGroup getGroupByGroupId(String groupId) {
        // Returns null for a null or empty id without scanning. Otherwise it walks the cached
        // values and returns the first whose getId() equals groupId.
        if (!TextUtils.isEmpty(groupId)) {
            for (TBGroup group : mGroups.values()) {
                if (groupId.equals(group.getId())) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public HttpTask groupCreateOrUpdate(String groupId, String groupName, String familyId, List<String> deviceIds, String abstractId, HttpFormatCallback<JsonObject> callback) {

        // All five keys are always put, but BaseApi's default Gson drops null values, so a null
        // groupId sends no "id" key at all.
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("groupName", groupName);
        paramsMap.put("familyId", familyId);
        paramsMap.put("deviceIds", deviceIds);
        paramsMap.put("abstractId", abstractId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/createOrUpdate";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Sends the same fields as the five-field overload, plus meshId and meshGroupAddr, to the same
     * createOrUpdate path.
     */
    @Override
    public HttpTask groupCreateOrUpdate(String groupId, String groupName, String familyId, List<String> deviceIds, String abstractId,String meshId, String meshGroupAddr, HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("groupName", groupName);
        paramsMap.put("familyId", familyId);
        paramsMap.put("deviceIds", deviceIds);
        paramsMap.put("abstractId", abstractId);
        paramsMap.put("meshId", meshId);
        paramsMap.put("meshGroupAddr", meshGroupAddr);
        String url = TSmartEnvironment.getDeviceURL() + "/group/createOrUpdate";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask groupList(String familyId, HttpFormatCallback<List<TBGroup>> callback) {

        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("familyId", familyId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/list";
        // Wraps the caller's callback so the cache is refreshed before the caller hears the
        // result. Failures pass straight through and leave the cache as it was.
        return doJsonPostWithObject(url, paramsMap,
                new HttpFormatCallback<List<TBGroup>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int httpCode, String message) {
                        callback.onFailure(task, httpCode, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, List<TBGroup> result) {

                        // Clearing before refilling drops groups the server no longer returns. For
                        // example, a cache holding A and B, followed by a list of B and C, ends up
                        // holding B and C.
                        mGroups.clear();
                        for (TBGroup group : result) {
                            mGroups.put(group.getId(), group);
                        }
                        callback.onSuccess(task, result);
                    }
                });
    }

    @Override
    public HttpTask groupShortcutOnoff(String groupId, Boolean onoff, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("onoff", onoff);
        String url = TSmartEnvironment.getDeviceURL() + "/group/shortcut/onoff";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask groupDetail(String groupId, HttpFormatCallback<TBGroup> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/detail";
        return doJsonPostWithObject(url, paramsMap,
                new HttpFormatCallback<TBGroup>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int httpCode, String message) {
                        callback.onFailure(task, httpCode, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, TBGroup result) {
                        // Copies only a non-null name, abstractId and abstractCategoriesMap onto
                        // the cached group whose key equals the result's id. Other cached fields
                        // stay as they were, and a group not yet cached is not added.
                        for (Map.Entry<String, TBGroup> entry : mGroups.entrySet()) {
                            if (entry.getKey().equals(result.getId())) {
                                if (result.getGroupName() != null) {
                                    entry.getValue().setGroupName(result.getGroupName());
                                }
                                if (result.getAbstractId() != null) {
                                    entry.getValue().setAbstractId(result.getAbstractId());
                                }
                                if (result.getAbstractCategoriesMap() != null) {
                                    entry.getValue().setAbstractCategoriesMap(result.getAbstractCategoriesMap());
                                }
                                break;
                            }
                        }
                        // The caller receives the server's TBGroup, not the cached object that was
                        // just updated.
                        callback.onSuccess(task, result);
                    }
                });
    }

    @Override
    public HttpTask groupDeviceControl(String groupId, Map<String, Object> attributes, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("attributes", attributes);
        String url = TSmartEnvironment.getDeviceURL() + "/group/device/control";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * meshSend is a primitive int, so unlike the reference values it is always present in the
     * body, even when zero.
     */
    @Override
    public HttpTask groupDeviceControl(String groupId, Map<String, Object> attributes,int meshSend, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("attributes", attributes);
        paramsMap.put("meshSend", meshSend);
        String url = TSmartEnvironment.getDeviceURL() + "/group/device/control";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask groupDissolve(String groupId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/dissolve";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask groupNameEdit(String groupId, String groupName, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("id", groupId);
        paramsMap.put("groupName", groupName);
        String url = TSmartEnvironment.getDeviceURL() + "/group/name/edit";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    /**
     * Uses the same device base URL as the other group calls, under /group/mesh, with the callback
     * typed to a String result.
     */
    @Override
    public HttpTask getGroupAddress(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("meshId", meshId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/mesh/getAddress";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask getGroupDeviceAddrList(List<String> deviceId,HttpFormatCallback<List<GroupDeviceAddrListEntity>> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("deviceId", deviceId);
        String url = TSmartEnvironment.getDeviceURL() + "/group/mesh/getDeviceAddrList";
        return doJsonPostWithObject(url, paramsMap, callback);
    }
}
