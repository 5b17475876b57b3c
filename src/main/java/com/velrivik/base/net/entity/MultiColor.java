package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved multi-colour set of the user ("my colours"): its name and colours as text, with the id
 * and date the cloud gives it. Parcelable, as the colour screens hand the sets to the editor.
 */
public class MultiColor implements Parcelable {
    private String id;
    private String name;
    private String colorList;
    private String createDate;

    public MultiColor(String name, String colorList) {
        this.name = name;
        this.colorList = colorList;
    }

    protected MultiColor(Parcel in) {
        id = in.readString();
        name = in.readString();
        colorList = in.readString();
        createDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(colorList);
        dest.writeString(createDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiColor> CREATOR = new Creator<MultiColor>() {
        @Override
        public MultiColor createFromParcel(Parcel in) {
            return new MultiColor(in);
        }

        @Override
        public MultiColor[] newArray(int size) {
            return new MultiColor[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getColorList() {
        return colorList;
    }

    public String getCreateDate() {
        return createDate;
    }
}
