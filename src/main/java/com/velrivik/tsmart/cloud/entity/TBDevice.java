/*
 * Holds one device's descriptive fields and its live data points, and pushes data-point changes to
 * two sets of listeners. Incoming attribute updates go through notifyDataPointUpdate. It builds a
 * map of changed records keyed by point code, merges that map into pointDataMap, hands it to each
 * registered TBObserver, then fires java.util.Observable's own notification with the same map. The
 * TBObserver list is guarded by the instance lock and copied before iteration, so observers can be
 * added or removed while a notification runs. Online state is kept locally and also in
 * deviceFields when one is attached, and deviceFields wins on read.
 */
package com.velrivik.tsmart.cloud.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.interfaces.ITBDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class TBDevice extends Observable implements Serializable, ITBDevice {
    public static final long serialVersionUID = 536871008;
    /**
     * deviceNo and deviceName default to an empty string rather than null.
     */
    private String deviceNo = "";
    /**
     * Gson reads and writes this field under the JSON key "id" rather than "deviceId".
     */
    @SerializedName("id")
    private String deviceId;
    private String deviceName = "";
    private String productId;
    private String productModel;
    private String companyId;
    private String version;
    private String gatewayUid;
    private String extAddr;
    private String SN;
    private String roomName;
    private String roomId;
    private String imagePath;
    private String abstractId;

    /**
     * Stored as an int: isOnline treats any nonzero value as online.
     */
    private int online;
    private int deviceType;

    private int lineType;

    private String url;

    private List<DeviceVersionEntity> deviceVersions;
    /**
     * Point code to latest record. It is created empty in the constructor and is replaced only
     * through setPointDataMap.
     */
    private Map<String, TBAttributeRec> pointDataMap;

    private boolean isMeshOnline;
    private String meshId;
    private String deviceKey;
    private String unicastAddr;
    private String deviceUuid;

    private String model;
    private Boolean onoff;
    private TBGateway gateway;

    /**
     * Searched by the list form of notifyDataPointUpdate only when pointDataMap is null or empty.
     * It stays null until setQuickSwichConfigDataMap is called.
     */
    private Map<String, TBAttributeRec> quickSwichConfigDataMap;

    /**
     * Every access goes through this instance's lock, and notification works on a copy.
     */
    private List<TBObserver> mTBObservers;


    private TBDeviceFields deviceFields;

    private List<ServiceMarketOpen> marketOpens;
    private Integer supportGroup;
    private Boolean currentGroup;

    /**
     * Private, so callers create devices through newTBDevice. Starting with an empty point map
     * lets the update methods merge into it straight away.
     */
    private TBDevice() {
        pointDataMap = new HashMap<>();
        onoff = false;
        mTBObservers = new ArrayList<>();
    }

    public static TBDevice newTBDevice() {
        return new TBDevice();
    }

    public synchronized void deleteTBObservers() {
        mTBObservers.clear();
    }

    public synchronized void addTBObserver(TBObserver observer) {
        mTBObservers.add(observer);
    }

    public synchronized void deleteTBObserver(TBObserver observer) {
        mTBObservers.remove(observer);
    }

    /**
     * Never returns null: an unknown code yields a fresh empty record, and that record is not
     * stored in the map.
     */
    public TBAttributeRec getDataPoint(String pointCode) {
        TBAttributeRec result = pointDataMap.get(pointCode);
        if (result == null)
            result = new TBAttributeRec();
        return result;
    }

    @Override
    public void notifyDataPointUpdate(List<TBAttribute> points) {
        // The list carries no point codes, so each attribute is matched to stored records by
        // comparing getI() with the record's point index. For example, an attribute with getI() of
        // 3 and getV() of 1 produces a record with value "1" under whatever code has point index
        // 3. An attribute that matches no record is dropped.
        Map<String, TBAttributeRec> changePoints = new HashMap<>(0);
        TBAttributeRec tbAttributeRec = null;
        for (TBAttribute tbAttribute : points) {
            // pointDataMap is searched first. quickSwichConfigDataMap is used only when
            // pointDataMap is null or empty.
            if (pointDataMap != null && !pointDataMap.isEmpty()) {
                for (Map.Entry<String, TBAttributeRec> entry : pointDataMap.entrySet()) {
                    // Several entries sharing one index each get their own new record under their
                    // own code.
                    if (tbAttribute.getI().intValue() == entry.getValue().getPointIndex()) {
                        tbAttributeRec = new TBAttributeRec();
                        tbAttributeRec.setPointIndex(tbAttribute.getI());
                        tbAttributeRec.setType(tbAttribute.getT());
                        tbAttributeRec.setValue(String.valueOf(tbAttribute.getV()));
                        changePoints.put(entry.getKey(), tbAttributeRec);
                    }
                }
            } else if (quickSwichConfigDataMap != null && !quickSwichConfigDataMap.isEmpty()) {
                for (Map.Entry<String, TBAttributeRec> entry : quickSwichConfigDataMap.entrySet()) {
                    if (tbAttribute.getI().intValue() == entry.getValue().getPointIndex()) {
                        tbAttributeRec = new TBAttributeRec();
                        tbAttributeRec.setPointIndex(tbAttribute.getI());
                        tbAttributeRec.setType(tbAttribute.getT());
                        tbAttributeRec.setValue(String.valueOf(tbAttribute.getV()));
                        changePoints.put(entry.getKey(), tbAttributeRec);
                    }
                }
                // Runs once per attribute and merges everything collected so far, so the
                // quick-switch map is updated in place during the loop.
                quickSwichConfigDataMap.putAll(changePoints);
            }
        }
        if (pointDataMap != null) {
            // Matches found in either map also land here. After a quick-switch match, an empty
            // pointDataMap therefore gains those codes.
            pointDataMap.putAll(changePoints);
        }
        List<TBObserver> observers;
        // Copying under the lock lets callbacks run without holding it, and add or remove calls
        // made during a callback cannot disturb this loop.
        synchronized (this) {
            observers = new ArrayList<>(mTBObservers);
        }
        for (TBObserver observer : observers) {
            // Each TBObserver receives only the changed records, not the full point map.
            observer.setTBAttribute(changePoints);
            observer.notifyObservers();
        }

        // setChanged must come first, or Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(changePoints);//通知当前设备的观察者，当前设备的上下文变化。
    }

    @Override
    public void notifyDataPointUpdate(Map<String, TBAttribute> attributeMap) {
        Map<String, TBAttributeRec> changePoints = new HashMap<>(0);
        TBAttributeRec tbAttributeRec;
        // Keys come straight from the caller's map, with no index matching. This form needs
        // pointDataMap to be non-null.
        for (Map.Entry<String, TBAttribute> entry : attributeMap.entrySet()) {
            tbAttributeRec = new TBAttributeRec();
            tbAttributeRec.setPointIndex(entry.getValue().getI());
            tbAttributeRec.setType(entry.getValue().getT());
            tbAttributeRec.setValue(String.valueOf(entry.getValue().getV()));
            changePoints.put(entry.getKey(), tbAttributeRec);
        }
        pointDataMap.putAll(changePoints);
        List<TBObserver> observers;
        synchronized (this) {
            observers = new ArrayList<>(mTBObservers);
        }
        for (TBObserver observer : observers) {
            observer.setTBAttribute(changePoints);
            observer.notifyObservers();
        }

        setChanged();
        notifyObservers(changePoints);//通知当前设备的观察者，当前设备的上下文变化。
    }

    @Override
    public void notifyObservers() {
        // Sends the full point map rather than just the changes, and notifies only Observable
        // listeners, not TBObservers.
        setChanged();
        notifyObservers(getPointDataMap());
    }

    @Override
    public void setOnline(boolean online) {
        // Delegating to setOnline(int) keeps deviceFields in step as well.
        this.online = online ? 1 : 0;
        setOnline(online ? 1 : 0);
    }

    @Override
    public String getDeviceUid() {
        // A device's uid is the uid of its gateway.
        return getGatewayUid();
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public boolean isOnline() {
        // When deviceFields is attached, its online value takes precedence over the local field.
        if (null != deviceFields) {
            return deviceFields.getOnline() == 0 ? false : true;
        } else {
            return online == 0 ? false : true;
        }

    }

    public void setOnline(int online) {
        this.online = online;
        if (null != deviceFields) {
            deviceFields.setOnline(online);
        }
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public TBDeviceFields getDeviceFields() {
        return deviceFields;
    }

    public void setDeviceFields(TBDeviceFields deviceFields) {
        this.deviceFields = deviceFields;
    }

    public Map<String, TBAttributeRec> getPointDataMap() {
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TBAttributeRec> pointDataMap) {
        this.pointDataMap = pointDataMap;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<DeviceVersionEntity> getDeviceVersions() {
        return deviceVersions;
    }

    public void setDeviceVersions(List<DeviceVersionEntity> deviceVersions) {
        this.deviceVersions = deviceVersions;
    }

    public TBGateway getGateway() {
        return gateway;
    }

    public void setGateway(TBGateway gateway) {
        this.gateway = gateway;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }


    public List<ServiceMarketOpen> getMarketOpens() {
        return marketOpens;
    }

    public void setMarketOpens(List<ServiceMarketOpen> marketOpens) {
        this.marketOpens = marketOpens;
    }

    public Boolean getOnoff() {
        // A null value reads as false.
        return onoff == null ? false : onoff;
    }

    public void setOnoff(Boolean onoff) {
        this.onoff = onoff;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public boolean isSupportGroup() {
        // The Integer is unboxed, so supportGroup must be set first. The result is true only when
        // the value is 0.
        return supportGroup == 0;
    }

    public Integer getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(Integer supportGroup) {
        this.supportGroup = supportGroup;
    }

    public Boolean getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(Boolean currentGroup) {
        this.currentGroup = currentGroup;
    }

    public Map<String, TBAttributeRec> getQuickSwichConfigDataMap() {
        return quickSwichConfigDataMap;
    }

    public void setQuickSwichConfigDataMap(Map<String, TBAttributeRec> quickSwichConfigDataMap) {
        this.quickSwichConfigDataMap = quickSwichConfigDataMap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    @Override
    public int getUnicastAddr() {
        // unicastAddr is hex text: "1A" gives 26. A null or empty string gives -1, and so does
        // text that is not valid hex.
        int i = -1;
        try {
            try {
                if (!TextUtils.isEmpty(unicastAddr)) {
                    i = Integer.parseInt(unicastAddr, 16);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        } catch (Throwable e) {
            // Any other failure also returns -1, because i is assigned only after a successful
            // parse.
            return i;
        }
        return i;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    @Override
    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public boolean isMeshOnline() {
        return isMeshOnline;
    }

    public void setMeshOnline(boolean meshOnline) {
        isMeshOnline = meshOnline;
    }

}
