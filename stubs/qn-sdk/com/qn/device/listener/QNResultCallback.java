package com.qn.device.listener;

/** Stand-in for the QN scale SDK's result callback (com.qn.device.listener.QNResultCallback): a CheckStatus code and message. */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
