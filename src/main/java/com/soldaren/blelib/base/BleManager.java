package com.soldaren.blelib.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldaren.blelib.listener.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one BLE link: scanning (BleScanner), the GATT connection (BluetoothConnectCallback)
 * and the write queue that SendRunnable serves one write at a time on its own thread. Every
 * callback it hands on runs on the main thread, through getHandler().
 */
public class BleManager {
    private static final String LOG = "BLE";
    /**
     * The MTU asked for on connecting; it leaves 244 bytes a write.
     */
    static final int mtu = 247;
    /**
     * Connection states handed to BleConnectChangeCallback (BleDeviceManager's STATE_*): 1 the
     * link is up, 2 it went down, 0 a connect attempt ran out of time.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_DISCONNECTED = 2;
    /**
     * SendRunnable's message: a finished write, its BleData as obj.
     */
    private static final int MSG_SEND_RESULT = 4;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager manager;

    private Context context;
    private Handler handler;
    private BleScanner scanner;
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ble-send");
        thread.setDaemon(true);
        return thread;
    });
    private volatile BluetoothGatt gatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * The address handed to connect() as the device's own; each state change reports it.
     */
    private String deviceAddr = "";
    private volatile boolean connected;
    private volatile boolean connecting;
    private BleConnectChangeCallback connectChangeCallback;
    private BleReceiveDataCallback receiveDataCallback;
    private BleScanCallback scanCallback;

    private final Runnable connectTimeout = () -> {
        if (connecting) {
            Log.i(LOG, "connect timed out");
            connecting = false;
            close();
            reportConnectState(STATE_UNKNOWN);
        }
    };

    public static synchronized BleManager instance() {
        if (manager == null) {
            manager = new BleManager();
        }
        return manager;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_RESULT) {
                    BleData data = (BleData) msg.obj;
                    if (data.getCallback() != null) {
                        data.getCallback().onBleSendData(data);
                    }
                }
            }
        };
        scanner = new BleScanner(this.context, this);
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        connectChangeCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        receiveDataCallback = callback;
    }

    public void setBleScanCallback(BleScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * @param timeOut seconds until the scan stops by itself
     */
    public void startScan(int timeOut) {
        scanner.start(timeOut);
    }

    public void stopScan() {
        scanner.stopScan();
    }

    public boolean isScaning() {
        return scanner.isScaning();
    }

    void onScanResult(BleDevice device) {
        handler.post(() -> {
            if (scanCallback != null) {
                scanCallback.onBleScan(device);
            }
        });
    }

    void onScanError(String error) {
        handler.post(() -> {
            if (scanCallback != null) {
                scanCallback.onBleScanError(error);
            }
        });
    }

    void onScanFinsh() {
        handler.post(() -> {
            if (scanCallback != null) {
                scanCallback.onBleScanFinish();
            }
        });
    }

    /**
     * Connects to the device at the Bluetooth address mac. addr, the device's own address, is
     * what the state changes report.
     *
     * @param timeOut seconds the attempt may take before it ends with state 0
     */
    public void connect(boolean autoConnect, String mac, String addr, int timeOut) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        deviceAddr = addr;
        bluetoothDevice = bluetoothManager.getAdapter().getRemoteDevice(mac);
        connecting = true;
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, timeOut * 1000L);
        gatt = bluetoothDevice.connectGatt(context, autoConnect, new BluetoothConnectCallback(this));
    }

    /**
     * Called by BluetoothConnectCallback once the link is ready (services discovered) or lost.
     */
    void connectStatusChange(boolean isConnected) {
        handler.removeCallbacks(connectTimeout);
        connecting = false;
        connected = isConnected;
        reportConnectState(isConnected ? STATE_CONNECTED : STATE_DISCONNECTED);
    }

    private void reportConnectState(int state) {
        String addr = deviceAddr;
        handler.post(() -> {
            if (connectChangeCallback != null) {
                connectChangeCallback.onConnectChange(state, addr);
            }
        });
    }

    /**
     * The device's answer, BluetoothConnectCallback.onConnectionStateChange, reports the end of
     * the link.
     */
    public void disconnect() {
        handler.removeCallbacks(connectTimeout);
        connecting = false;
        BluetoothGatt current = gatt;
        if (current != null) {
            current.disconnect();
        }
    }

    void close() {
        BluetoothGatt current = gatt;
        gatt = null;
        connected = false;
        if (current != null) {
            current.close();
        }
    }

    public void release() {
        stopScan();
        disconnect();
        close();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Null while no link is up or the device lacks the service or characteristic.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt current = gatt;
        BluetoothGattService service = current == null ? null : current.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Turns the characteristic's notifications (isNotification) or indications on or off, on the
     * phone and, through its client configuration descriptor, on the device.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, boolean isNotification) {
        BluetoothGatt current = gatt;
        if (current == null || characteristic == null || !current.setCharacteristicNotification(characteristic, enable)) {
            Log.i(LOG, "setCharacteristicNotification failed");
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : isNotification ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return current.writeDescriptor(descriptor);
    }

    /**
     * Queues the write; data.getCallback() hears how it ended.
     */
    public void send(BleData data) {
        sendExecutor.execute(new SendRunnable(data, this));
    }

    void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt current = gatt;
        if (current != null) {
            current.readCharacteristic(characteristic);
        }
    }

    /**
     * A notification or a read value from the device.
     */
    void onCharacteristicRead(BleData data) {
        handler.post(() -> {
            if (receiveDataCallback != null) {
                receiveDataCallback.onBleReceive(data);
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Milliseconds SendRunnable waits after each write before the next one.
     */
    long getSendDelay() {
        return 20;
    }
}
