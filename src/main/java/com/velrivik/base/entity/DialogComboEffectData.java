/*
 * Carries the inputs for a combo effect dialog in public fields that the caller sets: a title, a
 * list of styles, one combo entry, cancel flags and two listeners.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;

import com.velrivik.base.net.entity.DiyStyleEntity;
import com.velrivik.base.net.entity.RgbicDiyEntity;

import java.util.ArrayList;

public class DialogComboEffectData {
    // 内容属性
    public String title;
    public ArrayList<DiyStyleEntity> styles;
    /**
     * A single combo entry kept apart from the styles list; this class has no code that links the
     * two.
     */
    public RgbicDiyEntity.ComboDtoBean comboDto;

    // 行为控制
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    // 监听器
    public DialogInterface.OnDismissListener dismissListener;
    public OnConfirmListener optionSelectedListener;

    public interface OnConfirmListener {
        void onConfirm(RgbicDiyEntity.ComboDtoBean comboDtoBean);
    }
}
