/*
 * Runs one queued write. It finds the characteristic, checks that the data is present and the link
 * is up, writes, waits the manager's send delay, and posts the result to the manager's handler. An
 * optional read follows only when the write call was accepted.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.util.BleBaseUtil;

/**
 * 发送数据的线程
 */

public class SendRunnable implements Runnable {
    private final String LOG = "BLE";
    private BleData order;
    private BleManager mService;

    SendRunnable(BleData order, BleManager mService) {
        this.order = order;
        this.mService = mService;
    }

    @Override
    public void run() {
        final BluetoothGattCharacteristic gattCharacteristic = BleManager.instance().getGattCharacteristic(order.getUuidServices(), order.getUuidCharacteristic());
        if (gattCharacteristic == null) {
            // When the characteristic is not found, the method ends silently and posts no result
            // message.
            return;
        }
        Log.i("BLEData", BleBaseUtil.bytes2HexString(order.getData()) + " --->");
        // The value is set before the empty and connection checks, so even a rejected order leaves
        // its data on the characteristic.
        gattCharacteristic.setValue(order.getData());
        if (order.isEmpty()) {
            order.setSendResult(false);
            order.setErrorDes("data null");
            sendResult();
            Log.i(LOG, "write Characteristic error: data null");
        } else if (!mService.isConnected()) {
            // GATT设备非连接状态，结束线程
            order.setSendResult(false);
            order.setErrorDes("write failure disconnected");
            sendResult();
            Log.i(LOG, "write Characteristic error:disconnected");
        } else {
            if (!mService.getGatt().writeCharacteristic(gattCharacteristic)) {
                // 写失败;
                order.setErrorDes("write Characteristic error");
                order.setSendResult(false);
                Log.i(LOG, "write Characteristic error:writeCharacteristic return false");
            } else {
                // 写成功
                order.setSendResult(true);
                Log.i(LOG, "write Characteristic success");
            }
            try {
                // The result is posted only after the delay, so whoever runs these in turn waits
                // sendDelay between writes. An interrupt only prints a trace, and the result is
                // still sent.
                Thread.sleep(mService.getSendDelay());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendResult();
            Log.i(LOG, "write Characteristic needReadCharacteristic:" + (order.getSendResult() && order.isNeedReadCharacteristic()));
            // The follow-up read needs both a write call that was accepted and the order's read
            // flag.
            if (order.getSendResult() && order.isNeedReadCharacteristic()) {
                BleManager.instance().readCharacteristic(gattCharacteristic);
            }
        }
    }

    /**
     * 发送结果
     */
    private void sendResult() {
        // Message code 4 carries the BleData itself as obj, so the result reaches the handler's
        // thread with its success flag and error text.
        Message msg = mService.getHandler().obtainMessage(4);
        msg.obj = order;
        mService.getHandler().sendMessage(msg);
    }
}
