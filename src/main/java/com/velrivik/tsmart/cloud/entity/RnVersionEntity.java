/*
 * Describes a downloadable zip package version: id, version number, name, type, a detail object
 * and a local file path. It carries this data in two ways: as an Android Parcel, and through a
 * greenDAO converter that stores the nested detail as one JSON string column. writeToParcel,
 * readFromParcel and the Parcel constructor all handle the six fields in the same order, so adding
 * a field means changing all three together.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.utils.GsonUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Rn ZIP package version information
 */
public class RnVersionEntity implements Parcelable {

    private String id;
    private int version;
    private String name;
    private int type;
    private RnVersionDetail rnVersionDetail;
    private String filePath; //local zip path

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RnVersionDetail getRnVersionDetail() {
        return rnVersionDetail;
    }

    public void setRnVersionDetail(RnVersionDetail rnVersionDetail) {
        this.rnVersionDetail = rnVersionDetail;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public RnVersionEntity() {
    }

    /**
     * Sets all six fields directly; nothing is checked, so a null detail or path is kept as given.
     */
    public RnVersionEntity(String id, int version, String name, int type, RnVersionDetail rnVersionDetail,
                           String filePath) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.type = type;
        this.rnVersionDetail = rnVersionDetail;
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.version);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // The detail is written as a nested Parcelable; a null detail is written as a null marker
        // and reads back as null.
        dest.writeParcelable(this.rnVersionDetail, flags);
        dest.writeString(this.filePath);
    }

    /**
     * Custom method - object rereading
     * Implement object rereading of data stored in Parcelable
     *
     * @param dest
     */
    public void readFromParcel(Parcel dest) {
        //Objects returned in the order they are written
        this.id = dest.readString();
        // Overwrites the fields of this existing instance instead of creating a new one. The
        // Parcel must be positioned at data that writeToParcel produced.
        this.version = dest.readInt();
        this.name = dest.readString();
        this.type = dest.readInt();
        this.rnVersionDetail = dest.readParcelable(RnVersionDetail.class.getClassLoader());
        this.filePath = dest.readString();
    }

    /**
     * RnVersionEntity conversion
     */
    public static class RnVersionDetailConverter implements PropertyConverter<RnVersionDetail, String> {

        /**
         * One Gson instance serves both directions. A null column value or a null detail passes
         * through as null rather than becoming the JSON text null.
         */
        private Gson gson = GsonUtils.builder();

        @Override
        public RnVersionDetail convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) return null;
            // The anonymous TypeToken subclass gives Gson RnVersionDetail as the target type.
            return gson.fromJson(databaseValue, new TypeToken<RnVersionDetail>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(RnVersionDetail entityProperty) {
            if (entityProperty == null) return null;
            return gson.toJson(entityProperty);
        }
    }


    protected RnVersionEntity(Parcel in) {
        this.id = in.readString();
        this.version = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        // The nested detail is read with RnVersionDetail's class loader, the same as in
        // readFromParcel.
        this.rnVersionDetail = in.readParcelable(RnVersionDetail.class.getClassLoader());
        this.filePath = in.readString();
    }

    public static final Creator<RnVersionEntity> CREATOR = new Creator<RnVersionEntity>() {
        @Override
        public RnVersionEntity createFromParcel(Parcel source) {
            return new RnVersionEntity(source);
        }

        @Override
        public RnVersionEntity[] newArray(int size) {
            return new RnVersionEntity[size];
        }
    };
}
