/*
 * Carries a product between Android components as a Parcelable: writeToParcel writes its six
 * strings, and CREATOR hands the parcel to the protected constructor, which reads them back.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product the app can add: its id, name, model, picture, the code its Bluetooth advertisement
 * carries and its product type (for the help pages).
 */
public class TBProduct implements Parcelable {
    private String id;
    private String name;
    private String model;
    private String image;
    private String productCode;
    private String productTypeId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getImage() {
        return image;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, name, model, image, productCode,
     * productTypeId). Parcel strings carry no names, so moving one line on either side would shift
     * every later value into the wrong field.
     */
    protected TBProduct(Parcel in) {
        id = in.readString();
        name = in.readString();
        model = in.readString();
        image = in.readString();
        productCode = in.readString();
        productTypeId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(image);
        dest.writeString(productCode);
        dest.writeString(productTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a TBProduct from a parcel, for example
     * an Intent extra.
     */
    public static final Creator<TBProduct> CREATOR = new Creator<TBProduct>() {
        @Override
        public TBProduct createFromParcel(Parcel in) {
            return new TBProduct(in);
        }

        @Override
        public TBProduct[] newArray(int size) {
            return new TBProduct[size];
        }
    };
}
