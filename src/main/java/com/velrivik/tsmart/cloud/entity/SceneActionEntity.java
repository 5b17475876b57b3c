/*
 * Describes one device action inside a scene: the scene and device it belongs to, the command to
 * send, an optional delay and a sort position. It also holds display fields such as the device
 * name and image. It travels between Android components as a Parcel, and writeToParcel and the
 * Parcel constructor handle all fifteen fields in one fixed order that both sides must keep.
 * SceneEntity rebuilds lists of these through CREATOR.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scene device action properties
 */
public class SceneActionEntity implements Parcelable {
    private String id;
    private String sceneId;
    private String uid;
    private String deviceId;
    private String extAddr;
    private String command;
    /**
     * Boxed so that "no delay" can be stored as null; getDelay reports that case as -1.
     */
    private Integer delay;
    private int sort;
    private String createTime;
    private String updateTime;
    private int delFlag;
    private String deviceName;
    private String image;
    /**
     * Boxed so that an absent line type stays null, including across the Parcel.
     */
    private Integer lineType;
    private String unicastAddr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Integer getDelay() {
        // A null delay is reported as -1, so callers cannot tell an unset delay from one
        // explicitly set to -1. For example, setDelay(null) followed by getDelay() yields -1.
        if (null == delay) {
            return -1;
        }
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getLineType() {
        return lineType;
    }

    public void setLineType(Integer lineType) {
        this.lineType = lineType;
    }

    public String getUnicastAddr() {
        return unicastAddr;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    public SceneActionEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sceneId);
        dest.writeString(this.uid);
        dest.writeString(this.deviceId);
        dest.writeString(this.extAddr);
        dest.writeString(this.command);
        // writeValue keeps null for the boxed delay and lineType; a plain writeInt would throw
        // when unboxing null.
        dest.writeValue(this.delay);
        // sort and delFlag are primitives, so they go through writeInt and default to 0 when never
        // set.
        dest.writeInt(this.sort);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.delFlag);
        dest.writeString(this.deviceName);
        dest.writeString(this.image);
        dest.writeValue(this.lineType);
        dest.writeString(this.unicastAddr);
    }

    protected SceneActionEntity(Parcel in) {
        this.id = in.readString();
        this.sceneId = in.readString();
        this.uid = in.readString();
        this.deviceId = in.readString();
        this.extAddr = in.readString();
        this.command = in.readString();
        // readValue returns the boxed Integer, or null, exactly as it was written, which is why a
        // cast is used here rather than readInt.
        this.delay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sort = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readInt();
        this.deviceName = in.readString();
        this.image = in.readString();
        this.lineType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unicastAddr = in.readString();
    }

    public static final Creator<SceneActionEntity> CREATOR = new Creator<SceneActionEntity>() {
        @Override
        public SceneActionEntity createFromParcel(Parcel source) {
            return new SceneActionEntity(source);
        }

        @Override
        public SceneActionEntity[] newArray(int size) {
            return new SceneActionEntity[size];
        }
    };
}
