/*
 * Declares what the rest of the SDK reads from a device: its ids and address, type, name, product
 * and company, its cloud and mesh online states, and its mesh unicast address and keys. It also
 * offers two ways to hand the device new data point values.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Map;

/**
 * A device of the user (TBDevice).
 */
public interface ITBDevice {
    String getDeviceUid();

    String getDeviceId();

    String getExtAddr();

    int getDeviceType();

    String getDeviceName();

    String getProductId();

    String getCompanyId();

    boolean isOnline();

    void setOnline(boolean online);

    int getUnicastAddr();

    String getDeviceKey();

    String getDeviceUuid();

    boolean isMeshOnline();

    /**
     * Points come either as a list or keyed by String.
     */
    void notifyDataPointUpdate(List<TBAttribute> points);

    void notifyDataPointUpdate(Map<String, TBAttribute> attributeMap);
}
