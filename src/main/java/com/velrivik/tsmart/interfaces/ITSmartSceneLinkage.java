/*
 * Declares the cloud calls for a family's scenes and linkages: listing, creating, editing,
 * deleting, running and reading each, and fetching mesh ids for them. It also covers the actions a
 * scene runs and the actions and conditions of a linkage, which are added through their own calls
 * and answer with a String. Scenes and linkages take their actions and conditions as id strings
 * (actionIds, inputIds), or, in the mesh forms of addScene and editScene, as a list of
 * SceneActionRec. Lists come as pages through HttpPageDataCallback; other answers come through
 * HttpFormatCallback typed for their body.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.CustomSceneEntity;
import com.velrivik.tsmart.cloud.entity.DeviceSceneLinkageIdListEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionRec;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import java.util.List;

/**
 * Scenes and linkages (rules run on conditions) of a family, under the device URL.
 */
public interface ITSmartSceneLinkage {
    HttpTask sceneList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<SceneEntity> callback);

    HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback);

    /**
     * This form drops the actionIds string. It takes a mesh id, a mesh scene id and a list of
     * SceneActionRec instead.
     */
    HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String meshId, String meshSceneId, List<SceneActionRec> actionList, HttpFormatCallback<JsonObject> callback);

    /**
     * editScene mirrors the two addScene forms, with the scene's id added.
     */
    HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String meshId, String meshSceneId, List<SceneActionRec> actionList, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteScene(String familyId, String id, HttpFormatCallback<JsonObject> callback);

    /**
     * Answers with a String body, while the edit and delete action calls answer with a JsonObject.
     */
    HttpTask addSceneAction(String familyId, String deviceId, String command,Integer delay, HttpFormatCallback<String> callback);

    HttpTask editSceneAction(String familyId, String id, String command, Integer delay, HttpFormatCallback<JsonObject> callback);

    /**
     * Several ids travel in one String, as in every delete call of this interface.
     */
    HttpTask deleteSceneAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback);

    HttpTask sceneExecute(String id, HttpFormatCallback<JsonObject> callback);

    /**
     * This form adds a meshSend value, like the longer groupDeviceControl in ITSmartGroup.
     */
    HttpTask sceneExecute(String id, int meshSend, HttpFormatCallback<JsonObject> callback);

    HttpTask sceneDetail(String familyId, String id, HttpFormatCallback<SceneEntity> callback);

    HttpTask linkageList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<LinkageEntity> callback);

    /**
     * conditionType and the other numeric linkage parameters are boxed Integers.
     */
    HttpTask addLinkage(String familyId, String linkageName, String pic, Integer conditionType, String inputIds, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask editLinkage(String familyId, String id, String linkageName, String pic, Integer conditionType, String inputIds, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkage(String familyId, String id, HttpFormatCallback<JsonObject> callback);

    /**
     * The add form takes sceneIds, while editLinkageAction takes a single sceneId.
     */
    HttpTask addLinkageAction(String familyId, Integer actionType, String deviceId, String command, Integer delay, String sceneIds, HttpFormatCallback<String> callback);

    HttpTask editLinkageAction(String familyId, Integer actionType, String id, String command, Integer delay, String sceneId, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkageAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback);

    /**
     * Like the action add calls, this answers with a String.
     */
    HttpTask addLinkageCondition(String familyId, String deviceId, Integer inputType, Integer compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<String> callback);

    HttpTask editLinkageCondition(String familyId, String id, Integer inputType, Integer compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkageCondition(String familyId, String ids, HttpFormatCallback<JsonObject> callback);

    /**
     * Unlike sceneExecute, which takes only the id, this takes the family and an enable value.
     */
    HttpTask linkageExecute(String familyId, String id, Integer enable, HttpFormatCallback<JsonObject> callback);

    HttpTask linkageDetail(String familyId, String id, HttpFormatCallback<LinkageEntity> callback);

    /**
     * getSceneId and getLinkageId ask for an id within a mesh and answer with a String. Their list
     * forms take device ids and answer with DeviceSceneLinkageIdListEntity entries.
     */
    HttpTask getSceneId(String meshId, HttpFormatCallback<String> callback);

    HttpTask getDeviceSceneIdList(List<String> deviceIds, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback);

    HttpTask getLinkageId(String meshId, HttpFormatCallback<String> callback);

    HttpTask getDeviceLinkageIdList(List<String> deviceIds, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback);

    /**
     * Unlike addScene, this takes a device id and a type, with its actions as one String.
     */
    HttpTask customSceneAddOrEdit(String id, String familyId, String sceneName, String actions, String deviceId, Integer type, String picture, HttpFormatCallback<JsonObject> callback);

    /**
     * recommendSceneList and customSceneList answer with plain lists rather than pages.
     */
    HttpTask recommendSceneList(String id, HttpFormatCallback<List<CustomSceneEntity>> callback);

    HttpTask customSceneList(String deviceId, String familyId, HttpFormatCallback<List<SceneEntity>> callback);
}
