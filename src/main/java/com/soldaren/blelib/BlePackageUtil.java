package com.soldaren.blelib;

import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Frames the commands written to the device and reads the frames it notifies.
 *
 * <p>The app writes to UUID_WRITE and the device notifies on UUID_NOTIFY, both in UUID_SERVICE.
 * Both ways a frame is laid out so (multi-byte numbers big-endian, as NumberUtil writes them):
 * <pre>
 * offset  size  field
 * 0       1     head, 0xA5
 * 1       1     sequence number 0-255: onPacking numbers the app's frames in turn, and a reply
 *               (onPackingAck, and the device's answer to a command) repeats the number of the
 *               frame it answers
 * 2       1     command, e.g. 0x82 get attributes, 0x83 update attributes, 0x87 sync time,
 *               0x91 version, 0x8D announce an upgrade, 0xE0-0xE3 the device's upgrade requests;
 *               a reply repeats the command it answers
 * 3       2     payload length n
 * 5       n     payload
 * 5+n     1     checksum: the low byte of the sum of bytes 0 to 4+n
 * </pre>
 * One write or notification holds one or more whole frames (the MTU that BleManager asks for
 * leaves room for the largest). onParsePackage drops the rest of a notification from the first
 * frame with a wrong head, a length running past the data or a wrong checksum; the frames before
 * it are delivered.
 */
public class BlePackageUtil {
    private static final String LOG = "BLEPackage";
    public static final UUID UUID_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final int HEAD = 0xA5;
    /**
     * Bytes a frame adds to its payload: head, sequence, command, length and checksum.
     */
    private static final int FRAME_OVERHEAD = 6;

    public static final BlePackageUtil instance = new BlePackageUtil();

    private int sequence;
    private BlePackageCallback callback;

    public static BlePackageUtil getInstance() {
        return instance;
    }

    public static UUID getUUID_SERVICE() {
        return UUID_SERVICE;
    }

    public static UUID getUUID_WRITE() {
        return UUID_WRITE;
    }

    public static UUID getUUID_NOTIFY() {
        return UUID_NOTIFY;
    }

    /**
     * The one receiver of parsed frames; a later call replaces it.
     */
    public void registerBlePackageCallback(BlePackageCallback callback) {
        this.callback = callback;
    }

    /**
     * A new frame from the app, with the next sequence number.
     */
    public synchronized byte[] onPacking(int cmd, byte[] payload) {
        sequence = (sequence + 1) & 0xff;
        return pack(sequence, cmd, payload);
    }

    /**
     * The app's reply to a frame the device sent: its sequence number and command, this payload.
     */
    public byte[] onPackingAck(BlePackage request, byte[] payload) {
        return pack(request.getSeq(), request.getCmd(), payload);
    }

    private static byte[] pack(int seq, int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + FRAME_OVERHEAD];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) seq;
        frame[2] = (byte) cmd;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
        return frame;
    }

    /**
     * Hands each whole, intact frame in data to the registered callback, in order.
     */
    public void onParsePackage(byte[] data) {
        int start = 0;
        while (data != null && start < data.length) {
            if (data.length - start < FRAME_OVERHEAD || (data[start] & 0xff) != HEAD) {
                Log.i(LOG, "dropped: no frame head at " + start);
                return;
            }
            int length = ((data[start + 3] & 0xff) << 8) | (data[start + 4] & 0xff);
            int end = start + 5 + length;
            if (end >= data.length) {
                Log.i(LOG, "dropped: length " + length + " runs past the data");
                return;
            }
            if (checksum(data, start, end) != data[end]) {
                Log.i(LOG, "dropped: wrong checksum");
                return;
            }
            BlePackage blePackage = new BlePackage(data[start + 1] & 0xff, data[start + 2] & 0xff,
                    Arrays.copyOfRange(data, start + 5, end));
            start = end + 1;
            if (callback != null) {
                callback.onBlePackage(blePackage);
            }
        }
    }

    private static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xff;
        }
        return (byte) sum;
    }
}
