/*
 * Holds one scene label, with its id and name and the list of effects filed under it. Only the
 * nested effect type implements Parcelable, so a single effect can travel through an Android
 * Parcel while the label itself cannot. The label stores and returns its list as the same
 * reference, with no copy.
 */
package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SceneLabelEntity {
    private String labelId;
    private String labelName;
    /**
     * Null until setEffectArr runs; getEffectArr returns this stored list itself, so changes made
     * through the returned list are seen by the label.
     */
    private List<EffectArrBean> effectArr;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public List<EffectArrBean> getEffectArr() {
        return effectArr;
    }

    public void setEffectArr(List<EffectArrBean> effectArr) {
        this.effectArr = effectArr;
    }

    public static class EffectArrBean implements Parcelable {
        private String effectId;
        private String effectName;
        private String effectPic;
        private int publishStatus;
        private int effectNumber;

        /**
         * The only constructor rebuilds an effect from a Parcel, reading three strings and then
         * two ints. This order must stay identical to writeToParcel, because Parcel values carry
         * no field names and one mismatch would shift every later field.
         */
        protected EffectArrBean(Parcel in) {
            effectId = in.readString();
            effectName = in.readString();
            effectPic = in.readString();
            publishStatus = in.readInt();
            effectNumber = in.readInt();
        }

        public String getEffectId() {
            return effectId;
        }

        public void setEffectId(String effectId) {
            this.effectId = effectId;
        }

        public String getEffectName() {
            return effectName;
        }

        public void setEffectName(String effectName) {
            this.effectName = effectName;
        }

        public String getEffectPic() {
            return effectPic;
        }

        public void setEffectPic(String effectPic) {
            this.effectPic = effectPic;
        }

        public int getPublishStatus() {
            return publishStatus;
        }

        public void setPublishStatus(int publishStatus) {
            this.publishStatus = publishStatus;
        }

        public int getEffectNumber() {
            return effectNumber;
        }

        public void setEffectNumber(int effectNumber) {
            this.effectNumber = effectNumber;
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcelled data holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(effectId);
            dest.writeString(effectName);
            dest.writeString(effectPic);
            dest.writeInt(publishStatus);
            dest.writeInt(effectNumber);
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild instances, so renaming
         * or removing it breaks unparcelling. newArray only allocates an array of nulls of the
         * requested size.
         */
        public static final Creator<EffectArrBean> CREATOR = new Creator<EffectArrBean>() {
            @Override
            public EffectArrBean createFromParcel(Parcel in) {
                return new EffectArrBean(in);
            }

            @Override
            public EffectArrBean[] newArray(int size) {
                return new EffectArrBean[size];
            }
        };
    }
}
