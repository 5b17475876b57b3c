package com.qn.device.out;

import android.content.Context;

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
import java.util.Date;

/**
 * Stand-in for the QN body-fat-scale SDK's entry point (com.qn.device.out.QNBleApi), which no registry serves.
 *
 * initSdk checks the key file that the maker issues for an app id. This stand-in holds no way to verify such a key,
 * so every key is refused and the SDK stays uninitialised: the device calls (discovery, connect, disconnect) and the
 * processing of stored readings then answer CheckStatus.ERROR_NOT_INIT. Weight conversion, users and settings are
 * plain computation and work without it.
 */
public class QNBleApi {
    static final int UNIT_KG = 0;
    static final int UNIT_LB = 1;
    static final int UNIT_ST = 4;
    private static final double KG_PER_LB = 0.45359237;

    private static QNBleApi instance;

    private final QNConfig config;
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNBleConnectionChangeListener connectionListener;
    private QNScaleDataListener dataListener;

    private QNBleApi(Context context) {
        config = new QNConfig(context.getApplicationContext());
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

    /** No key passes initSdk, so every device call answers not initialised. */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        answer(callback, CheckStatus.ERROR_NOT_INIT);
    }

    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        answer(callback, CheckStatus.ERROR_NOT_INIT);
    }

    public void connectDevice(QNBleDevice device, QNUser user, QNResultCallback callback) {
        answer(callback, CheckStatus.ERROR_NOT_INIT);
    }

    public void disconnectDevice(QNBleDevice device, QNResultCallback callback) {
        answer(callback, CheckStatus.ERROR_NOT_INIT);
    }
}
