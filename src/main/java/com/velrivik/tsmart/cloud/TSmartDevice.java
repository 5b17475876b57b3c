/*
 * Keeps an in-memory map of the loaded devices and wraps the cloud device endpoints. Each request
 * method builds a parameter map, posts it through the inherited doJsonPostWithObject, and returns
 * the task. Device-list responses go through a wrapping callback that updates mesh online state
 * and asks the mesh manager to connect. That callback then notifies the caller, replaces or merges
 * the map, and writes the whole map to the database cache for the logged-in user and family.
 * Detail and rename responses patch devices already in the map, and product catalogue responses
 * are stored in the database for the cache getters to read back.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBBigCategory;
import com.velrivik.tsmart.cloud.entity.TBBigCategoryDao;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.INodeInfo;
import com.velrivik.tsmart.interfaces.ISigMeshManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lookups by id are single map hits. Lookups by uid or MAC scan every value in insertion order and
 * return the first match.
 */
public class TSmartDevice extends BaseApi implements ITSmartDevice {

    /**
     * Keyed by device id and kept in insertion order. Putting an id that is already present
     * replaces the value but keeps its first position, so a device sent again on page 2 stays
     * where page 1 put it. The list getters return devices in this order.
     */
    private Map<String, TBDevice> mDevices = new LinkedHashMap<>();
    private ICloudMqttManager mMqttManager;
    /**
     * Set by setSigMesh. While it is null, the list callbacks skip both the mesh-state matching
     * and the auto-connect call.
     */
    private ISigMeshManager mSigMeshManager;

    /**
     * Empties only the in-memory map. The database cache and the injected MQTT and mesh managers
     * are kept, so a later getDeviceListCache still returns the stored list.
     */
    @Override
    public void release() {
        mDevices.clear();
    }

    /**
     * Returns a new list on each call, so callers may sort or remove from it without touching the
     * map. The TBDevice objects themselves are shared, so editing one changes the loaded device.
     */
    @Override
    public List<TBDevice> getDeviceList() {
        return new ArrayList<>(mDevices.values());
    }

    /**
     * Same snapshot as getDeviceList, typed through the ITBDevice interface.
     */
    @Override
    public List<ITBDevice> getDevices() {
        return new ArrayList<>(mDevices.values());
    }

    /**
     * The find methods are interface-typed delegates to the get methods and return the same
     * instances.
     */
    @Override
    public ITBDevice findDeviceByDeviceUid(String deviceUid) {
        return getDeviceByDeviceUid(deviceUid);
    }

    @Override
    public ITBDevice findDeviceByDeviceMac(String productId, String deviceMac) {
        return getDeviceByDeviceMac(productId, deviceMac);
    }

    /**
     * A null or empty id returns null without touching the map. Otherwise this is a direct key
     * lookup, which gives null when the id is not loaded.
     */
    @Override
    public TBDevice getDeviceByDeviceId(String deviceId) {
        if(!TextUtils.isEmpty(deviceId)) {
            return mDevices.get(deviceId);
        }
        return null;
    }

    @Override
    public ITBDevice findDeviceByDeviceId(String deviceId) {
        return getDeviceByDeviceId(deviceId);
    }

    /**
     * Null or empty input, or no matching uid, gives null. The scan cost grows with the number of
     * loaded devices.
     */
    @Override
    public TBDevice getDeviceByDeviceUid(String deviceUid) {
        if (!TextUtils.isEmpty(deviceUid)) {
            for (TBDevice dd : mDevices.values()) {
                if (deviceUid.equals(dd.getDeviceUid())) {
                    return dd;
                }
            }
        }
        return null;
    }

