/*
 * Holds one stored scale reading, with device and user ids, a measure time, weight and body
 * composition values, all kept as strings, and lets Android copy it through a Parcel. Gson can
 * fill it from JSON through the no-argument constructor, which keeps the "0.0" defaults for keys
 * the JSON lacks. The Parcel constructor reads the sixteen strings in the exact order
 * writeToParcel writes them, so the two must change together.
 */
package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScaleHistoryDetailEntity implements Parcelable {

    /**
     * Gson writes this field under the key deviceId and, when reading, accepts either deviceId or
     * deivceId, so JSON with either spelling fills it.
     */
    @SerializedName(value = "deviceId", alternate = {"deivceId"})
    private String deivceId;
    private String userId;
    /**
     * Measured values are plain strings; nothing here parses or checks them, so any text, or null,
     * passes through unchanged.
     */
    private String weight;
    private String bodyFat;
    private String bmi;
    private String visceralFat;
    private String bodyWater;
    private String muscleMass;
    private String boneMass;
    private String bmr;
    private String metabolivAge;
    private String measureTime;
    /**
     * Only these four fields start as "0.0", and the others start as null. The defaults hold for
     * objects made with new, or by Gson from JSON that lacks the key, but the Parcel constructor
     * replaces them with whatever was written, null included.
     */
    private String protein = "0.0";
    private String skeletalMuscle = "0.0";
    private String subcutaneousFat = "0.0";
    private String fatFreeBodyWeight = "0.0";

    public ScaleHistoryDetailEntity() {
    }

    protected ScaleHistoryDetailEntity(Parcel in) {
        deivceId = in.readString();
        userId = in.readString();
        weight = in.readString();
        bodyFat = in.readString();
        bmi = in.readString();
        visceralFat = in.readString();
        bodyWater = in.readString();
        muscleMass = in.readString();
        boneMass = in.readString();
        bmr = in.readString();
        metabolivAge = in.readString();
        measureTime = in.readString();
        protein = in.readString();
        skeletalMuscle = in.readString();
        subcutaneousFat = in.readString();
        fatFreeBodyWeight = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null field is carried across and read back as null, not
        // as an empty string.
        dest.writeString(deivceId);
        dest.writeString(userId);
        dest.writeString(weight);
        dest.writeString(bodyFat);
        dest.writeString(bmi);
        dest.writeString(visceralFat);
        dest.writeString(bodyWater);
        dest.writeString(muscleMass);
        dest.writeString(boneMass);
        dest.writeString(bmr);
        dest.writeString(metabolivAge);
        dest.writeString(measureTime);
        dest.writeString(protein);
        dest.writeString(skeletalMuscle);
        dest.writeString(subcutaneousFat);
        dest.writeString(fatFreeBodyWeight);
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an entry and newArray to make arrays of entries.
     */
    public static final Creator<ScaleHistoryDetailEntity> CREATOR = new Creator<ScaleHistoryDetailEntity>() {
        @Override
        public ScaleHistoryDetailEntity createFromParcel(Parcel in) {
            return new ScaleHistoryDetailEntity(in);
        }

        @Override
        public ScaleHistoryDetailEntity[] newArray(int size) {
            return new ScaleHistoryDetailEntity[size];
        }
    };

    public String getDeivceId() {
        return deivceId;
    }

    /**
     * The getter and setter keep the deivceId spelling, even though Gson writes the field under
     * deviceId.
     */
    public void setDeivceId(String deivceId) {
        this.deivceId = deivceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(String bodyFat) {
        this.bodyFat = bodyFat;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(String visceralFat) {
        this.visceralFat = visceralFat;
    }

    public String getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(String bodyWater) {
        this.bodyWater = bodyWater;
    }

    public String getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(String muscleMass) {
        this.muscleMass = muscleMass;
    }

    public String getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(String boneMass) {
        this.boneMass = boneMass;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getMetabolivAge() {
        return metabolivAge;
    }

    public void setMetabolivAge(String metabolivAge) {
        this.metabolivAge = metabolivAge;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getSkeletalMuscle() {
        return skeletalMuscle;
    }

    public void setSkeletalMuscle(String skeletalMuscle) {
        this.skeletalMuscle = skeletalMuscle;
    }

    public String getSubcutaneousFat() {
        return subcutaneousFat;
    }

    public void setSubcutaneousFat(String subcutaneousFat) {
        this.subcutaneousFat = subcutaneousFat;
    }

    public String getFatFreeBodyWeight() {
        return fatFreeBodyWeight;
    }

    public void setFatFreeBodyWeight(String fatFreeBodyWeight) {
        this.fatFreeBodyWeight = fatFreeBodyWeight;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields by their Java names, including deivceId, and a null field
        // prints as the word null, for example weight='null'.
        return "ScaleHistoryDetailEntity{" +
                "deivceId='" + deivceId + '\'' +
                ", userId='" + userId + '\'' +
                ", weight='" + weight + '\'' +
                ", bodyFat='" + bodyFat + '\'' +
                ", bmi='" + bmi + '\'' +
                ", visceralFat='" + visceralFat + '\'' +
                ", bodyWater='" + bodyWater + '\'' +
                ", muscleMass='" + muscleMass + '\'' +
                ", boneMass='" + boneMass + '\'' +
                ", bmr='" + bmr + '\'' +
                ", metabolivAge='" + metabolivAge + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", protein='" + protein + '\'' +
                ", skeletalMuscle='" + skeletalMuscle + '\'' +
                ", subcutaneousFat='" + subcutaneousFat + '\'' +
                ", fatFreeBodyWeight='" + fatFreeBodyWeight + '\'' +
                '}';
    }
}
