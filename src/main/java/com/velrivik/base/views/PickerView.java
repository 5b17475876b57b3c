package com.velrivik.base.views;

import android.content.Context;
import android.util.AttributeSet;

import com.velrivik.base.views.wheel.WheelPicker;

import java.util.List;

/**
 * The texts wheel of TimerSelectDialog: a WheelPicker of strings that turns round (unless
 * setCanScrollLoop(false)).
 */
public class PickerView extends WheelPicker {

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(true);
    }

    public void setDataList(List<String> dataList) {
        setData(dataList);
    }

    public void setSelected(int position) {
        setSelectedItemPosition(position);
    }

    public String getSelectText() {
        return getData().isEmpty() ? "" : String.valueOf(getData().get(getCurrentItemPosition()));
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        setCyclic(canScrollLoop);
    }

    /** Drops the listener when the dialog closes. */
    public void onDestroy() {
        setOnItemSelectedListener(null);
    }
}
