/*
 * Groups product categories under one named big category and passes the group between Android
 * components as a Parcel. The category list is written with writeTypedList and rebuilt through
 * TBProductCategory.CREATOR. A nested greenDAO converter stores the same list as one JSON string
 * column. writeToParcel, readFromParcel and the Parcel constructor share one field order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.utils.GsonUtils;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Big Category Information
 */
public class TBBigCategory implements Parcelable {
    private String id;
    private String categorName;
    private List<TBProductCategory> productCategories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    public List<TBProductCategory> getProductCategories() {
        return productCategories;
    }

    public void setProductCategories(List<TBProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.categorName);
        dest.writeTypedList(this.productCategories);
    }

    /**
     * Custom method - object rereading
     * Implement object rereading of data stored in Parcelable
     *
     * @param dest
     */
    public void readFromParcel(Parcel dest) {
        // Refills this existing instance from a Parcel that writeToParcel produced, in the same
        // order. It replaces the list rather than merging into it.
        this.id = dest.readString();
        this.categorName = dest.readString();
        this.productCategories = dest.createTypedArrayList(TBProductCategory.CREATOR);
    }

    public TBBigCategory() {
    }


    /**
     * Keeps the given list reference as it is.
     */
    public TBBigCategory(String id, String categorName,
            List<TBProductCategory> productCategories) {
        this.id = id;
        this.categorName = categorName;
        this.productCategories = productCategories;
    }


    /**
     * Converts the category list to and from a JSON string. A null column value or a null list
     * passes through as null, while an empty list is stored as "[]".
     */
    public static class TBBigCategoryConverter implements PropertyConverter<List<TBProductCategory>, String> {

        private Gson gson = GsonUtils.builder();

        @Override
        public List<TBProductCategory> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) return null;
            // The TypeToken keeps the element type, so Gson builds TBProductCategory objects
            // rather than generic maps.
            return gson.fromJson(databaseValue, new TypeToken<List<TBProductCategory>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<TBProductCategory> entityProperty) {
            if (entityProperty == null) return null;
            return gson.toJson(entityProperty);
        }
    }


    protected TBBigCategory(Parcel in) {
        this.id = in.readString();
        this.categorName = in.readString();
        // A list written as null comes back null, and an empty list comes back empty.
        this.productCategories = in.createTypedArrayList(TBProductCategory.CREATOR);
    }

    public static final Parcelable.Creator<TBBigCategory> CREATOR = new Parcelable.Creator<TBBigCategory>() {
        @Override
        public TBBigCategory createFromParcel(Parcel source) {
            return new TBBigCategory(source);
        }

        @Override
        public TBBigCategory[] newArray(int size) {
            return new TBBigCategory[size];
        }
    };
}
