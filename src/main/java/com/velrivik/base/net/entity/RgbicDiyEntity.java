/*
 * Holds one DIY entry, with its name, colour list string, speed, style and effect references,
 * owner, dates and a list of combo entries, and lets Android copy it, nested entries included,
 * through a Parcel. writeToParcel and the Parcel constructor walk the same fourteen fields in the
 * same order. A new field must go at the same position in both, or every later value is read into
 * the wrong field. ComboDtoBean follows the same pattern for each combo entry.
 */
package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RgbicDiyEntity implements Parcelable {

    /**
     * Colour data kept as one string; this class stores and copies it as it is and never parses
     * it.
     */
    private String colorList;
    private String createDate;
    private String diyName;
    private String id;
    /**
     * The only int in the entry, moved with writeInt and readInt; every other field except
     * comboDto is a string.
     */
    private int speed;
    private String styleId;
    private String styleName;
    /**
     * Style and effect numbers are strings here, while SceneDiyDetailEntity keeps styleNumber as
     * an int.
     */
    private String styleNumber;

    private String effectNumber;
    private String effectsTypeId;
    private String effectsTypeName;

    private String updateDate;
    private String userId;
    /**
     * Combo entries, each copied through the Parcel with ComboDtoBean.CREATOR.
     */
    private List<ComboDtoBean> comboDto;

    public RgbicDiyEntity() {
    }

    protected RgbicDiyEntity(Parcel in) {
        colorList = in.readString();
        createDate = in.readString();
        diyName = in.readString();
        id = in.readString();
        speed = in.readInt();
        styleId = in.readString();
        styleName = in.readString();
        styleNumber = in.readString();
        effectNumber = in.readString();
        effectsTypeId = in.readString();
        effectsTypeName = in.readString();
        updateDate = in.readString();
        userId = in.readString();
        // The combo list is read last, matching writeToParcel, and a list written as null comes
        // back as null, not as an empty list.
        comboDto = in.createTypedArrayList(ComboDtoBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(colorList);
        dest.writeString(createDate);
        dest.writeString(diyName);
        dest.writeString(id);
        dest.writeInt(speed);
        dest.writeString(styleId);
        dest.writeString(styleName);
        dest.writeString(styleNumber);
        dest.writeString(effectNumber);
        dest.writeString(effectsTypeId);
        dest.writeString(effectsTypeName);
        dest.writeString(updateDate);
        dest.writeString(userId);
        // writeTypedList calls each entry's own writeToParcel, so ComboDtoBean's write order must
        // also stay in step with its Parcel constructor.
        dest.writeTypedList(comboDto);
    }

    /**
     * Android uses CREATOR to rebuild entries from a Parcel and to make arrays of them.
     */
    public static final Creator<RgbicDiyEntity> CREATOR = new Creator<RgbicDiyEntity>() {
        @Override
        public RgbicDiyEntity createFromParcel(Parcel in) {
            return new RgbicDiyEntity(in);
        }

        @Override
        public RgbicDiyEntity[] newArray(int size) {
            return new RgbicDiyEntity[size];
        }
    };

    public String getColorList() {
        return colorList;
    }

    public void setColorList(String colorList) {
        this.colorList = colorList;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDiyName() {
        return diyName;
    }

    public void setDiyName(String diyName) {
        this.diyName = diyName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ComboDtoBean> getComboDto() {
        return comboDto;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list change this entry
     * too.
     */
    public void setComboDto(List<ComboDtoBean> comboDto) {
        this.comboDto = comboDto;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are held in the parcel.
        return 0;
    }


    public String getStyleNumber() {
        return styleNumber;
    }

    public void setStyleNumber(String styleNumber) {
        this.styleNumber = styleNumber;
    }

    public String getEffectNumber() {
        return effectNumber;
    }

    public void setEffectNumber(String effectNumber) {
        this.effectNumber = effectNumber;
    }

    public String getEffectsTypeId() {
        return effectsTypeId;
    }

    public void setEffectsTypeId(String effectsTypeId) {
        this.effectsTypeId = effectsTypeId;
    }

    public String getEffectsTypeName() {
        return effectsTypeName;
    }

    public void setEffectsTypeName(String effectsTypeName) {
        this.effectsTypeName = effectsTypeName;
    }


    /**
     * One item of the combo list: an id plus style and effect references, with no speed and no
     * colour list of its own.
     */
    public static class ComboDtoBean implements Parcelable {

        /**
         * Typed as Object and left out of both writeToParcel and the Parcel constructor, so an
         * entry copied through a Parcel has id null.
         */
        private Object id;
        private String effectNumber;
        private String effectsTypeId;
        private String effectsTypeName;
        private String styleId;
        private String styleName;
        private String styleNumber;

        public ComboDtoBean() {
        }

        protected ComboDtoBean(Parcel in) {
            effectNumber = in.readString();
            effectsTypeId = in.readString();
            effectsTypeName = in.readString();
            styleId = in.readString();
            styleName = in.readString();
            styleNumber = in.readString();
        }

        public static final Creator<ComboDtoBean> CREATOR = new Creator<ComboDtoBean>() {
            @Override
            public ComboDtoBean createFromParcel(Parcel in) {
                return new ComboDtoBean(in);
            }

            @Override
            public ComboDtoBean[] newArray(int size) {
                return new ComboDtoBean[size];
            }
        };

        public String getEffectNumber() {
            return effectNumber;
        }

        public void setEffectNumber(String effectNumber) {
            this.effectNumber = effectNumber;
        }

        public String getEffectsTypeId() {
            return effectsTypeId;
        }

        public void setEffectsTypeId(String effectsTypeId) {
            this.effectsTypeId = effectsTypeId;
        }

        public String getEffectsTypeName() {
            return effectsTypeName;
        }

        public void setEffectsTypeName(String effectsTypeName) {
            this.effectsTypeName = effectsTypeName;
        }

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public String getStyleId() {
            return styleId;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getStyleNumber() {
            return styleNumber;
        }

        public void setStyleNumber(String styleNumber) {
            this.styleNumber = styleNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads: effect number, type id and type name,
            // then style id, style name and style number.
            dest.writeString(effectNumber);
            dest.writeString(effectsTypeId);
            dest.writeString(effectsTypeName);
            dest.writeString(styleId);
            dest.writeString(styleName);
            dest.writeString(styleNumber);
        }
    }
}
