package com.velrivik.base.net.entity;

import java.util.List;

/**
 * A DIY style of the RGBIC strips with its effects (HttpManage.queryDiyStyleList).
 */
public class DiyStyleEntity {
    private String styleId;
    private String styleName;
    private String styleNumber;
    private List<EffectListBean> effectList;

    public String getStyleId() {
        return styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getStyleNumber() {
        return styleNumber;
    }

    public List<EffectListBean> getEffectList() {
        return effectList;
    }

    /**
     * An effect of the style: its id, name and number on the device.
     */
    public static class EffectListBean {
        private String effectsTypeId;
        private String effectsTypeName;
        private String effectNumber;

        public String getEffectsTypeId() {
            return effectsTypeId;
        }

        public String getEffectsTypeName() {
            return effectsTypeName;
        }

        public String getEffectNumber() {
            return effectNumber;
        }
    }
}
