package com.velrivik.base.constant;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide values: the current family, the picture folder, the server the device is given during
 * Wi-Fi setup, and the product ids of the catalogue.
 */
public class Constant {

    /** Id of the user's current family (the first of the family list); empty or null when none. */
    public static String FAMILYID = "";

    /** Folder of the avatar photos and crops, ending with a separator. */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/SmartLight/";

    /** The MQTT host that a light is given with the Wi-Fi settings (BLE command 13). */
    public static final String deviceURL = "us-mqtt.service.example";

    /**
     * The product ids of the cloud catalogue (TBDevice.productId, TBProduct.id):
     * [0] Wi-Fi+BLE bulb (panel device type 1), [1] and [2] Wi-Fi+BLE lights (type 2),
     * [3] Wi-Fi+BLE light strip (type 3), [4] QN body-fat scale, [5] smart socket,
     * [6] BLE-only light (type 4), [7] [8] [9] RGBIC strips ([9] is also any device that
     * advertises product code "300029").
     */
    public static final String[] ProductIDs = {
            "SL-WB-01", "SL-WB-02", "SL-WB-03", "SL-WB-04", "SL-QN-SCALE",
            "SL-SOCKET", "SL-BLE-01", "SL-RGBIC-01", "SL-RGBIC-02", "SL-RGBIC-03"
    };

    /** The catalogue sections of the add-device screens. */
    public static final List<String> smartLightProductList = Arrays.asList(
            ProductIDs[0], ProductIDs[1], ProductIDs[2], ProductIDs[3], ProductIDs[6],
            ProductIDs[7], ProductIDs[8], ProductIDs[9]);
    public static final List<String> smartHomeProductList = Arrays.asList(ProductIDs[5]);
    public static final List<String> smartHealthProductList = Arrays.asList(ProductIDs[4]);
}
