package com.qn.device.out;

import android.content.Context;
import android.content.SharedPreferences;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

/** Stand-in for the QN scale SDK's settings (com.qn.device.out.QNConfig): the weight unit, kept in the app's preferences. */
public class QNConfig {
    private static final String KEY_UNIT = "unit";
    private final SharedPreferences preferences;
    private int unit;

    QNConfig(Context context) {
        preferences = context.getSharedPreferences("qn_config", Context.MODE_PRIVATE);
        unit = preferences.getInt(KEY_UNIT, QNBleApi.UNIT_KG);
    }

    /** QNBleApi.UNIT_KG, UNIT_LB or UNIT_ST. */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void save(QNResultCallback callback) {
        preferences.edit().putInt(KEY_UNIT, unit).apply();
        QNBleApi.answer(callback, CheckStatus.OK);
    }
}
