/*
 * Declares the cloud calls for Bluetooth mesh setup. They cover creating or fetching a family's
 * mesh, asking for unicast addresses, adding and deleting mesh nodes, and adding and removing mesh
 * gateways. Each returns the HttpTask of its request and answers through an HttpFormatCallback.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MeshEntity;

/**
 * Bluetooth mesh endpoints under the device URL.
 */
public interface ITSmartMesh {
    HttpTask meshCreateOrGet(String familyId,String meshName, HttpFormatCallback<MeshEntity> callback);

    /**
     * num is how many addresses are asked for; the answer comes back as a single String.
     */
    HttpTask getUnicastAddress(String meshId,int num, HttpFormatCallback<String> callback);

    HttpTask addMeshNode(String productId,String mac, String mesh_id,String meshUnicastAddr, String room_id, String bluetoothKey, String nodeUdi,int meshNodeInfo, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteMeshNode(String deviceId, HttpFormatCallback<JsonObject> callback);

    HttpTask meshGatewayAdd(String uid, String meshId, String mac, String productId, String familyId, String unicastAddress, HttpFormatCallback<String> callback);

    HttpTask meshGatewayRemove(String meshId, String uid, String familyId, HttpFormatCallback<JsonObject> callback);
}
