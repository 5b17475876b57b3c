/*
 * Holds one Bluetooth battery's identity (BluetoothDevice, name, firmware version and hardware
 * number) along with its signal strength and latest readings such as current, voltage, capacity,
 * cycles, status, SOC and temperature. The readings are filled in through setters and default to
 * 0. As a Parcelable it can be passed between Android components through a Parcel, so
 * writeToParcel and the Parcel constructor must share one fixed field order. equals and hashCode
 * use only the device's MAC address plus the name, so readings never affect whether two entries
 * match.
 */
package com.velrivik.tsmart.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class BatteryEntity implements Parcelable {
    /**
     * 蓝牙设备
     */
    private BluetoothDevice device;
    /**
     * 设备名称
     */
    private String name;

    /**
     * 版本号
     */
    private String version;
    /**
     * 硬件版本号
     */
    private int hardNum;
    /**
     * 电池电流
     */
    private int mCurrent = 0;
    /**
     * 电池电压
     */
    private int mVoltage = 0;
    /**
     * 电池容量
     */
    private int mCapacity = 0;
    /**
     * 循环次数
     */
    private int mCycles = 0;
    /**
     * 电池状态
     */
    private int mStatus = 0;
    /**
     * 应该称为SOC
     * 剩余电量
     */
    private int mSoc = 0;
    /**
     * 电池温度
     */
    private int mTemperature = 0;
    /**
     * 信号强度
     */
    private int rssi = 0;

    /**
     * Defaults to 0 and changes only through setmBatteryType and the Parcel constructor.
     */
    private int mBatteryType;

    /**
     * Defaults to false, which a new entity keeps until setCustomDevice is called.
     */
    private boolean isCustomDevice;

    /**
     * 接受的数据
     */
    private String msg;
    /**
     * 设置容量时，同时保存的一份容量值
     */
    private int mCapacityOld1 = 0;

    private int afeStatus = 0;

    public BatteryEntity() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it. A field added or moved in one
     * method must be matched in the other, or every later value lands in the wrong field.
     */
    protected BatteryEntity(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        version = in.readString();
        hardNum = in.readInt();
        mCurrent = in.readInt();
        mVoltage = in.readInt();
        mCapacity = in.readInt();
        mCycles = in.readInt();
        mStatus = in.readInt();
        mSoc = in.readInt();
        mTemperature = in.readInt();
        rssi = in.readInt();
        mBatteryType = in.readInt();
        // Any nonzero byte reads back as true, and writeToParcel writes only 1 or 0.
        isCustomDevice = in.readByte() != 0;
        msg = in.readString();
        mCapacityOld1 = in.readInt();
        afeStatus = in.readInt();
    }

    /**
     * Sets only identity and signal strength, so every reading stays at its default of 0 until its
     * setter runs.
     */
    public BatteryEntity(String deviceName, String version, int rssi, BluetoothDevice device) {
        this.name = deviceName;
        this.version = version;
        this.rssi = rssi;
        this.device = device;
    }

    /**
     * Parcelable requires this static field under the name CREATOR to rebuild entities from a
     * Parcel. newArray only allocates an array of nulls.
     */
    public static final Creator<BatteryEntity> CREATOR = new Creator<BatteryEntity>() {
        @Override
        public BatteryEntity createFromParcel(Parcel in) {
            return new BatteryEntity(in);
        }

        @Override
        public BatteryEntity[] newArray(int size) {
            return new BatteryEntity[size];
        }
    };

    public boolean isCustomDevice() {
        return isCustomDevice;
    }

    public void setCustomDevice(boolean customDevice) {
        isCustomDevice = customDevice;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }


    public int getHardNum() {
        return hardNum;
    }

    public void setHardNum(int hardNum) {
        this.hardNum = hardNum;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setmCurrent(int current) {
        this.mCurrent = current;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gives an empty string when no device is set, so equals and hashCode can call it without a
     * null check. As a result, two device-less entries with the same name count as equal.
     */
    public String getMac() {
        return device != null ? device.getAddress() : "";
    }

    public int getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(int voltage) {
        this.mVoltage = voltage;
    }

    public int getRssi() {
        return rssi;
    }

    public int getmCapacity() {
        return mCapacity;
    }

    /**
     * Also copies the value into mCapacityOld1, which has no setter of its own. For example,
     * setmCapacity(80) makes both getmCapacity() and getmCapacityOld1() return 80.
     */
    public void setmCapacity(int capacity) {
        mCapacityOld1 = capacity;
        this.mCapacity = capacity;
    }

    public int getmCycles() {
        return mCycles;
    }

    public void setmCycles(int cycles) {
        this.mCycles = cycles;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int status) {
        this.mStatus = status;
    }

    public int getmSoc() {
        return mSoc;
    }

    public void setmSoc(int soc) {
        this.mSoc = soc;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int temperature) {
        this.mTemperature = temperature;
    }

    public void setmBatteryType(int mBatteryType) {
        this.mBatteryType = mBatteryType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getmCapacityOld1() {
        return mCapacityOld1;
    }

    public int getAfeStatus() {
        return afeStatus;
    }

    public void setAfeStatus(int afeStatus) {
        this.afeStatus = afeStatus;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The instanceof test also returns false for null.
        if (!(obj instanceof BatteryEntity)) {
            return false;
        }
        // TextUtils.equals treats two null names as equal, so a null name matches only another
        // null name.
        if (getMac().equals(((BatteryEntity) obj).getMac())
                && TextUtils.equals(name, ((BatteryEntity) obj).getName())
        ) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two values that equals compares, which keeps equal entities in the
        // same hash bucket. With no device and a null name it gives 31 * 0 + 0 = 0.
        return 31 * getMac().hashCode() + (name != null ? name.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(hardNum);
        dest.writeInt(mCurrent);
        dest.writeInt(mVoltage);
        dest.writeInt(mCapacity);
        dest.writeInt(mCycles);
        dest.writeInt(mStatus);
        dest.writeInt(mSoc);
        dest.writeInt(mTemperature);
        dest.writeInt(rssi);
        dest.writeInt(mBatteryType);
        // Stored as one byte, 1 for true and 0 for false, which the Parcel constructor turns back
        // with readByte() != 0.
        dest.writeByte((byte) (isCustomDevice ? 1 : 0));
        dest.writeString(msg);
        dest.writeInt(mCapacityOld1);
        dest.writeInt(afeStatus);
    }


    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
