/*
 * Caches one user's linkage list for one family. The data leaves in two forms: an Android Parcel,
 * in which the list is written as typed Parcelables, and a greenDAO text column, filled by the
 * nested converter with JSON from the Gson that GsonUtils builds. A null list stays null through
 * the converter in both directions.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.utils.GsonUtils;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

//千万不要随便改动这个类,要不然缓存会失效
public class LinkageListCache implements Parcelable {
    private String userId;
    private String familyId;
    private List<LinkageEntity> list;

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

    public List<LinkageEntity> getList() {
        return list;
    }

    public void setList(List<LinkageEntity> list) {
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
        // writeTypedList writes only each element's fields, not its class, so reading needs
        // LinkageEntity.CREATOR, as the Parcel constructor uses. The write and read calls must
        // stay paired.
        dest.writeTypedList(this.list);
    }

    public LinkageListCache() {
    }

    protected LinkageListCache(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
        // createTypedArrayList builds and returns a new list, so unlike readList no list has to
        // exist beforehand.
        this.list = in.createTypedArrayList(LinkageEntity.CREATOR);
    }

    /**
     * Family id comes first here, the reverse of the field and parcel order, so callers must pass
     * the ids in this order.
     */
    public LinkageListCache(String familyId, String userId, List<LinkageEntity> list) {
        this.familyId = familyId;
        this.userId = userId;
        this.list = list;
    }

    public static final Parcelable.Creator<LinkageListCache> CREATOR = new Parcelable.Creator<LinkageListCache>() {
        @Override
        public LinkageListCache createFromParcel(Parcel source) {
            return new LinkageListCache(source);
        }

        @Override
        public LinkageListCache[] newArray(int size) {
            return new LinkageListCache[size];
        }
    };

    public static class LinkageListCacheConverter implements PropertyConverter<List<LinkageEntity>, String> {
        private Gson gson = GsonUtils.builder();

        @Override
        public List<LinkageEntity> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // The TypeToken keeps the List<LinkageEntity> element type at run time so Gson can
            // build typed entries.
            List<LinkageEntity> entityList = gson.fromJson(databaseValue, new TypeToken<List<LinkageEntity>>() {
            }.getType());
            return entityList;
        }

        @Override
        public String convertToDatabaseValue(List<LinkageEntity> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return gson.toJson(entityProperty);
        }
    }
}
