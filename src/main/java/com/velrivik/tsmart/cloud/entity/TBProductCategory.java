/*
 * Models a product category with its list of products, and can be carried through a Parcel. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, and the product
 * list goes through TBProduct.CREATOR as a typed list. The nested converter lets greenDAO store a
 * product list as one JSON string column and rebuild it on load.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.utils.GsonUtils;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TBProductCategory implements Parcelable {
    private String id;
    private String typeName;
    private String companyId;
    private int del_flag;
    private String createTime;
    private String updateTime;
    private List<TBProduct> productList;

    /**
     * Must read in exactly the order writeToParcel writes, or every later field is misread.
     */
    protected TBProductCategory(Parcel in) {
        id = in.readString();
        typeName = in.readString();
        companyId = in.readString();
        del_flag = in.readInt();
        createTime = in.readString();
        updateTime = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        productList = in.createTypedArrayList(TBProduct.CREATOR);
    }

    public TBProductCategory() {
    }

    /**
     * The product list is kept by reference, not copied.
     */
    public TBProductCategory(String id, String typeName, String companyId, int del_flag, String createTime, String updateTime, List<TBProduct> productList) {
        this.id = id;
        this.typeName = typeName;
        this.companyId = companyId;
        this.del_flag = del_flag;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.productList = productList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(int del_flag) {
        this.del_flag = del_flag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<TBProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<TBProduct> productList) {
        this.productList = productList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(typeName);
        dest.writeString(companyId);
        dest.writeInt(del_flag);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeTypedList(productList);
    }

    /**
     * Converts a product list to and from one JSON string, so greenDAO can keep the list in a
     * single TEXT column.
     */
    public static class TBProductConverter implements PropertyConverter<List<TBProduct>, String> {

        private Gson gson;

        public TBProductConverter() {
            // One Gson instance, from GsonUtils.builder, is built per converter and reused for
            // every conversion.
            gson = GsonUtils.builder();
        }

        @Override
        public List<TBProduct> convertToEntityProperty(String databaseValue) {
            // A NULL column stays null instead of becoming an empty list.
            if (databaseValue == null) {
                return null;
            }
            // The TypeToken subclass keeps the generic element type, which a plain List.class
            // would erase. As a result, the elements come back as TBProduct objects.
            return gson.fromJson(databaseValue,
                    new TypeToken<List<TBProduct>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<TBProduct> entityProperty) {
            // A null list becomes NULL in the column, which convertToEntityProperty turns back
            // into null.
            if (entityProperty == null) {
                return null;
            }
            return gson.toJson(entityProperty);
        }
    }

    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel, including
     * inside the typed lists that hold categories.
     */
    public static final Creator<TBProductCategory> CREATOR = new Creator<TBProductCategory>() {
        @Override
        public TBProductCategory createFromParcel(Parcel in) {
            return new TBProductCategory(in);
        }

        @Override
        public TBProductCategory[] newArray(int size) {
            return new TBProductCategory[size];
        }
    };
}
