package com.qn.device.out;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.Date;

/**
 * Stand-in for the QN scale SDK's stored reading (com.qn.device.out.QNScaleStoreData): a weight the scale kept while
 * no app was connected, to be worked out for a user later. hmac is the scale's own data of the reading; it is kept
 * and handed back, not read.
 */
public class QNScaleStoreData {
    private QNUser user;
    private double weight;
    private Date measureTime;
    private String mac;
    private String hmac;

    public QNScaleStoreData() {
    }

    /** A reading that the scale reports from its memory, with no user yet. */
    QNScaleStoreData(double weight, Date measureTime, String mac) {
        this.weight = weight;
        this.measureTime = measureTime;
        this.mac = mac;
    }

    public QNUser getUser() {
        return user;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    /** No key passes QNBleApi.initSdk, so this answers not initialised. */
    public void buildStoreData(double weight, Date measureTime, String mac, String hmac, QNResultCallback callback) {
        QNBleApi.answer(callback, CheckStatus.ERROR_NOT_INIT);
    }

    /** The measurement of a reading built for a user by buildStoreData. */
    public QNScaleData generateScaleData() {
        return new QNScaleData(weight, user, measureTime);
    }

    public String getMac() {
        return mac;
    }

    public String getHmac() {
        return hmac;
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    /** The user's height in cm, 0 while the reading has no user. */
    public int getHeight() {
        return user == null ? 0 : user.getHeight();
    }

    public Date getMeasureTime() {
        return measureTime;
    }
}
