/*
 * Models a scene or linkage entry with its id, name, enable flags, device count, update time and
 * lists of SceneActionEntity, LinkageActionEntity and LinkageConditionEntity, and lets Android
 * copy it through a Parcel. A Parcel carries no field names, so the Parcel constructor must read
 * values in exactly the order writeToParcel writes them, and CREATOR ties the two together. The
 * set of device ids is not part of the parcel form.
 */
package com.velrivik.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.tsmart.cloud.entity.LinkageActionEntity;
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionEntity;

import java.util.HashSet;
import java.util.List;

public class SceneAndLinkageEntity implements Parcelable {
    public String scenId;
    private List<LinkageActionEntity> linkageActions;
    private List<LinkageConditionEntity> linkageInputs;
    private List<SceneActionEntity> sceneActions;

    /**
     * Starts as an empty set and is not written to the Parcel, so a copy built by CREATOR keeps a
     * fresh empty set instead of the sender's ids.
     */
    private HashSet<String> deviceIDs = new HashSet<>();
    /**
     * A Boolean, so it can also be null; writeToParcel keeps that third state by using a byte
     * code.
     */
    private Boolean islinkEnable = false;
    private String sceneName;
    private String updateTime;
    private int isLink = 0;
    private int deviceNum;
    private boolean isEnable = false;


    public SceneAndLinkageEntity() {
    }

    /**
     * Field initializers run before this body, so deviceIDs is already an empty set here and the
     * reads below replace the other defaults.
     */
    protected SceneAndLinkageEntity(Parcel in) {
        scenId = in.readString();
        sceneName = in.readString();
        byte tmpIslinkEnable = in.readByte();
        // Decodes the byte from writeToParcel: 0 gives null, 1 gives true, and any other value
        // gives false. For example, a stored false is written as 2, and since 2 is neither 0 nor 1
        // it reads back as false.
        islinkEnable = tmpIslinkEnable == 0 ? null : tmpIslinkEnable == 1;
        isLink = in.readInt();
        isEnable = in.readByte() != 0;
        // Each list is rebuilt with its element type's CREATOR, and a list written as null comes
        // back as null.
        sceneActions = in.createTypedArrayList(SceneActionEntity.CREATOR);
        linkageActions = in.createTypedArrayList(LinkageActionEntity.CREATOR);
        linkageInputs = in.createTypedArrayList(LinkageConditionEntity.CREATOR);
        deviceNum = in.readInt();
        updateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scenId);
        dest.writeString(sceneName);
        // Encodes the nullable flag as 0 for null, 1 for true and 2 for false, so a null value
        // survives the trip.
        dest.writeByte((byte) (islinkEnable == null ? 0 : islinkEnable ? 1 : 2));
        dest.writeInt(isLink);
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeTypedList(sceneActions);
        dest.writeTypedList(linkageActions);
        dest.writeTypedList(linkageInputs);
        dest.writeInt(deviceNum);
        dest.writeString(updateTime);
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public static final Creator<SceneAndLinkageEntity> CREATOR = new Creator<SceneAndLinkageEntity>() {
        @Override
        public SceneAndLinkageEntity createFromParcel(Parcel in) {
            return new SceneAndLinkageEntity(in);
        }

        @Override
        public SceneAndLinkageEntity[] newArray(int size) {
            return new SceneAndLinkageEntity[size];
        }
    };

    public String getScenId() {
        return scenId;
    }

    public void setScenId(String scenId) {
        this.scenId = scenId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getIsLink() {
        return isLink;
    }

    public void setIsLink(int isLink) {
        this.isLink = isLink;
    }

    public List<SceneActionEntity> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(List<SceneActionEntity> sceneActions) {
        this.sceneActions = sceneActions;
    }

    public List<LinkageActionEntity> getLinkageActions() {
        return linkageActions;
    }

    public void setLinkageActions(List<LinkageActionEntity> linkageActions) {
        this.linkageActions = linkageActions;
    }

    public List<LinkageConditionEntity> getLinkageInputs() {
        return linkageInputs;
    }

    public void setLinkageInputs(List<LinkageConditionEntity> linkageInputs) {
        this.linkageInputs = linkageInputs;
    }

    public HashSet<String> getDeviceIDs() {
        return deviceIDs;
    }

    /**
     * Keeps the given set itself, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public void setDeviceIDs(HashSet<String> deviceIDs) {
        this.deviceIDs = deviceIDs;
    }

    public Boolean getIslinkEnable() {
        return islinkEnable;
    }

    public void setIslinkEnable(Boolean islinkEnable) {
        this.islinkEnable = islinkEnable;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }


    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }
}
