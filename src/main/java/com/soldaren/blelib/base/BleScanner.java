/*
 * Scans for BLE devices, filters each advertisement, and passes the ones kept to BleManager while
 * building a per-address device list. The constructor builds one callback object that fits the
 * running API level, and the same object is used to start and stop scanning. start() starts the
 * scan on a worker thread and posts timeoutRunnable on the manager's handler. stopScan() runs
 * either from that timeout or from a direct call, and it tells the manager the scan has finished.
 * Each result goes through doFilter into setScanResult, which replaces any earlier entry for the
 * same MAC and rebuilds mDeviceList from the map.
 */
package com.soldaren.blelib.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanner {
    private Context context;
    private BleManager mBleManager;
    private BluetoothAdapter bleAdapter;

    private boolean isScaning;
    /**
     * Held as Object because it is a ScanCallback on Lollipop and later and a
     * BluetoothAdapter.LeScanCallback before that. start and stopScan cast it using the same SDK
     * check that created it.
     */
    private Object leScanCallback;

    private BleFilter mBleFilter;

    /**
     * Keyed by BleDevice.getMac(), so a device that advertises many times keeps only its latest
     * RSSI and record.
     */
    private Map<String, BleDevice> mDeviceMap = new HashMap<>(0);
    /**
     * Snapshot of mDeviceMap's values, rebuilt on every accepted result. Its order follows HashMap
     * iteration, not discovery order.
     */
    private List<BleDevice> mDeviceList = new ArrayList<>();

    /**
     * Posted with the scan timeout. stopScan removes it again, so a manual stop does not trigger a
     * second stop later.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    BleScanner(Context context, BleManager manager) {
        this.context = context;
        this.mBleManager = manager;
        BluetoothManager blueManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = blueManager.getAdapter();
        // Built once here so stopScan gets the same instance that startScan registered. The
        // platform matches the stop call against that registered callback.
        getScanCallback();
    }


    void setUuidFilter(BleFilter uuidFilter) {
        this.mBleFilter = uuidFilter;
    }

    /**
     * 获取蓝牙扫描回调
     */
    private void getScanCallback() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // A null scan record becomes an empty array, so parsing and BleDevice always
                    // get a non-null array.
                    if (result.getScanRecord() == null) {// 有的时候，获取 getScanRecord返回空导致空指针
                        doFilter(result.getDevice(), result.getRssi(), new byte[0]);
                    } else {
                        doFilter(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    mBleManager.onScanError("onScanFailed:" + errorCode);
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    doFilter(device, rssi, scanRecord);
                }
            };
        }
    }

    /**
     * 结果过滤
     */
    private void doFilter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            // Parsed before the filter check even when no filter is set. A parse exception is
            // caught below and drops only this one result.
            ParsedUuid parsedUuid = BleBaseUtil.parseData(scanRecord);
            if (mBleFilter == null) {
                setScanResult(device, rssi, scanRecord);
            } else {
                // 同时满足所有过滤条件才返回结果
                if (mBleFilter.isContainName(device.getName())
                        && mBleFilter.isContainUuid(parsedUuid.uuids)
                        && mBleFilter.startWith(device.getName())
                        && mBleFilter.endWith(device.getName())
                        ) {
                    setScanResult(device, rssi, scanRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止扫描
     */
    void stopScan() {
        Log.i("BLE", "stopScan");
        // Removed first, so any stop call cancels the pending timeout, including one made when no
        // scan is running.
        mBleManager.getHandler().removeCallbacks(timeoutRunnable);
        if (isScaning) {
            if (bleAdapter != null && leScanCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
                    if (mBluetoothLeScanner != null) {
                        mBluetoothLeScanner.stopScan((ScanCallback) leScanCallback);
                    }
                    // onScanFinsh is reported only when the adapter and callback exist. isScaning
                    // is still cleared in either case.
                    mBleManager.onScanFinsh();
                } else {
                    bleAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                    mBleManager.onScanFinsh();
                }
            }
            isScaning = false;
        }
    }

    /**
     * 开始扫描
     *
     * @param timeOut 超时时间. 单位：秒
     */
    public void start(final int timeOut) {
        if (!isScaning) {
            mDeviceMap.clear();
            mDeviceList.clear();
            // Set before the worker thread runs, so a second start() while the scan is starting is
            // ignored. Each failure path below sets it back to false.
            isScaning = true;
            // 开启蓝牙扫描,结果都以onScanResult函数返回
            if (bleAdapter != null && (!bleAdapter.isDiscovering()) && leScanCallback != null) {
                new Thread() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
                            if (mBluetoothLeScanner == null) {
                                isScaning = false;
                                mBleManager.onScanError("onScanFailed:mBluetoothLeScanner null");
                            } else {
                                mBluetoothLeScanner.startScan((ScanCallback) leScanCallback);
                                // timeOut is in seconds, so start(10) posts the stop 10000 ms
                                // later. An int product of this size overflows only for timeouts
                                // above about 24 days.
                                mBleManager.getHandler().postDelayed(timeoutRunnable, timeOut * 1000);
                            }
                        } else {
                            bleAdapter.startLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                            mBleManager.getHandler().postDelayed(timeoutRunnable, timeOut * 1000);
                        }
                    }
                }.start();
            } else {
                isScaning = false;
                mBleManager.onScanError("onScanFailed:BleAdapter error");
            }
        }
    }

    /**
     * 设置返回结果
     */
    private void setScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i("BLE", "ScanResult:" + device.getAddress());
        BleDevice dev = new BleDevice(device, rssi, scanRecord);
        mDeviceMap.put(dev.getMac(), dev);
        // The list is cleared and refilled from the map so it stays the same object the caller got
        // from getScanDevices.
        mDeviceList.clear();
        mDeviceList.addAll(mDeviceMap.values());
        mBleManager.onScanResult(dev);
    }

    /**
     * 返回扫到的设备
     */
    List<BleDevice> getScanDevices() {
        // Returns the live list, not a copy. It changes as results arrive and is emptied by the
        // next start().
        return mDeviceList;
    }

    public boolean isScaning() {
        return isScaning;
    }

}
