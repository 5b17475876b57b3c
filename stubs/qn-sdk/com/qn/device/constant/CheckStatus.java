package com.qn.device.constant;

/**
 * Stand-in for the QN scale SDK's result codes (com.qn.device.constant.CheckStatus): the code and message that
 * every QNResultCallback receives.
 */
public enum CheckStatus {
    OK(0, "success"),
    ERROR_KEY_FILE(1, "the key file of this app id could not be verified"),
    ERROR_NOT_INIT(2, "the SDK is not initialised"),
    ERROR_BLE_OFF(3, "Bluetooth is off or missing"),
    ERROR_USER_INFO(4, "height, gender or birthday of the user is not valid"),
    ERROR_STORE_DATA(5, "user, weight or time of the stored reading is not valid");

    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
