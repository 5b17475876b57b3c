/*
 * Carries one scale user as a plain bean with a getter and setter for every field, and flattens it
 * into a Parcel so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
 * must handle the fields in the same order with the same types, because a Parcel is read back by
 * position. CREATOR is the hook Android uses to rebuild the object.
 */
package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of a body-fat scale: who (nickname, e-mail, avatar), the body data the scale needs
 * (birthday yyyy-MM-dd, height as text, gender 1 male / 2 female, athlete mode 1/0), the units
 * chosen (heightUnit, weightUnit: -1 unset), the weight goal, whether it is the device's primary
 * user, and whether it is the one selected (1/0).
 */
public class ScaleUserEntity implements Parcelable {
    private String userId;
    private String deviceId;
    private String nickname;
    private String email;
    private String headUrl;
    private String birthday;
    /**
     * Height is a String while gender and the units are ints, so the Parcel code writes it with
     * writeString and must read it with readString.
     */
    private String height;
    private int gender;
    private int heightUnit;
    private int weightUnit;
    private String myGoal;
    private int athleteMode;
    private int primaryUser;
    private int selected;

    /**
     * Leaves every String null and every int 0, so heightUnit and weightUnit start at 0, not at
     * the -1 unset value, until a setter runs.
     */
    public ScaleUserEntity() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getMyGoal() {
        return myGoal;
    }

    public void setMyGoal(String myGoal) {
        this.myGoal = myGoal;
    }

    public int getAthleteMode() {
        return athleteMode;
    }

    public void setAthleteMode(int athleteMode) {
        this.athleteMode = athleteMode;
    }

    public int getPrimaryUser() {
        return primaryUser;
    }

    public void setPrimaryUser(int primaryUser) {
        this.primaryUser = primaryUser;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Reads in exactly the order writeToParcel wrote: seven strings, three ints, myGoal, then
     * three ints. Moving or retyping a field on only one side shifts every later read, and adding
     * a field means adding it at the same spot in both methods.
     */
    protected ScaleUserEntity(Parcel in) {
        userId = in.readString();
        deviceId = in.readString();
        nickname = in.readString();
        email = in.readString();
        headUrl = in.readString();
        birthday = in.readString();
        height = in.readString();
        gender = in.readInt();
        heightUnit = in.readInt();
        weightUnit = in.readInt();
        myGoal = in.readString();
        athleteMode = in.readInt();
        primaryUser = in.readInt();
        selected = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(deviceId);
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeString(headUrl);
        dest.writeString(birthday);
        dest.writeString(height);
        dest.writeInt(gender);
        dest.writeInt(heightUnit);
        dest.writeInt(weightUnit);
        dest.writeString(myGoal);
        dest.writeInt(athleteMode);
        dest.writeInt(primaryUser);
        dest.writeInt(selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when unparcelling. newArray returns a typed array
     * of the requested size, filled with nulls.
     */
    public static final Creator<ScaleUserEntity> CREATOR = new Creator<ScaleUserEntity>() {
        @Override
        public ScaleUserEntity createFromParcel(Parcel in) {
            return new ScaleUserEntity(in);
        }

        @Override
        public ScaleUserEntity[] newArray(int size) {
            return new ScaleUserEntity[size];
        }
    };
}