    @Override
    public TBDevice getDeviceByDeviceMac(String productId, String deviceMac) {
        if (TextUtils.isEmpty(deviceMac)) {
            return null;
        }
        // Without a productId, the MAC must match the stored address exactly, case included. With
        // one, the MAC is compared ignoring case.
        if (TextUtils.isEmpty(productId)) {
            for (TBDevice dd : mDevices.values()) {
                if (deviceMac.equals(dd.getExtAddr())) {
                    return dd;
                }
            }
        } else {
            // Both conditions must hold on the same device: its device uid must equal productId,
            // and its external address must equal the MAC ignoring case. So "AA:BB" matches a
            // stored "aa:bb" here but not in the loop above.
            for (TBDevice dd : mDevices.values()) {
                if (productId.equals(dd.getDeviceUid())
                        && deviceMac.equalsIgnoreCase(dd.getExtAddr())) {
                    return dd;
                }
            }
        }
        return null;
    }

    /**
     * Builds one cache row for this user and family from the given list. The DAO's insertOrReplace
     * overwrites a row with the same key instead of adding a second one.
     */
    @Override
    public void setDeviceListCache(String userId, String familyId, List<TBDevice> list) {
        DeviceListCache cache = new DeviceListCache();
        cache.setUserId(userId);
        cache.setFamilyId(familyId);
        cache.setList(list);
        DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().insertOrReplace(cache);
    }

    /**
     * Reads the rows matching both user and family, uses only the first, and returns a new list
     * that is never null. If nothing is cached the result is empty. An empty roomId returns every
     * cached device. Otherwise only devices whose room id equals it are kept; for example roomId
     * "r1" keeps the devices in r1 and drops any with a null room.
     */
    @Override
    public List<TBDevice> getDeviceListCache(String userId, String familyId, String roomId) {
        List<TBDevice> result = new ArrayList<>();
        // Both conditions sit in one where clause, so a row cached for another family of the same
        // user is not returned.
        List<DeviceListCache> listCache = DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().queryBuilder().where(DeviceListCacheDao.Properties.UserId.eq(userId), DeviceListCacheDao.Properties.FamilyId.eq(familyId)).list();
        if(!listCache.isEmpty()) {
            if(TextUtils.isEmpty(roomId)) {
                result.addAll(listCache.get(0).getList());
            }else {
                for(TBDevice device : listCache.get(0).getList()) {
                    if(roomId.equals(device.getRoomId())) {
                        result.add(device);
                    }
                }
            }
        }
        return result;
    }

    /**
     * List variant used by the non-paged family and group queries. On success it sets mesh status,
     * notifies the caller, then replaces the map with this response, or merges it in when isClear
     * is false, and caches the map.
     */
    private HttpCallback getDeviceCallback(final HttpFormatCallback<List<TBDevice>> callback, final boolean isClear, final String familyId){
       return new HttpFormatCallback<List<TBDevice>>() {
           @Override
           public void onSuccess(IHttpBaseTask task, List<TBDevice> tbDevices) {
               // Mesh state is set before the caller is notified, so the callback already sees the
               // updated meshOnline flags on the devices it receives.
               if(mSigMeshManager != null) {
                   List<INodeInfo> nodeInfos = mSigMeshManager.getNodeInfo();
                   List<ITBDevice> list = new ArrayList<>();
                   for (TBDevice data : tbDevices) {
                       // Every node is checked against the device, so when several nodes share a
                       // unicast address the last one wins. A device with no matching node keeps
                       // its previous meshOnline value. An onOff of -1 marks the device offline,
                       // and any other value, such as 0 or 1, marks it online.
                       for (INodeInfo info : nodeInfos) {
                           if (info.getMeshAddress() == data.getUnicastAddr()) {
                               data.setMeshOnline(info.getOnOff() != -1);
                           }
                       }
                       list.add(data);
                   }
                   // This list variant always passes false as the second argument, whatever
                   // isClear is. The paged variant below passes isClear instead.
                   mSigMeshManager.autoConnect(list, false);
               }
               // The caller runs before the map is touched, so a getDeviceList call inside the
               // callback still returns the devices from before this response.
               if(callback != null) {
                   callback.onSuccess(task, tbDevices);
               }
               // A request filtered by room, type or group is merged in, so the other devices stay.
               if(isClear) {
                   mDevices.clear();
               }
               for (TBDevice dd : tbDevices) {
                   mDevices.put(dd.getDeviceId(), dd);
               }
               // The cache receives the whole map after the merge, not only this response. It is
               // stored under the logged-in user's id and the requested family id.
               setDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), familyId, new ArrayList<>(mDevices.values()));
           }

