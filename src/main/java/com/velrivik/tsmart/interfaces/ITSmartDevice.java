package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBBigCategory;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;

import java.util.List;
import java.util.Map;

/**
 * Description: Tsmart Tsmart设备管理接口
 */
public interface ITSmartDevice extends ICloudDeviceManager {

    /**
     * 修改设备名称
     */
    HttpTask modifyDeviceName(String deviceId, String name, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备解绑
     */
    HttpTask deviceUnbind(String deviceId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取所有设备
     */
    HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback);

    /**
     * 根据设备ID获取设备信息
     *
     * @param deviceId
     * @return
     */
    HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 根据设备ID获取设备信息（包含该设备支持的功能）
     *
     * @param deviceId
     * @return
     */
    HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 获取分类列表
     *
     * @param callback
     * @return
     */
    HttpTask getProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback);

    /**
     * 获取分类列表不带一级分类
     *
     * @param callback
     * @return
     */
    HttpTask getUnitedProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback);

    /**
     * 获得小类列表
     *
     * @param callback
     * @return
     */
    HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * 获取产品的升级数据
     *
     * @param productId  类型Id，产品id
     * @param version
     */
    HttpTask getUpgradePackageLink(String productId, String version, HttpFormatCallback<List<FirmwareUpdatePackage>> callback);

    /**
     * 获取小类列表
     *
     * @param callback
     * @return
     */
    HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback);


    /**
     * 添加设备到房间中
     *
     * @param deviceId
     * @param familyId
     * @param name
     * @param lon
     * @param lat
     * @param roomId
     * @param callback
     * @return
     */
    HttpTask familyDeviceBind(String deviceId, String familyId, String name, Double lon, Double lat, Integer roomId, HttpFormatCallback<JsonObject> callback);


    /**
     * 获取设备状态列表
     *
     * @param deviceId
     * @param callback
     * @return
     */
    HttpTask deviceDataPointList(String deviceId, HttpFormatCallback<Map<String, TBAttributeRec>> callback);


    /**
     * 蓝牙Mesh上报版本
     */
    HttpTask bluetoothMeshUploadVersion(String deviceId, String productId, String groupId, int groupAddress, List<UploadVersionEntity> data, HttpFormatCallback<JsonObject> callback);

    /**
     * 蓝牙上报数据
     *
     * @param deviceId
     * @param uuid
     * @param productId
     * @param mac
     * @param details
     * @param callback
     * @return
     */
    HttpTask bluetoothUploadPointData(String deviceId, String uuid, String productId, String mac, List<TBAttribute> details, HttpFormatCallback<JsonObject> callback);

    /**
     * 蓝牙上报升级状态
     *
     * @param deviceId
     * @param productId
     * @param remoteVersion
     * @param latestVersion
     * @param data
     * @param callback
     * @return
     */
    HttpTask bluetoothUploadVersion(String deviceId, String productId, String remoteVersion, String latestVersion, List<UploadVersionEntity> data, HttpFormatCallback<JsonObject> callback);

    /**
     * 检查产品新版本
     */
    HttpTask checkFirmwareVersion(String type, HttpFormatCallback<List<FirmwareUpdateVersion>> callback);

    /**
     * 检查产品新版本
     */
    HttpTask checkFirmwareVersion(String type, String phoneVersion, int gray, HttpFormatCallback<List<FirmwareUpdateVersion>> callback);

    /**
     * 更新产品
     */
    HttpTask firmwareUpdate(String deviceId, String type, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取产品固件最新升级包
     */
    HttpTask getFirmwareProductUpgradePackage(String type, HttpFormatCallback<FirmwareUpdatePackage> callback);

    /**
     * 上报升级状态
     */
    HttpTask firmwareUpgradeStatus(String deviceId, String type, int state, int progress, int status, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取任务列表
     *
     * @param deviceId
     * @return
     */
    HttpTask deviceTaskList(String deviceId, HttpFormatCallback<List<TaskEntity>> callback);

    /**
     * 保存设备任务
     *
     * @param deviceId
     * @param info
     * @param driver
     * @return
     */
    HttpTask deviceTaskSave(String deviceId, String info, String driver, Integer status, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑设备任务
     *
     * @param id
     * @param deviceId
     * @param info
     * @return
     */
    HttpTask deviceTaskEdit(String id, String deviceId, String info, Integer status, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除设备任务
     *
     * @param id
     * @return
     */
    HttpTask deviceTaskDelete(String id, HttpFormatCallback<JsonObject> callback);

    /**
     * 从缓存获取设备列表
     *
     * @param familyId
     * @param productId
     * @param roomId
     * @return
     */
    List<TBDevice> getDeviceListCache(String familyId, String roomId, String productId);

    /**
     * 从缓存获取小类
     *
     * @param categoryId
     * @return
     */
    List<TBProductCategory> getProductCategoryListCache(String categoryId);

    /**
     * 从缓存获取大类
     *
     * @return
     */
    List<TBBigCategory> getBigCategoryListCache();


    /**
     * 设置设备列表缓存
     *
     * @param familyId
     * @param productId
     * @param devices
     */
    void setDeviceListCache(String familyId, String productId, List<TBDevice> devices);

    /**
     * 设置大类列表缓存
     *
     * @param category
     */
    void setBigCategoryListCache(List<TBBigCategory> category);

    /**
     * 设置大类缓存
     *
     * @param category
     */
    void setBigCategoryCache(TBBigCategory category);

    /**
     * 获取当前家庭相应房间下所有设备
     *
     * @param familyId
     * @param roomId
     * @param isOnline
     * @return
     */
    HttpTask getFamilyDeviceList(String familyId, String roomId, Boolean isOnline, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取当前家庭相应房间下所有设备
     *
     * @param familyId
     * @param roomId
     * @param isOnline
     * @return
     */
    HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean isOnline, int page, int size, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取当前家庭相应房间下所有设备
     *
     * @param familyId
     * @param roomId
     * @param isOnline
     * @return
     */
    HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean isOnline, String search, int page, int size, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取当前家庭相应房间下所有设备
     *
     * @param familyId 家庭id
     * @param roomId   房间id
     * @param search   搜索关键字，设备名称或者mac地址和备注名称
     */
    HttpTask getFamilyDeviceList_224(String familyId, String roomId, String search, HttpFormatCallback<List<TBDevice>> callback);



    /**
     * 为家庭房间添加设备
     *
     * @param familyId
     * @param roomId
     * @param deviceId
     * @return
     */
    HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 为家庭房间移除设备
     *
     * @param familyId
     * @param roomId
     * @param deviceId
     * @return
     */
    HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 房间设备排序
     *
     * @param familyId
     * @param roomId
     * @param deviceId
     * @return
     */
    HttpTask familyDeviceSort(String familyId, String roomId, List<String> deviceId, HttpFormatCallback<JsonObject> callback);
    /**
     * 设备移动至指定房间
     */
    HttpTask deviceMoveToNewRoom(String deviceId, String familyId, String roomId, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取场景列表
     * <p>
     * familyId
     */
    HttpTask getSceneListForDeviceList(String familyId, int page, int size, HttpPageDataCallback<SceneEntityForDeviceList> callback);

    /**
     * 分组可添加设备
     * <p>
     * familyId 家庭ID
     * groupId  分组ID
     */
    HttpTask groupAbleDeviceList(String familyId, String groupId, String search, HttpFormatCallback<List<TBDevice>> callback);

    /**
     * 获取服务于当前设备数据点列表信息
     *
     * @param deviceId 设备Id
     */
    HttpTask deviceDataPointDetail(String deviceId, HttpFormatCallback<DataPointDetailEntity> callback);

    /**
     * 获取APP属性点列表
     *
     * @param searchName 搜索title名称
     * @param callback
     * @return
     */
    HttpTask appAllPointList(String searchName, HttpPageDataCallback<DataPointEntity> callback);

    /**
     * Returns the same DataPointDetailEntity as deviceDataPointDetail, with an extra
     * isSupportSnapshot argument passed as an int.
     */
    HttpTask deviceDataPointDetail_224(final String deviceId, int isSupportSnapshot,HttpFormatCallback<DataPointDetailEntity> callback);

    /**
     * 获取设备面板选中版本号
     */
    HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback);


    /**
     * 获取设备面板选中详细数据
     */
    HttpTask getPanelSelectedInfo(String panelVersion,HttpFormatCallback<PanelInfoEntity> callback);

    /**
     * 获取子设备列表
     */
    HttpTask subDeviceList(String gatewayDeviceId, HttpFormatCallback<TBDevice> callback);


    /**
     * 内部面板
     * @param productId
     */
    HttpTask getPanelSelectedInfoNonPreview(String productId, HttpFormatCallback<PanelInfoEntity> callback);

    /**
     * Like getPanelRnVersion, except that an androidVersion string is sent with the request.
     */
    HttpTask getPanelRnVersion221(String androidVersion, HttpFormatCallback<RnVersionEntity> callback);

    /**
     * Delivers a TBDevice through the callback, the same type getDeviceInfo uses.
     */
    HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 获取网关类型设备列表
     */
    HttpTask gatewayTypeDevicesList(HttpFormatCallback<TBDevice> callback);

    /**
     * 检查是否有未读消息
     */
    HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback);

    /**
     * 通过产品Id获取小类列表
     * @param productId
     */
    HttpTask getProductList_224(String productId,String categoryId,HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * Unlike the HttpTask methods, the device lookups below return their result directly to the
     * caller with no callback.
     */
    TBDevice getDeviceByDeviceId(String deviceId);
    /**
     * Looks up by uuid instead of deviceId, and still returns a single TBDevice.
     */
    TBDevice getDeviceByDeviceUid(String uuid);
    /**
     * Takes a productId together with the mac.
     */
    TBDevice getDeviceByDeviceMac(String mac, String productId);
    /**
     * Returns a plain List rather than paging through HttpPageDataCallback like deviceAll.
     */
    List<TBDevice> getDeviceList();
    /**
     * ITSmartUser declares a release() with the same signature, so one implementation of both
     * interfaces needs only one method.
     */
    void release();

}
