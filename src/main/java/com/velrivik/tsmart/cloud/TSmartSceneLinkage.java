/*
 * Implements the scene and linkage operations of ITSmartSceneLinkage as remote requests. Each
 * method builds a new map of request fields from its arguments. It joins
 * TSmartEnvironment.getDeviceURL() with a fixed /scene_linkage path and passes the URL, the map
 * and the caller's callback to the inherited doJsonPostWithObject, returning the HttpTask that
 * call gives back. The class keeps no fields, so calls share no state and need no particular
 * order. Ids for scenes, linkages, actions and conditions travel only as arguments, either single
 * strings or combined id strings.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.CustomSceneEntity;
import com.velrivik.tsmart.cloud.entity.DeviceSceneLinkageIdListEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionRec;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景联动模块
 */
public class TSmartSceneLinkage extends BaseApi implements ITSmartSceneLinkage {


    /**
     * Pages through a family's scenes. pageNumber and pageSize go into the body unchanged, with no
     * range check here, and results arrive through the page-data callback typed for SceneEntity.
     */
    @Override
    public HttpTask sceneList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<SceneEntity> callback) {
        // A new map per call, so no field from an earlier request can carry over. HashMap accepts
        // null values, so a null familyId is stored as a null entry rather than rejected here.
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("pageNumber", pageNumber);
        param.put("pageSize", pageSize);
        // The base URL is read from TSmartEnvironment on every call, so a change to it affects
        // each later request without rebuilding this object.
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/list", param, callback);
    }

    /**
     * Adds a scene whose actions are given as one actionIds string. It posts to the same scene/add
     * path as the mesh overload below; the two differ only in the fields they put into the body.
     */
    @Override
    public HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("sceneName", sceneName);
        param.put("pic", pic);
        param.put("isLink", isLink);
        // The actionIds string is passed as is; any joining of several ids into this one string is
        // left to the caller.
        param.put("actionIds", actionIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/add", param, callback);
    }

    /**
     * Mesh overload of addScene. Instead of actionIds it sends meshId, meshSceneId and the
     * SceneActionRec list, so the body carries action records rather than id references.
     */
    @Override
    public HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String meshId, String meshSceneId,
                             List<SceneActionRec> actionList, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("sceneName", sceneName);
        param.put("pic", pic);
        param.put("isLink", isLink);
        param.put("meshId", meshId);
        param.put("meshSceneId", meshSceneId);
        // The list goes under the key "action", not "actionList"; renaming this key changes the
        // field the scene/add endpoint receives.
        param.put("action", actionList);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/add", param, callback);
    }

    /**
     * Same fields as the string overload of addScene plus id, which names the scene to change;
     * posts to scene/edit.
     */
    @Override
    public HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("sceneName", sceneName);
        param.put("pic", pic);
        param.put("isLink", isLink);
        param.put("actionIds", actionIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/edit", param, callback);
    }

    /**
     * Mesh overload of editScene, matching the mesh addScene with id added; the list again uses
     * the key "action".
     */
    @Override
    public HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String meshId,
                              String meshSceneId, List<SceneActionRec> actionList, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("sceneName", sceneName);
        param.put("pic", pic);
        param.put("isLink", isLink);
        param.put("meshId", meshId);
        param.put("meshSceneId", meshSceneId);
        param.put("action", actionList);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/edit", param, callback);
    }

    /**
     * Deletes one scene, sending familyId together with the scene's id.
     */
    @Override
    public HttpTask deleteScene(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/delete", param, callback);
    }

    /**
     * Creates one scene action from a device, a command and a delay. Its callback is typed String,
     * unlike the JsonObject used by the edit and delete calls. delay is an Integer, so a null
     * delay is stored in the map as is.
     */
    @Override
    public HttpTask addSceneAction(String familyId, String deviceId, String command,Integer delay, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("deviceId", deviceId);
        param.put("command", command);
        param.put("delay", delay);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/add", param, callback);
    }

    /**
     * Edits a scene action addressed by id. deviceId is not sent, so this request carries only the
     * command and delay.
     */
    @Override
    public HttpTask editSceneAction(String familyId, String id, String command, Integer delay, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("command", command);
        param.put("delay", delay);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/edit", param, callback);
    }

    /**
     * Takes ids as one string rather than a list, so the caller must build whatever multi-id form
     * the endpoint expects.
     */
    @Override
    public HttpTask deleteSceneAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("ids", ids);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/delete", param, callback);
    }

    /**
     * Triggers a scene by id alone; unlike most calls here, no familyId is sent.
     */
    @Override
    public HttpTask sceneExecute(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/execute", param, callback);
    }

    /**
     * Uses the same scene/execute path as the one-argument overload with meshSend added. The other
     * overload leaves this key out of the map entirely rather than sending a default value.
     */
    @Override
    public HttpTask sceneExecute(String id, int meshSend, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("id", id);
        param.put("meshSend", meshSend);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/execute", param, callback);
    }

    /**
     * Fetches one scene. The callback is typed SceneEntity, the same element type that sceneList
     * pages through.
     */
    @Override
    public HttpTask sceneDetail(String familyId, String id, HttpFormatCallback<SceneEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/detail", param, callback);
    }

    /**
     * Linkage counterpart of sceneList: same paging fields, posted to linkage/list, with
     * LinkageEntity results.
     */
    @Override
    public HttpTask linkageList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<LinkageEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("pageNumber", pageNumber);
        param.put("pageSize", pageSize);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/list", param, callback);
    }



    /**
     * Builds a linkage from conditionType and two id strings: inputIds for the conditions and
     * actionIds for the actions. conditionType is an Integer, so a null is put into the map
     * unchanged.
     */
    @Override
    public HttpTask addLinkage(String familyId, String linkageName, String pic, Integer conditionType, String inputIds,
                               String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("linkageName", linkageName);
        param.put("pic", pic);
        param.put("conditionType", conditionType);
        param.put("inputIds", inputIds);
        param.put("actionIds", actionIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/add", param, callback);
    }

    /**
     * Same fields as addLinkage plus id, posted to linkage/edit.
     */
    @Override
    public HttpTask editLinkage(String familyId, String id, String linkageName, String pic, Integer conditionType,
                                String inputIds, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("linkageName", linkageName);
        param.put("pic", pic);
        param.put("conditionType", conditionType);
        param.put("inputIds", inputIds);
        param.put("actionIds", actionIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/edit", param, callback);
    }

    /**
     * Deletes one linkage by familyId and id.
     */
    @Override
    public HttpTask deleteLinkage(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/delete", param, callback);
    }

    /**
     * Adds one linkage action. Besides deviceId, command and delay, it carries actionType and
     * sceneIds. Like addSceneAction, its callback is typed String.
     */
    @Override
    public HttpTask addLinkageAction(String familyId, Integer actionType, String deviceId, String command,
                                     Integer delay, String sceneIds, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("actionType", actionType);
        param.put("deviceId", deviceId);
        param.put("command", command);
        param.put("delay", delay);
        param.put("sceneIds", sceneIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/add", param, callback);
    }

    /**
     * Edits a linkage action by id. It sends sceneId in the singular where addLinkageAction sends
     * sceneIds, and it sends no deviceId; each key must match what the edit endpoint reads.
     */
    @Override
    public HttpTask editLinkageAction(String familyId, Integer actionType, String id, String command, Integer delay, String sceneId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("actionType", actionType);
        param.put("id", id);
        param.put("command", command);
        param.put("delay", delay);
        param.put("sceneId", sceneId);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/edit", param, callback);
    }

    /**
     * Deletes the linkage actions named in one ids string, as deleteSceneAction does for scene
     * actions.
     */
    @Override
    public HttpTask deleteLinkageAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("ids", ids);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/delete", param, callback);
    }

    /**
     * Adds one linkage condition for a device. The body holds the Integer fields inputType,
     * compareType and inputIndex plus the strings inputValue and indexInfo, and the callback is
     * typed String.
     */
    @Override
    public HttpTask addLinkageCondition(String familyId, String deviceId, Integer inputType, Integer compareType,
                                        Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("deviceId", deviceId);
        param.put("inputType", inputType);
        param.put("compareType", compareType);
        param.put("inputIndex", inputIndex);
        param.put("inputValue", inputValue);
        param.put("indexInfo", indexInfo);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/add", param, callback);
    }

    /**
     * Edits a condition by id with the same input fields as addLinkageCondition but without
     * deviceId.
     */
    @Override
    public HttpTask editLinkageCondition(String familyId, String id, Integer inputType, Integer compareType,
                                         Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("inputType", inputType);
        param.put("compareType", compareType);
        param.put("inputIndex", inputIndex);
        param.put("inputValue", inputValue);
        param.put("indexInfo", indexInfo);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/edit", param, callback);
    }

    /**
     * Deletes the linkage conditions named in one ids string.
     */
    @Override
    public HttpTask deleteLinkageCondition(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("ids", ids);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/delete", param, callback);
    }

    /**
     * Posts enable to the linkage/on-off path, not to an execute path. The value is passed through
     * with no check on its range.
     */
    @Override
    public HttpTask linkageExecute(String familyId, String id, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        param.put("enable", enable);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/on-off", param, callback);
    }

    /**
     * Fetches one linkage as a LinkageEntity.
     */
    @Override
    public HttpTask linkageDetail(String familyId, String id, HttpFormatCallback<LinkageEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/detail", param, callback);
    }

    /**
     * Sends only meshId to mesh/getSceneId; the result arrives as a String.
     */
    @Override
    public HttpTask getSceneId(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("meshId", meshId);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getSceneId", param, callback);
    }

    /**
     * Sends the whole device id list in one request and receives a list of
     * DeviceSceneLinkageIdListEntity.
     */
    @Override
    public HttpTask getDeviceSceneIdList(List<String> deviceIds,
                                         HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        // The list goes under the singular key "deviceId"; the mesh linkage lookup below uses the
        // same key.
        param.put("deviceId", deviceIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getDeviceSceneIdList",
                        param, callback);
    }

    /**
     * Linkage counterpart of getSceneId, posting meshId to mesh/getLinkageId.
     */
    @Override
    public HttpTask getLinkageId(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("meshId", meshId);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getLinkageId", param, callback);
    }

    /**
     * Mirrors getDeviceSceneIdList with the same "deviceId" key and result type, posting to
     * mesh/getDeviceLinkageIdList.
     */
    @Override
    public HttpTask getDeviceLinkageIdList(List<String> deviceIds,
                                           HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("deviceId", deviceIds);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getDeviceLinkageIdList",
                        param, callback);
    }

    /**
     * One path, customScene/addedit, serves both adding and editing. id is always put into the
     * map, so a null id goes in as a null entry. The image uses the key picture rather than the
     * pic used by the scene calls, and actions is a single string.
     */
    @Override
    public HttpTask customSceneAddOrEdit(String id, String familyId, String sceneName, String actions,
                                         String deviceId, Integer type, String picture,
                                         HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("id", id);
        param.put("familyId", familyId);
        param.put("sceneName", sceneName);
        param.put("actions", actions);
        param.put("deviceId", deviceId);
        param.put("type", type);
        param.put("picture", picture);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/customScene/addedit",
                        param, callback);
    }

    /**
     * Sends only an id. Results arrive as a plain list of CustomSceneEntity with no paging fields.
     */
    @Override
    public HttpTask recommendSceneList(String id, HttpFormatCallback<List<CustomSceneEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("id", id);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/recommendScene/list",
                        param, callback);
    }

    /**
     * Unlike sceneList, this takes no page arguments and returns a whole List of SceneEntity
     * through a format callback, with deviceId and familyId in the body.
     */
    @Override
    public HttpTask customSceneList(String deviceId, String familyId, HttpFormatCallback<List<SceneEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("deviceId", deviceId);
        param.put("familyId", familyId);
        return
                doJsonPostWithObject(
                        TSmartEnvironment.getDeviceURL() + "/scene_linkage/customSceneList/list",
                        param, callback);
    }
}