           // Failures leave the map and the cache unchanged and are only forwarded.
           @Override
           public void onFailure(IHttpBaseTask task, int code, String message) {
               if (callback != null) {
                   callback.onFailure(task, code, message);
               }
           }
       };
    }

    /**
     * Paged counterpart of the list variant above, used by the family list requests. totalPage is
     * passed to the caller unchanged.
     */
    private HttpCallback getDeviceCallback(final HttpPageDataCallback<TBDevice> callback, final boolean isClear, final String familyId){
        return new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask task, int totalPage, List<TBDevice> list) {
                // Same mesh matching as the list variant, applied only to the devices in this
                // page.
                if(mSigMeshManager != null) {
                    List<INodeInfo> nodeInfos = mSigMeshManager.getNodeInfo();
                    List<ITBDevice> devices = new ArrayList<>();
                    for (TBDevice data : list) {
                        for (INodeInfo info : nodeInfos) {
                            if (info.getMeshAddress() == data.getUnicastAddr()) {
                                data.setMeshOnline(info.getOnOff() != -1);
                            }
                        }
                        devices.add(data);
                    }
                    // Here isClear is forwarded as the second argument, so it differs between a
                    // first unfiltered page and later or room-filtered pages.
                    mSigMeshManager.autoConnect(devices, isClear);
                }
                if(callback != null) {
                    callback.onSuccess(task, totalPage, list);
                }
                // When isClear is false the page is merged in. Page 2 adds to what page 1 loaded,
                // and a device already present is replaced in its existing position.
                if(isClear) {
                    mDevices.clear();
                }
                for (TBDevice dd : list) {
                    mDevices.put(dd.getDeviceId(), dd);
                }
                // Rewritten after every page, so after page 2 the cache holds pages 1 and 2
                // together.
                setDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), familyId, new ArrayList<>(mDevices.values()));
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }
        };
    }

    /**
     * Refreshes a loaded device from a detail response. When the device id is in the map, the
     * listed fields are copied onto the existing object, observers are notified, and that same
     * object is handed on, so holders of the old reference see the update. A device that is not in
     * the map is passed on as parsed and is not added to the map.
     */
    private HttpFormatCallback<TBDevice> getDeviceInfoCallback(final HttpFormatCallback<TBDevice> callback) {
        return new HttpFormatCallback<TBDevice>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask task, TBDevice result) {
                MyLogger.commLog().i("getDeviceInfoCallback:" + result);
                TBDevice temp = getDeviceByDeviceId(result.getDeviceId());
                // Fields not copied below, such as the room id and external address, keep their
                // loaded values.
                if (temp != null) {
                    temp.setCompanyId(result.getCompanyId());
                    temp.setDeviceName(result.getDeviceName());
                    temp.setProductId(result.getProductId());
                    temp.setProductModel(result.getProductModel());
                    temp.setModel(result.getModel());
                    temp.setVersion(result.getVersion());
                    temp.setDeviceVersions(result.getDeviceVersions());
                    temp.setPointDataMap(result.getPointDataMap());
                    temp.setDeviceFields(result.getDeviceFields());
                    temp.setGateway(result.getGateway());
                    temp.setMarketOpens(result.getMarketOpens());
                    temp.setUrl(result.getUrl());
                    temp.setMeshId(result.getMeshId());
                    temp.setDeviceKey(result.getDeviceKey());
                    temp.setDeviceUuid(result.getDeviceUuid());
                    // The numeric address from the response is stored as a lowercase hex string;
                    // for example 26 becomes "1a".
                    temp.setUnicastAddr(Integer.toHexString(result.getUnicastAddr()));
                    // Observers are notified only after every field is set, so they never see a
                    // half-updated device.
                    temp.notifyObservers();
                    // The caller then receives the map's instance rather than the freshly parsed
                    // one.
                    result = temp;
                }
                if(callback != null) {
                    callback.onSuccess(task, result);
                }
            }
        };
    }

    /**
     * Parses the raw response itself. status defaults to -1 when it is absent, and success
     * requires status to be exactly 0.
     */
    private HttpCallback getProductCategoryCallback(final HttpFormatCallback<List<TBProductCategory>> callback) {
        return new HttpCallback() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if(callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onFormatData(IHttpBaseTask task, String result) {
                List<TBProductCategory> tbProductCategories = new ArrayList<>();
                int status;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.optInt("status", -1);
                    // A missing data key leaves the list empty. If data exists but is not an
                    // object, optJSONObject yields null and the next call throws, which the catch
                    // turns into status 1.
                    if(jsonObject.has("data")) {
                        String listJson = jsonObject.optJSONObject("data").optString("list");
                        // The list field may be absent, empty or the literal text null. Each case
                        // keeps the empty list, so a success can deliver zero categories.
                        if(!TextUtils.isEmpty(listJson) && !"null".equals(listJson)) {
                            Type type = new TypeToken<List<TBProductCategory>>() {}.getType();
                            tbProductCategories = new Gson().fromJson(listJson, type);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including text that is not JSON, is reported as status 1.
                    status = 1;
                    e.printStackTrace();
                }
                if (status == 0) {
                    if(callback != null) {
                        callback.onSuccess(task, tbProductCategories);
                    }
                } else {
                    // Calls this object's own onFailure, so the caller gets the server status, or
                    // 1 or -1, as the code with an empty message. For example, {"status":2} fails
                    // with code 2, while {"status":0} with no data succeeds with an empty list.
                    onFailure(task, status, "");
                }
            }
        };
    }

    /**
     * The company id comes from the environment, not from the caller, as in the other category and
     * catalogue requests.
     */
    @Override
    public HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/app_product_category/list", param, getProductCategoryCallback(callback));
    }

    /**
     * Same parser and parameters as getProductList, sent to a different endpoint.
     */
    @Override
    public HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/companyProduct/list", param, getProductCategoryCallback(callback));
    }

    /**
     * The page number and size are sent as given, with no range check here.
     */
    @Override
    public HttpTask getSceneListForDeviceList(String familyId, int pageNo, int pageSize, HttpPageDataCallback<SceneEntityForDeviceList> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNo);
        param.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/homeList", param, callback);
    }

    /**
     * The three detail requests differ only in their endpoint. They share the refresh callback, so
     * each one patches the loaded device the same way.
     */
    @Override
    public HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail", param, getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail/2.1.0", param, getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/hasMarketService/detail", param, getDeviceInfoCallback(callback));
    }

    /**
     * The local name changes only after the server accepts it, and only when the device is loaded.
     * Unlike the detail refresh, this path does not notify observers.
     */
    @Override
    public HttpTask modifyDeviceName(String familyId, final String deviceId, final String newName, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put(HttpBaseParam.PARAM_DEVICE_NAME, newName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/name/modify", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if(callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask task, JsonObject result) {
                TBDevice temp = getDeviceByDeviceId(deviceId);
                if (temp != null) {
                    temp.setDeviceName(newName);
                }
                if(callback != null) {
                    callback.onSuccess(task, result);
                }
            }
        });
    }

    /**
     * Unbinding does not remove the device from the map or the cache. A later family list that
     * clears the map drops it.
     */
    @Override
    public HttpTask deviceUnbind(String familyId, String deviceUid, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/unbind/v2", param, callback);
    }

    @Override
    public HttpTask checkFirmwareVersion(String deviceId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/get", param, callback);
    }

    /**
     * Both overloads post to the same endpoint. The first sends only the device id, and this one
     * adds version and type.
     */
    @Override
    public HttpTask checkFirmwareVersion(String deviceId, String version, int type, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("version", version);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/get", param, callback);
    }

    @Override
    public HttpTask firmwareUpdate(String deviceId, String taskId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("taskId", taskId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgrade", param, callback);
    }

    /**
     * Non-paged family list that uses the paged callback type. The map is replaced only when no
     * room is given: roomId null or "" clears and reloads, while roomId "r1" merges r1's devices
     * into what is already loaded.
     */
    @Override
    public HttpTask getFamilyDeviceList(String familyId, String roomId, Boolean flag, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put("flag", flag);
        boolean isClear = TextUtils.isEmpty(roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/v2/device/list", param, getDeviceCallback(callback, isClear, familyId));
    }

    /**
     * Delegates with a null groupId, so the request carries groupId as null.
     */
    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, int pageNo, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        return getFamilyDeviceList210(familyId, roomId, flag, null, pageNo, pageSize, callback);
    }

    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, String groupId, int pageNo, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put("flag", flag);
        param.put("pageNum", pageNo);
        param.put("pageSize", pageSize);
        param.put("groupId", groupId);
        // Clearing needs both pageNo 1 and no room. pageNo 1 with an empty roomId replaces the
        // map, while pageNo 2 or any room merges, so walking pages 1 to n builds the full list.
        // groupId plays no part in this choice.
        boolean needClear = pageNo == 1 && TextUtils.isEmpty(roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/list/2.1.0", param, getDeviceCallback(callback, needClear, familyId));
    }

    /**
     * Longitude, latitude and checkOnline are boxed and may be null; they go into the parameters
     * as given. Binding does not add the device to the map.
     */
    @Override
    public HttpTask familyDeviceBind(String familyId, String roomId, String deviceUid, Double longitude,
                                     Double latitude, Integer checkOnline, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        param.put("checkOnline", checkOnline);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/bind/v2", param, callback);
    }

    /**
     * A single id string is sent under the plural deviceIds key, as in familyRoomDeviceAdd.
     */
    @Override
    public HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put("deviceIds", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/remove", param, callback);
    }

    @Override
    public HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put("deviceIds", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/add", param, callback);
    }

    @Override
    public HttpTask deviceDataPointDetail(String deviceId, HttpFormatCallback<DataPointDetailEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/data_point/detail", param, callback);
    }

    /**
     * cron and command are forwarded verbatim, with no parsing here. deviceTaskEdit sends the same
     * fields but is keyed by record id instead of device id.
     */
    @Override
    public HttpTask deviceTaskSave(String deviceId, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("cron", cron);
        param.put("command", command);
        param.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/save", param, callback);
    }

    @Override
    public HttpTask deviceTaskEdit(String recordId, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_RECORD_ID, recordId);
        param.put("cron", cron);
        param.put("command", command);
        param.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/edit", param, callback);
    }

    @Override
    public HttpTask deviceTaskDelete(String recordId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_RECORD_ID, recordId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/delete", param, callback);
    }

    @Override
    public HttpTask deviceTaskList(String deviceId, HttpFormatCallback<List<TaskEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/list", param, callback);
    }

    /**
     * Posts an empty parameter map and passes the paged callback straight through. Unlike the
     * family lists, its result never reaches the device map or the mesh manager.
     */
    @Override
    public HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/all", param, callback);
    }

    /**
     * Empty body. The response goes straight to the callback and is not stored.
     */
    @Override
    public HttpTask gatewayTypeDevicesList(HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/gatewayTypeDevices/list", param, callback);
    }

    @Override
    public HttpTask subDeviceList(String gatewayUid, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_UID, gatewayUid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/subDevice/list", param, callback);
    }

    /**
     * The deviceId argument is sent under the product id parameter name.
     */
    @Override
    public HttpTask getUpgradePackageLink(String deviceId, String originalFileName, HttpFormatCallback<List<FirmwareUpdatePackage>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, deviceId);
        param.put("originalFileName", originalFileName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/downloadLink", param, callback);
    }

    /**
     * deviceIds is one string here, while familyDeviceSort sends a list under the same key.
     */
    @Override
    public HttpTask deviceMoveToNewRoom(String familyId, String roomName, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomName", roomName);
        param.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/moveToNewRoom", param, callback);
    }

    /**
     * The uuid argument is sent under the cmd key, and the attribute list under command.
     */
    @Override
    public HttpTask bluetoothUploadPointData(String productId, String deviceUid, String mac, String uuid, List<TBAttribute> command, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        param.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        param.put("mac", mac);
        param.put("cmd", uuid);
        param.put("command", command);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/data", param, callback);
    }

    @Override
    public HttpTask bluetoothUploadVersion(String productId, String deviceUid, String mac, String uuid, List<UploadVersionEntity> version, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        param.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        param.put("mac", mac);
        param.put("cmd", uuid);
        param.put("version", version);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/version", param, callback);
    }

    /**
     * Sends a fixed flag of 0. getPanelRnVersion221 posts to the same endpoint with a product id
     * added.
     */
    @Override
    public HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("flag", 0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get", param, callback);
    }

    @Override
    public HttpTask getPanelRnVersion221(String productId, HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("flag", 0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get", param, callback);
    }

    @Override
    public HttpTask getPanelSelectedInfo(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/get", param, callback);
    }

    @Override
    public HttpTask getPanelSelectedInfoNonPreview(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/nonPreview/get", param, callback);
    }

    @Override
    public HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/message/hasUnRead", param, callback);
    }

    /**
     * The one request in this class built on the user URL rather than the device URL.
     */
    @Override
    public HttpTask deviceDataPointList(String recordId, HttpFormatCallback<Map<String, TBAttributeRec>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_RECORD_ID, recordId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/device/dataPoint/list", param, callback);
    }

    @Override
    public HttpTask appAllPointList(String product_id, HttpPageDataCallback<DataPointEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, product_id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/product/appAllPointList", param, callback);
    }

    /**
     * downloadProcess is sent as index and upgradeStatus as status; the values go out unchecked.
     */
    @Override
    public HttpTask firmwareUpgradeStatus(String deviceId, String taskId, int downloadProcess, int packageType, int upgradeStatus, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("taskId", taskId);
        param.put("index", downloadProcess);
        param.put(HttpBaseParam.PARAM_TYPE, packageType);
        param.put("status", upgradeStatus);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradestatus/update", param, callback);
    }

    /**
     * Unlike bluetoothUploadVersion, uuid is an int here and the version list goes under the
     * plural versions key. The request also carries a device id instead of a device uid.
     */
    @Override
    public HttpTask bluetoothMeshUploadVersion(String productId, String deviceId, String extAddr, int uuid, List<UploadVersionEntity> version, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("mac", extAddr);
        param.put("cmd", uuid);
        param.put("versions", version);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/upload/version", param, callback);
    }

    /**
     * Group candidates always merge into the map and never clear it. The whole map is then cached
     * again for the family.
     */
    @Override
    public HttpTask groupAbleDeviceList(String familyId, String groupId, String pId, HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("familyId", familyId);
        param.put("groupId", groupId);
        param.put("abstractId", pId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/groupAbleDevice/list", param, getDeviceCallback(callback, false, familyId));
    }

    @Override
    public HttpTask getFirmwareProductUpgradePackage(String deviceId, HttpFormatCallback<FirmwareUpdatePackage> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/product/upgradePackage/get", param, callback);
    }

    /**
     * insertOrReplaceInTx writes the whole list in one transaction. Categories missing from the
     * new list are not deleted, so earlier rows remain.
     */
    @Override
    public void setBigCategoryListCache(List<TBBigCategory> list) {
        DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().insertOrReplaceInTx(list);
    }

    /**
     * Reads every stored category row with no filter.
     */
    @Override
    public List<TBBigCategory> getBigCategoryListCache() {
        return DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().loadAll();
    }

    @Override
    public void setBigCategoryCache(TBBigCategory category) {
        DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().insertOrReplace(category);
    }

    /**
     * Uses only the first row with the given id and returns its product categories. With no row it
     * returns a new empty list.
     */
    @Override
    public List<TBProductCategory> getProductCategoryListCache(String categoryId) {
        List<TBBigCategory> listCache = DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().queryBuilder()
                .where(TBBigCategoryDao.Properties.Id.eq(categoryId)).list();
        if(!listCache.isEmpty()) {
            return listCache.get(0).getProductCategories();
        }
        return new ArrayList<>();
    }

    /**
     * The caller is notified first and the cache is written afterwards, so inside the callback
     * getProductCategoryListCache does not yet return this response. The callback is invoked
     * without a null check, so it must not be null.
     */
    @Override
    public HttpTask getProductList_224(String categoryId, String categoryName, HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("categoryId", categoryId);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/app_product_category/list/2.2.4", param,
                new HttpFormatCallback<List<TBProductCategory>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, List<TBProductCategory> result) {
                        callback.onSuccess(task, result);
                        // Builds a category row keyed by categoryId and replaces any earlier row
                        // with that id, so only the latest product list for each category is kept.
                        TBBigCategory data = new TBBigCategory();
                        data.setId(categoryId);
                        data.setCategorName(categoryName);
                        data.setProductCategories(result);
                        setBigCategoryCache(data);
                    }
                });
    }

    /**
     * The caller runs first, then the whole list is written through setBigCategoryListCache. A
     * failure leaves the cache as it was. callback must not be null.
     */
    @Override
    public HttpTask getProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/productCatalog/list", param,
                new HttpFormatCallback<List<TBBigCategory>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task,
                                          List<TBBigCategory> result) {
                        callback.onSuccess(task, result);
                        setBigCategoryListCache(result);
                    }
                });
    }

    /**
     * Same flow and cache table as getProductCatalogList. For matching ids, whichever of the two
     * ran last has overwritten the other's rows.
     */
    @Override
    public HttpTask getUnitedProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/unitedProductCatalog/list", param,
                new HttpFormatCallback<List<TBBigCategory>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task,
                                          List<TBBigCategory> result) {
                        callback.onSuccess(task, result);
                        setBigCategoryListCache(result);
                    }
                });
    }

    /**
     * Clears only when both roomId and type are empty. For example, type "t1" with no room merges
     * those devices into what is loaded rather than replacing it.
     */
    @Override
    public HttpTask getFamilyDeviceList_224(String familyId, String roomId, String type, HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put(HttpBaseParam.PARAM_TYPE, type);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/list/2.2.4", param, getDeviceCallback(callback, TextUtils.isEmpty(roomId) && TextUtils.isEmpty(type), familyId));
    }

    /**
     * Only sends the new order to the server; the local map keeps its insertion order.
     */
    @Override
    public HttpTask familyDeviceSort(String familyId, String roomId, List<String> idList, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        param.put("roomId", roomId);
        param.put("deviceIds", idList);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/sort", param, callback);
    }

    @Override
    public HttpTask deviceDataPointDetail_224(String deviceId, int type, HttpFormatCallback<DataPointDetailEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put(HttpBaseParam.PARAM_TYPE, type);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/data_point/detail/2.2.4", param, callback);
    }

    @Override
    public void setCloudMqtt(ICloudMqttManager cloudMqtt) {
        mMqttManager = cloudMqtt;
    }

    /**
     * Can be set after lists have loaded; only responses that arrive afterwards get mesh matching
     * and auto-connect. Passing null turns both off again.
     */
    @Override
    public void setSigMesh(ISigMeshManager sigMeshManager) {
        mSigMeshManager = sigMeshManager;
    }
}
