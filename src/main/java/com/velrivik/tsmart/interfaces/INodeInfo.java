package com.velrivik.tsmart.interfaces;

/**
 * A node of the Bluetooth mesh: its unicast address and its on/off state (-1 when unknown).
 */
public interface INodeInfo {
    int getMeshAddress();

    int getOnOff();
}
