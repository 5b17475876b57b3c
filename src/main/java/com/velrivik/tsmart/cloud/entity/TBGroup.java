/*
 * Describes a device group and carries it between Android components as a Parcelable.
 * writeToParcel and both readers (the Parcel constructor and readFromParcel) handle fields in the
 * same order: id, name, on/off value, abstract id, map size followed by key/value pairs, mesh id,
 * mesh group address text, and group support flag. A change to one of these three methods must be
 * mirrored in the other two. The mesh group address is kept as hex text and parsed to an int when
 * read.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TBGroup implements Parcelable {

    private String id;
    private String groupName;
    /**
     * Defaults to false in both constructors, but a parcel can restore null, because writeValue
     * preserves null.
     */
    private Boolean onoff;
    private String abstractId;
    private Map<String, PointAbstractEntity> abstractCategoriesMap;
    private String meshId;
    /**
     * Kept as hex text and parsed by getMeshGroupAddr.
     */
    private String meshGroupAddr;
    private int supportGroup;

    public TBGroup() {
        onoff = false;
    }

    protected TBGroup(Parcel in) {
        onoff = false;
        id = in.readString();
        groupName = in.readString();
        // readValue is paired with writeValue so that a null onoff survives the round trip.
        onoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        abstractId = in.readString();
        // The map arrives as a count followed by that many key and value pairs. A count of 0 gives
        // an empty map, so a map written as null comes back empty rather than null.
        int count = in.readInt();
        abstractCategoriesMap = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            // The class loader lets the parcel rebuild the PointAbstractEntity values.
            PointAbstractEntity entity = in.readParcelable(PointAbstractEntity.class.getClassLoader());
            abstractCategoriesMap.put(key, entity);
        }
        meshId = in.readString();
        meshGroupAddr = in.readString();
        supportGroup = in.readInt();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Boolean getOnoff() {
        return onoff;
    }

    public void setOnoff(Boolean onoff) {
        this.onoff = onoff;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public Map<String, PointAbstractEntity> getAbstractCategoriesMap() {
        return abstractCategoriesMap;
    }

    public void setAbstractCategoriesMap(Map<String, PointAbstractEntity> abstractCategoriesMap) {
        this.abstractCategoriesMap = abstractCategoriesMap;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    /**
     * Parses the hex text: "C001" gives 49153. Null, empty or non-hex text gives -1.
     */
    public int getMeshGroupAddr() {
        int i = -1;
        try {
            try {
                if (!TextUtils.isEmpty(meshGroupAddr)) {
                    i = Integer.parseInt(meshGroupAddr, 16);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        } catch (Throwable e) {
            return i;
        }
        return i;
    }

    public void setMeshGroupAddr(String meshGroupAddr) {
        this.meshGroupAddr = meshGroupAddr;
    }

    public int getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(int supportGroup) {
        this.supportGroup = supportGroup;
    }

    /**
     * Overwrites every field of an existing instance in the same order writeToParcel writes them.
     */
    public void readFromParcel(Parcel source) {
        id = source.readString();
        groupName = source.readString();
        onoff = (Boolean) source.readValue(Boolean.class.getClassLoader());
        abstractId = source.readString();
        int count = source.readInt();
        abstractCategoriesMap = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String key = source.readString();
            PointAbstractEntity entity = source.readParcelable(PointAbstractEntity.class.getClassLoader());
            abstractCategoriesMap.put(key, entity);
        }
        meshId = source.readString();
        meshGroupAddr = source.readString();
        supportGroup = source.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild TBGroup instances and arrays from a Parcel.
     */
    public static final Creator<TBGroup> CREATOR = new Creator<TBGroup>() {
        @Override
        public TBGroup createFromParcel(Parcel in) {
            return new TBGroup(in);
        }

        @Override
        public TBGroup[] newArray(int size) {
            return new TBGroup[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(groupName);
        dest.writeValue(onoff);
        dest.writeString(abstractId);
        // A null abstractCategoriesMap is written as an empty map. The no-argument constructor leaves it null.
        Map<String, PointAbstractEntity> categoriesMap = abstractCategoriesMap != null
                ? abstractCategoriesMap : new HashMap<String, PointAbstractEntity>();
        dest.writeInt(categoriesMap.size());
        for (Map.Entry<String, PointAbstractEntity> entitySet : categoriesMap.entrySet()) {
            dest.writeString(entitySet.getKey());
            // Each value writes itself through its own Parcelable implementation, with the
            // caller's flags passed on.
            dest.writeParcelable(entitySet.getValue(), flags);
        }
        dest.writeString(meshId);
        dest.writeString(meshGroupAddr);
        dest.writeInt(supportGroup);
    }
}
