/*
 * Turns GATT events into BleManager calls and runs the connect sequence: on connect it requests
 * the MTU, the MTU callback starts service discovery, and successful discovery reports the
 * connection as up. A disconnect closes the manager before reporting the connection as down. Read
 * responses and notifications both become BleData and go to the same manager method, and setRead
 * tells them apart. Write completions are only logged.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleData;

/**
 * @Description: 蓝牙连接回调/回馈
 */
public class BluetoothConnectCallback extends BluetoothGattCallback {
    private final String LOG = "BLE";
    private BleManager mBleManager;

    public BluetoothConnectCallback(BleManager bleManager) {
        this.mBleManager = bleManager;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
        // The gatt is stored on every state change, including disconnects, before the branch
        // below.
        mBleManager.setGatt(gatt);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 先协商 MTU，在 onMtuChanged 中再发现服务
            gatt.requestMtu(BleManager.mtu);
            Log.i("BLELog", "BLE onConnectionStateChange STATE_CONNECTED");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("BLELog", "BLE onConnectionStateChange STATE_DISCONNECTED");
            // close runs before connectStatusChange(false), so listeners see the disconnect after
            // the gatt has been released.
            mBleManager.close(); // 重连方式-1
            mBleManager.connectStatusChange(false);
        }
    }

    /**
     * 回馈蓝牙服务
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("BLELog", "BLE onServicesDiscovered GATT_SUCCESS");
            mBleManager.setGatt(gatt);
            mBleManager.connectStatusChange(true);
        } else {
            Log.i("BLELog", "BLE onServicesDiscovered GATT_Fail：" + status);
            mBleManager.connectStatusChange(false);
            // Any status other than success is reported as not connected, but only GATT_FAILURE
            // also disconnects the link.
            if (status == BluetoothGatt.GATT_FAILURE) {
                mBleManager.disconnect();
            }
        }
    }

    /**
     * 读取该特征值
     *
     * @param gatt           特征负载
     * @param characteristic 该特征
     * @param status         状态
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BLELog", "onCharacteristicRead");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Zero-length values are dropped, and no event is raised for them. A non-success
            // status is also dropped without notice.
            if (characteristic.getValue().length > 0) {
                BleData data = new BleData();
                data.setUuidCharacteristic(characteristic.getUuid());
                data.setUuidServices(characteristic.getService().getUuid());
                data.setData(characteristic.getValue());
                data.setRead(true);
                mBleManager.onCharacteristicRead(data);
            }
        }
    }

    /**
     * write Characteristic回调
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The write status is only logged. SendRunnable reports success from the return value of
        // writeCharacteristic instead.
        Log.i("BLEData", "onCharacteristicWrite== " + status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        Log.i("BLELog", "onCharacteristicChanged");
        if (characteristic.getValue().length > 0) {
            BleData data = new BleData();
            data.setRead(false);
            data.setUuidCharacteristic(characteristic.getUuid());
            data.setUuidServices(characteristic.getService().getUuid());
            data.setData(characteristic.getValue());
            // Notifications go to the same manager method as reads, with read set to false.
            mBleManager.onCharacteristicRead(data);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.i("BLELog", "onMtuChanged");
        // Discovery runs whatever the MTU status is, so a failed MTU request still leads to
        // connecting.
        gatt.discoverServices();
    }
}
