package com.soldaren.blelib;

/**
 * A device found by a scan, as the search screens list it.
 */
public class BleEntity {
    /**
     * The device's own MAC from its advertisement, lower-case hex without colons (the cloud's
     * extAddr).
     */
    public String mac;
    /**
     * The Bluetooth address to connect to.
     */
    public String address;
    public String bluetoothName;
    /**
     * The advertisement's two head bytes as text; "TB" for the app's devices.
     */
    public String head;
    public String productCode;
    public String productID;
    public String imageUrl;
    public boolean canBind;
}
