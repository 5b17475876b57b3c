package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;

/**
 * Data points sent to one sub-device of a gateway: its mac and the points to set.
 */
public class MqttData {
    public String mac;
    public List<TBAttribute> command;
}
