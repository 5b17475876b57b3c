/*
 * Holds one data point (id, index, name, type and a value of any type) and lets Android pass it
 * between components as a Parcel. writeToParcel and the Parcel constructor must stay in step,
 * because both handle the same five fields in the same order. The CREATOR routes all reading
 * through that constructor.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product Point Value Abstract
 */
public class PointAbstractEntity implements Parcelable {
    private String id; //point id
    private Integer pointIndex; //point index
    private String pointName; //point name
    private Object dataValue; //Point data value abstract data
    private Integer pointType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public Object getDataValue() {
        return dataValue;
    }

    public void setDataValue(Object dataValue) {
        this.dataValue = dataValue;
    }

    public Integer getPointType() {
        return pointType;
    }

    public void setPointType(Integer pointType) {
        this.pointType = pointType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeValue is used for the Integer fields so that a null index or type survives the
        // round trip; writeInt would throw when unboxing null.
        dest.writeValue(this.pointIndex);
        dest.writeString(this.pointName);
        // The cast needs dataValue to be null or a Parcelable. Any other object, such as a plain
        // String or Integer, makes writing throw ClassCastException.
        dest.writeParcelable((Parcelable) this.dataValue, flags);
        dest.writeValue(this.pointType);
    }

    public PointAbstractEntity() {
    }

    protected PointAbstractEntity(Parcel in) {
        this.id = in.readString();
        this.pointIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pointName = in.readString();
        // The value is read back with this class's class loader, so the concrete Parcelable class
        // of the stored value must be loadable through it.
        this.dataValue = in.readParcelable(PointAbstractEntity.class.getClassLoader());
        this.pointType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PointAbstractEntity> CREATOR = new Creator<PointAbstractEntity>() {
        @Override
        public PointAbstractEntity createFromParcel(Parcel source) {
            return new PointAbstractEntity(source);
        }

        @Override
        public PointAbstractEntity[] newArray(int size) {
            return new PointAbstractEntity[size];
        }
    };
}
