package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the QN body-fat-scale SDK's entry point (com.qn.device.out.QNBleApi), which no registry serves.
 *
 * initSdk checks the key file that the maker issues for an app id. This stand-in holds no way to verify such a key,
 * so every key is refused and the SDK stays uninitialised: the device calls (discovery, connect, disconnect) and the
 * processing of stored readings then answer CheckStatus.ERROR_NOT_INIT. Weight conversion, users and settings are
 * plain computation and work without it.
 *
 * Once initialised, discovery scans Bluetooth LE for scales that advertise one of the two scale modules' services
 * (0xFFE0 or 0xFFF0), and a connection subscribes to the module's notify characteristic (0xFFE1 or 0xFFF1). The
 * maker's notification protocol is its own; the stand-in reads a plain one: byte 0 is the kind (1 unsteady weight,
 * 2 final weight, 3 stored reading), bytes 1-2 the weight in 0.01 kg, and for a stored reading bytes 3-6 its time in
 * seconds since 1970, all big-endian.
 */
public class QNBleApi {
    static final int UNIT_KG = 0;
    static final int UNIT_LB = 1;
    static final int UNIT_ST = 4;
    private static final double KG_PER_LB = 0.45359237;
    private static final String[][] MODULES = {
            {"0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb"},
            {"0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"}};
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static QNBleApi instance;

