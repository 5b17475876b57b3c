/*
 * Posts Bluetooth mesh requests for meshes, unicast addresses, nodes and gateways to the device
 * URL as JSON through BaseApi, so each carries the user's token when one is present. Only
 * meshCreateOrGet depends on init having been called first. It needs the stored Context to read
 * the phone's UUID, which it sends as the provisioner id.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartMesh;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.PhoneUuidUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TSmartMesh extends BaseApi implements ITSmartMesh {

    /**
     * Set by the first init call; later calls are ignored, so the first Context passed stays in
     * use for the object's lifetime.
     */
    private boolean init;

    public void init(Context context) {
        if (!init) {
            init = true;
            this.context = context;
        }
    }

    private Context context;

    @Override
    public HttpTask meshCreateOrGet(String familyId,String meshName, HttpFormatCallback<MeshEntity> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("familyId", familyId);
        paramsMap.put("meshName", meshName);
        if (init) {
            paramsMap.put("provisionerId", PhoneUuidUtil.getInstance(context).getDeviceUuid());
            String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/createOrGet";
            return doJsonPostWithObject(url, paramsMap, callback);
        } else {
            // Without init there is no Context, so the callback fails at once on the calling
            // thread with code 1 and an empty message, and no request or task is created.
            callback.onFailure(null, 1, "");
            return null;
        }
    }

    @Override
    public HttpTask getUnicastAddress(String meshId,int num, HttpFormatCallback<String> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("meshId", meshId);
        // num is a primitive int and so always appears in the body.
        paramsMap.put("num",num);
        String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/unicastAddress/get";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask addMeshNode(String productId,String mac, String mesh_id,String meshUnicastAddr,
                                String room_id, String bluetoothKey, String nodeUdi,int meshNodeInfo, HttpFormatCallback<JsonObject> callback) {

        // Parameter names differ from the body keys: mesh_id is sent as meshId, meshUnicastAddr as
        // unicastAddr, room_id as roomId, bluetoothKey as deviceKey, nodeUdi as deviceUuid and
        // meshNodeInfo as num.
        Map<String, Object> paramsMap = new HashMap<>(0);

        paramsMap.put("productId", productId);
        paramsMap.put("mac", mac);
        paramsMap.put("meshId", mesh_id);
        paramsMap.put("unicastAddr",meshUnicastAddr);
        paramsMap.put("roomId", room_id);
        paramsMap.put("deviceKey", bluetoothKey);
        paramsMap.put("deviceUuid", nodeUdi);
        paramsMap.put("num", meshNodeInfo);
        String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/node/add";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask deleteMeshNode(String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("deviceId", deviceId);
        // Node deletion posts to "/bluetooth/meshNode/delete", not under the "/bluetooth/mesh/"
        // prefix that the other calls here use.
        String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/meshNode/delete";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask meshGatewayAdd(String uid, String meshId,
                               String mac, String productId,
                               String familyId, String unicastAddress, HttpFormatCallback<String> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("uid", uid);
        paramsMap.put("meshId", meshId);
        paramsMap.put("mac", mac);
        paramsMap.put("productId", productId);
        paramsMap.put("familyId", familyId);
        // unicastAddress is sent under the key unicastAddr, the same key that addMeshNode uses.
        paramsMap.put("unicastAddr", unicastAddress);
        String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/gateway/add";
        return doJsonPostWithObject(url, paramsMap, callback);
    }

    @Override
    public HttpTask meshGatewayRemove(String meshId, String uid, String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramsMap = new HashMap<>(0);
        paramsMap.put("meshId", meshId);
        paramsMap.put("uid", uid);
        paramsMap.put("familyId", familyId);
        String url = TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/gateway/remove";
        return doJsonPostWithObject(url, paramsMap, callback);
    }
}
