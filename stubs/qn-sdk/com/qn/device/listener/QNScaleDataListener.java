/*
 * Callbacks for weights, stored readings, electric value, state and events.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

/** Stand-in for the QN scale SDK's measurement listener (com.qn.device.listener.QNScaleDataListener). */
public interface QNScaleDataListener {
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedData);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int scaleState);

    void onScaleEventChange(QNBleDevice device, int eventCode);
}
