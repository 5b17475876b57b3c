/*
 * Holds at most one GATT link to a Lefu scale in one shared instance. startConnect first ends any
 * earlier link through stopConnect, then connects to the scale's MAC with gattCallback, which only
 * logs the status and new state. stopConnect can be called on its own, and it is a no-op when no
 * link is held.
 */
package com.dravanex.scale.other.lefu.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * Lefu 秤连接管理: holds the GATT connection to the Lefu scale that ScaleLefuBleService starts and stops.
 */
public class ScaleLefuBleServiceManager {

    private static final String TAG = "ScaleLefuBleServiceManager";

    /**
     * Created by the first getInstance call and reused for the whole process.
     */
    private static ScaleLefuBleServiceManager instance;

    private BluetoothGatt gatt;

    public static synchronized ScaleLefuBleServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleLefuBleServiceManager();
        }
        return instance;
    }

    /**
     * Connects to the scale's address, closing an earlier connection first.
     */
    public void startConnect(Context context, BleScale scale, BleUser user) {
        stopConnect();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The old link is already closed by this point, so a call without a scale or adapter still
        // ends it.
        if (scale == null || adapter == null) {
            QNLogUtils.logAndWrite(TAG, "startConnect: no scale or no Bluetooth");
            return;
        }
        // With autoConnect false, Android makes a direct attempt, and a MAC that is not in
        // AA:BB:CC:DD:EE:FF form makes getRemoteDevice throw.
        gatt = adapter.getRemoteDevice(scale.getMac()).connectGatt(context, false, gattCallback);
    }

    public void stopConnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // Nulling the field means a repeated stopConnect does nothing.
            gatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            QNLogUtils.logAndWrite(TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
        }
    };
}
