/*
 * Told of a batch of firmware upgrade progress reports (FirmwareUpdateResult).
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.FirmwareUpdateResult;

import java.util.List;

public interface FirmwareUpdateResultCallback {
    void onFirmwareUpdateResult(List<FirmwareUpdateResult> list);
}
