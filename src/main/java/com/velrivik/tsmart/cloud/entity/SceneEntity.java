/*
 * Holds one scene of a family: its name, background choice, list of device actions, link flag,
 * audit fields and mesh identifiers. It also has two client-side flags, one for whether the scene
 * has run and one for whether it is selected. The scene is passed between Android components as a
 * Parcel, with the nested actions written by writeTypedList and rebuilt with
 * SceneActionEntity.CREATOR. The Parcel order differs from the declaration order, because actions
 * come after the mesh ids, so writeToParcel and the constructor must change together.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Scene Information
 */
public class SceneEntity implements Parcelable {
    private String id; //Scene id
    private String familyId; //Home id
    private String sceneName; //Scene name
    /**
     * Defaults to "1" when the no-argument constructor is used. A Parcel read replaces it with
     * whatever was written, null included.
     */
    private String pic = "1";//Background image selection
    /**
     * May be null. A null list is written as a -1 count and reads back as null, while an empty
     * list reads back as an empty list.
     */
    private List<SceneActionEntity> sceneActions; //Scene device action
    private int isLink;

    private String createUser;//创建人
    private String updateUser;//修改人
    private String createTime;//创建时间
    private String updateTime;//修改时间
    private String delFlag;//删除标志
    private String meshId;//Mesh网络id
    private String meshSceneId;//网关场景id

    private boolean hasExecute = false;//Whether the scene has been executed
    /**
     * Both flags start false and each is carried through the Parcel as one byte.
     */
    private boolean isSelected = false;


    public SceneEntity() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


    public int getIsLink() {
        return isLink;
    }

    public void setIsLink(int isLink) {
        this.isLink = isLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.familyId);
        dest.writeString(this.sceneName);
        dest.writeString(this.pic);
        dest.writeInt(this.isLink);
        dest.writeString(this.createUser);
        dest.writeString(this.updateUser);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.delFlag);
        dest.writeString(this.meshId);
        dest.writeString(this.meshSceneId);
        // The action list is written after the mesh ids and before the two flags; the constructor
        // reads in exactly this order.
        dest.writeTypedList(this.sceneActions);
        // Each boolean becomes a single byte, 1 or 0, and reading treats any non-zero byte as
        // true.
        dest.writeByte(this.hasExecute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected SceneEntity(Parcel in) {
        this.id = in.readString();
        this.familyId = in.readString();
        this.sceneName = in.readString();
        this.pic = in.readString();
        this.isLink = in.readInt();
        this.createUser = in.readString();
        this.updateUser = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readString();
        this.meshId = in.readString();
        this.meshSceneId = in.readString();
        // createTypedArrayList builds each action through SceneActionEntity.CREATOR, so every
        // element must have been written by SceneActionEntity.writeToParcel.
        this.sceneActions = in.createTypedArrayList(SceneActionEntity.CREATOR);
        this.hasExecute = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<SceneEntity> CREATOR = new Creator<SceneEntity>() {
        @Override
        public SceneEntity createFromParcel(Parcel source) {
            return new SceneEntity(source);
        }

        @Override
        public SceneEntity[] newArray(int size) {
            return new SceneEntity[size];
        }
    };

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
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

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getMeshSceneId() {
        return meshSceneId;
    }

    public void setMeshSceneId(String meshSceneId) {
        this.meshSceneId = meshSceneId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this scene.
     */
    public List<SceneActionEntity> getSceneActions() {
        return sceneActions;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setSceneActions(List<SceneActionEntity> sceneActions) {
        this.sceneActions = sceneActions;
    }

    public boolean isHasExecute() {
        return hasExecute;
    }

    public void setHasExecute(boolean hasExecute) {
        this.hasExecute = hasExecute;
    }

}
