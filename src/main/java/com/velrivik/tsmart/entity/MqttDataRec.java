package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

/**
 * Data points that one device reports: its mac and its points keyed by point name, e.g.
 * {"mac":"A4C138000001","command":{"brightness":{"i":7,"t":1,"v":80}}}.
 */
public class MqttDataRec {
    public String mac;
    public Map<String, TBAttribute> command;
}
