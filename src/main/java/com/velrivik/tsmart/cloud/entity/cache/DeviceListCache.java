/*
 * Holds one user's device list for one family, together with the two ids that key it, and moves it
 * two ways. It goes through an Android Parcel, or into a greenDAO string column via the nested
 * converter, which stores the list as JSON text built by the Gson from GsonUtils. The parcel path
 * and the database path are separate, and neither calls the other.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

//千万不要随便改动这个类,要不然缓存会失效
public class DeviceListCache implements Parcelable {
    private String userId;
    private String familyId;
    private List<TBDevice> list;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TBDevice> getList() {
        return list;
    }

    public void setList(List<TBDevice> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
        // writeList stores each element with its type, so the Parcel constructor must read the
        // list back with a class loader that can find TBDevice.
        dest.writeList(this.list);
    }

    public DeviceListCache() {
    }

    protected DeviceListCache(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
        // readList fills a list that already exists, hence the fresh ArrayList before it.
        this.list = new ArrayList<TBDevice>();
        in.readList(this.list, TBDevice.class.getClassLoader());
    }

    /**
     * Arguments go in the order user id, then family id, unlike the scene and linkage caches,
     * which take family id first.
     */
    public DeviceListCache(String userId, String familyId, List<TBDevice> list) {
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    public static final Parcelable.Creator<DeviceListCache> CREATOR = new Parcelable.Creator<DeviceListCache>() {
        @Override
        public DeviceListCache createFromParcel(Parcel source) {
            return new DeviceListCache(source);
        }

        @Override
        public DeviceListCache[] newArray(int size) {
            return new DeviceListCache[size];
        }
    };

    public static class DeviceListCacheConverter implements PropertyConverter<List<TBDevice>, String> {
        private Gson gson = GsonUtils.builder();

        @Override
        public List<TBDevice> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds TBDevice objects rather than untyped maps.
            List<TBDevice> list = gson.fromJson(databaseValue, new TypeToken<List<TBDevice>>() {
            }.getType());
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<TBDevice> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return gson.toJson(entityProperty);
        }
    }
}
