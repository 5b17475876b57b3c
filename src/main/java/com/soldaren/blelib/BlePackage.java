package com.soldaren.blelib;

/**
 * One frame received from the device (see BlePackageUtil for the layout).
 */
public class BlePackage {
    private final int seq;
    private final int cmd;
    private final byte[] payload;

    public BlePackage(int seq, int cmd, byte[] payload) {
        this.seq = seq;
        this.cmd = cmd;
        this.payload = payload;
    }

    /**
     * The frame's sequence number; a reply (onPackingAck) carries the one of the frame it answers.
     */
    public int getSeq() {
        return seq;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getPayload() {
        return payload;
    }
}
