package com.soldaren.blelib;

/**
 * Receives each frame that BlePackageUtil.onParsePackage reads whole and intact.
 */
public interface BlePackageCallback {
    void onBlePackage(BlePackage blePackage);
}