    private final Context context;
    private final QNConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** True once initSdk has accepted a key; no key passes the stand-in's check. */
    private boolean initialised;
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNBleConnectionChangeListener connectionListener;
    private QNScaleDataListener dataListener;
    private BluetoothGatt gatt;
    private QNBleDevice connectedDevice;
    private QNUser connectedUser;

    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        config = new QNConfig(this.context);
    }

    static synchronized boolean isInitialised() {
        return instance != null && instance.initialised;
    }

    public static synchronized QNBleApi getInstance(Context context) {
        if (instance == null) {
            instance = new QNBleApi(context);
        }
        return instance;
    }

    static void answer(QNResultCallback callback, CheckStatus status) {
        if (callback != null) {
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /** Checks the key file (fileUrl) issued for appId: the stand-in can verify none, so it always refuses. */
    public void initSdk(String appId, String fileUrl, QNResultCallback callback) {
        initialised = false;
        answer(callback, CheckStatus.ERROR_KEY_FILE);
    }

    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        discoveryListener = listener;
    }

    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        connectionListener = listener;
    }

    public void setDataListener(QNScaleDataListener listener) {
        dataListener = listener;
    }

    /** The stand-in reports no Bluetooth state changes; the app only clears this listener. */
    public void setBleStateListener(QNBleStateListener listener) {
    }

    public QNConfig getConfig() {
        return config;
    }

    /** The weight in kg as text in the given unit (UNIT_KG, UNIT_LB or UNIT_ST), to 0.1, e.g. "154.3lb". */
    public String convertWeightWithTargetUnit(double weight, int unit) {
        if (unit == UNIT_LB) {
            return oneDecimal(weight / KG_PER_LB) + "lb";
        }
        if (unit == UNIT_ST) {
            return oneDecimal(weight / KG_PER_LB / 14) + "st";
        }
        return oneDecimal(weight) + "kg";
    }

    private static String oneDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /** gender is "male" or "female"; athleteType, shape, goal and clothesWeight don't change the stand-in's figures. */
    public QNUser buildUser(String userId, int height, String gender, Date birthday, int athleteType,
                            UserShape shape, UserGoal goal,
                            int clothesWeight, QNResultCallback callback) {
        if (height <= 0 || birthday == null || !("male".equals(gender) || "female".equals(gender))) {
            answer(callback, CheckStatus.ERROR_USER_INFO);
            return null;
        }
        answer(callback, CheckStatus.OK);
        return new QNUser(height, "male".equals(gender), birthday);
    }

    /** The adapter for a device call, or null once the callback has been told why there is none. */
    private BluetoothAdapter adapter(QNResultCallback callback) {
        if (!initialised) {
            answer(callback, CheckStatus.ERROR_NOT_INIT);
            return null;
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            answer(callback, CheckStatus.ERROR_BLE_OFF);
            return null;
        }
        return adapter;
    }

    public void startBleDeviceDiscovery(QNResultCallback callback) {
        BluetoothAdapter adapter = adapter(callback);
        if (adapter == null) {
            return;
        }
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        answer(callback, CheckStatus.OK);
        if (discoveryListener != null) {
            discoveryListener.onStartScan();
        }
    }

    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        BluetoothAdapter adapter = adapter(callback);
        if (adapter == null) {
            return;
        }
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
        answer(callback, CheckStatus.OK);
        if (discoveryListener != null) {
            discoveryListener.onStopScan();
        }
    }

    public void connectDevice(QNBleDevice device, QNUser user, QNResultCallback callback) {
        if (adapter(callback) == null) {
            return;
        }
        if (gatt != null) {
            gatt.close();
        }
        connectedDevice = device;
        connectedUser = user;
        if (connectionListener != null) {
            connectionListener.onConnecting(device);
        }
        gatt = device.device.connectGatt(context, false, gattCallback);
        answer(callback, CheckStatus.OK);
    }

    public void disconnectDevice(QNBleDevice device, QNResultCallback callback) {
        if (adapter(callback) == null) {
            return;
        }
        if (gatt != null) {
            if (connectionListener != null) {
                connectionListener.onDisconnecting(device);
            }
            gatt.disconnect();
        }
        answer(callback, CheckStatus.OK);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            List<ParcelUuid> services = record == null ? null : record.getServiceUuids();
            if (services == null || discoveryListener == null) {
                return;
            }
            for (String[] module : MODULES) {
                if (services.contains(ParcelUuid.fromString(module[0]))) {
                    discoveryListener.onDeviceDiscover(new QNBleDevice(result.getDevice()));
                    return;
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (discoveryListener != null) {
                discoveryListener.onScanFail(errorCode);
            }
        }
    };

    /** Runs on the main thread, where the app's listeners expect their calls. */
    private void onMain(Runnable call) {
        mainHandler.post(call);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            QNBleDevice device = connectedDevice;
            QNBleConnectionChangeListener listener = connectionListener;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onMain(() -> {
                    if (listener != null) listener.onConnected(device);
                });
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                onMain(() -> {
                    if (listener == null) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) listener.onConnectError(device, status);
                    listener.onDisconnected(device);
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (String[] module : MODULES) {
                BluetoothGattService service = gatt.getService(UUID.fromString(module[0]));
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID.fromString(module[1]));
                BluetoothGattDescriptor clientConfig = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
                if (clientConfig != null) {
                    gatt.setCharacteristicNotification(notify, true);
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(clientConfig);
                    break;
                }
            }
            QNBleDevice device = connectedDevice;
            onMain(() -> {
                if (connectionListener != null) connectionListener.onServiceSearchComplete(device);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length < 3) {
                return;
            }
            double weight = ((value[1] & 0xff) << 8 | (value[2] & 0xff)) / 100.0;
            QNBleDevice device = connectedDevice;
            QNUser user = connectedUser;
            onMain(() -> {
                QNScaleDataListener listener = dataListener;
                if (listener == null) return;
                if (value[0] == 1) {
                    listener.onGetUnsteadyWeight(device, weight);
                } else if (value[0] == 2 && user != null) {
                    listener.onGetScaleData(device, new QNScaleData(weight, user, new Date()));
                } else if (value[0] == 3 && value.length >= 7) {
                    long seconds = (value[3] & 0xffL) << 24 | (value[4] & 0xff) << 16 | (value[5] & 0xff) << 8 | (value[6] & 0xff);
                    QNScaleStoreData stored = new QNScaleStoreData(weight, new Date(seconds * 1000), device.getMac());
                    listener.onGetStoredScale(device, Collections.singletonList(stored));
                }
            });
        }
    };
}
