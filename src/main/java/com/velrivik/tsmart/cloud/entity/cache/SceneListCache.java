/*
 * Bundles a family's scene list with the user and family ids it belongs to. It can be sent through
 * an Android Parcel, with the ids as strings followed by a typed list. It can also be stored by
 * greenDAO as one string column, which the nested converter fills with JSON from the GsonUtils
 * Gson and reads back into SceneEntity objects.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.utils.GsonUtils;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

//千万不要随便改动这个类,要不然缓存会失效
public class SceneListCache implements Parcelable {
    private String userId;
    private String familyId;
    private List<SceneEntity> list;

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

    public List<SceneEntity> getList() {
        return list;
    }

    public void setList(List<SceneEntity> list) {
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
        // Typed list writing omits class names, so the Parcel constructor must rebuild entries
        // with SceneEntity.CREATOR and read in the same order: user id, family id, list.
        dest.writeTypedList(this.list);
    }

    public SceneListCache() {
    }

    protected SceneListCache(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
        this.list = in.createTypedArrayList(SceneEntity.CREATOR);
    }

    /**
     * Takes the family id before the user id, matching the linkage cache but not the device cache.
     */
    public SceneListCache(String familyId, String userId, List<SceneEntity> list) {
        this.familyId = familyId;
        this.userId = userId;
        this.list = list;
    }

    public static final Parcelable.Creator<SceneListCache> CREATOR = new Parcelable.Creator<SceneListCache>() {
        @Override
        public SceneListCache createFromParcel(Parcel source) {
            return new SceneListCache(source);
        }

        @Override
        public SceneListCache[] newArray(int size) {
            return new SceneListCache[size];
        }
    };

    public static class SceneListCacheConverter implements PropertyConverter<List<SceneEntity>, String> {
        private Gson gson = GsonUtils.builder();

        @Override
        public List<SceneEntity> convertToEntityProperty(String databaseValue) {
            // An absent column value maps to a null list rather than an empty one, and
            // convertToDatabaseValue maps a null list back to null.
            if (databaseValue == null) {
                return null;
            }
            List<SceneEntity> sceneEntityList = gson.fromJson(databaseValue, new TypeToken<List<SceneEntity>>() {
            }.getType());
            return sceneEntityList;
        }

        @Override
        public String convertToDatabaseValue(List<SceneEntity> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return gson.toJson(entityProperty);
        }
    }
}
