package com.velrivik.lib.ble.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What BleBaseUtil.parseData finds in an advertisement. A field stays null (uuids: empty) when the
 * advertisement lacks it.
 */
public class ParsedUuid {
    /**
     * Service UUIDs, the 16-bit ones widened to the Bluetooth base UUID.
     */
    public List<UUID> uuids = new ArrayList<>();
    public String localName;
    /**
     * The manufacturer-specific data whole, its first two bytes (the company id field) included.
     */
    public byte[] manufacturer;
}
