package com.soldaren.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for one of the app's BLE devices (a light, an RGBIC strip or a socket) under
 * Robolectric, for tests and runs: no real device is reachable. It advertises through
 * ShadowBluetoothLeScanner (name "T-Smart_..." and the 16 bytes of "TB" manufacturer data the
 * search screens read), takes the GATT connection through ShadowBluetoothDevice and
 * ShadowBluetoothGatt with the service, write and notify characteristics of BlePackageUtil, reads
 * the frames the app writes (layout in BlePackageUtil) and answers by notification on the main
 * looper, as the device would.
 *
 * <p>Its data points are kept in the index-type-value layout that ITVTools documents: 0x83 sets
 * them, 0x82 reads them all, and after a sync time (0x87) or an update the app reads them again.
 * The kinds start with the points their panels use: a light power (1), work mode (2), colour (6),
 * brightness (7) and colour temperature (12); a strip also its segment colours (15); a socket
 * power (1) and point 8.
 */
public class BleDeviceStandIn {
    public enum Kind { LIGHT, STRIP, SOCKET }

    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Firmware bytes the device takes in one 0xE1 packet.
     */
    private static final int UPGRADE_PACKET_SIZE = 128;

    public final Kind kind;
    /**
     * The Bluetooth address the app connects to.
     */
    public final String address;
    /**
     * The device's own MAC, 12 hex digits, as its advertisement carries it.
     */
    public final String mac;
    public final int productCode;
    public String name;
    public boolean canBind = true;
    public int softwareVersion = 0x010203;
    public int hardwareVersion = 0x010000;

    /**
     * What the app wrote: every command in order, and what the commands set.
     */
    public final List<Integer> commands = new ArrayList<>();
    public int time;
    public int timeZoneOffset;
    public String ssid;
    public String password;
    public String serverUrl;
    public byte[] firmware;
    /**
     * The result the device sent with 0xE2: 0 when the firmware's MD5 matched, else 1.
     */
    public Integer upgradeResult;

    /**
     * Data points by index, each as its type code and value bytes (see attribute()).
     */
    private final Map<Integer, byte[]> attributes = new TreeMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean connected;
    private boolean notifying;
    private int sequence;
    private int firmwareSize;
    private byte[] firmwareMd5;
    private ByteArrayOutputStream firmwareIn;

    public BleDeviceStandIn(Kind kind, String address, String mac, int productCode) {
        this.kind = kind;
        this.address = address;
        this.mac = mac;
        this.productCode = productCode;
        this.name = "T-Smart_" + mac.substring(8).toUpperCase();
        if (kind == Kind.SOCKET) {
            attributes.put(1, new byte[]{9, 0});
            attributes.put(8, new byte[]{1, 0});
            return;
        }
        attributes.put(1, new byte[]{9, 0});
        attributes.put(2, new byte[]{1, 1});
        attributes.put(6, new byte[]{5, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        attributes.put(7, new byte[]{1, 100});
        attributes.put(12, new byte[]{3, 0, 50});
        if (kind == Kind.STRIP) {
            attributes.put(15, new byte[]{10, 0, 3, (byte) 0xff, 0, 0});
        }
    }

    /**
     * The value bytes of data point index (for a byte array, after its 2-byte length), or null.
     */
    public byte[] attribute(int index) {
        byte[] entry = attributes.get(index);
        return entry == null ? null : Arrays.copyOfRange(entry, entry[0] == 10 ? 3 : 1, entry.length);
    }

    /**
     * Switches the phone's Bluetooth on and puts the advertisement where a scan finds it.
     */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, 0));
    }

    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(3 + 2 + nameBytes.length + 2 + 16);
        record.put(new byte[]{2, 0x01, 0x06});
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        record.put((byte) 17).put((byte) 0xff).put("TB".getBytes(StandardCharsets.US_ASCII)).putInt(productCode);
        for (int i = 0; i < 12; i += 2) {
            record.put((byte) Integer.parseInt(mac.substring(i, i + 2), 16));
        }
        record.put(new byte[]{(byte) (canBind ? 0x10 : 0), 0, 0, 0});
        return record.array();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The app's connectGatt reached the device: it offers its service and accepts the link.
     */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        gatt = newGatt;
        main.post(newGatt::connect);
    }

    /**
     * Sits between the phone's GATT and the app's callback: hands everything on, and reads what
     * the app writes.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            notifying = notifying && connected;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            main.post(() -> receive(data));
        }
    }

    /**
     * Reads the frames of one write; a frame with a wrong head, length or checksum ends it.
     */
    private void receive(byte[] data) {
        int start = 0;
        while (data.length - start >= 6 && (data[start] & 0xff) == 0xA5) {
            int length = ((data[start + 3] & 0xff) << 8) | (data[start + 4] & 0xff);
            int end = start + 5 + length;
            if (end >= data.length || checksum(data, start, end) != data[end]) {
                return;
            }
            handle(data[start + 1] & 0xff, data[start + 2] & 0xff, Arrays.copyOfRange(data, start + 5, end));
            start = end + 1;
        }
    }

    private void handle(int seq, int cmd, byte[] payload) {
        commands.add(cmd);
        ByteBuffer in = ByteBuffer.wrap(payload);
        switch (cmd) {
            case 0x82:
                ByteArrayOutputStream report = new ByteArrayOutputStream();
                for (Map.Entry<Integer, byte[]> entry : attributes.entrySet()) {
                    report.write(entry.getKey());
                    report.write(entry.getValue(), 0, entry.getValue().length);
                }
                send(seq, cmd, report.toByteArray());
                break;
            case 0x83:
                while (in.hasRemaining()) {
                    int index = in.get() & 0xff;
                    int type = in.get();
                    int size = type == 3 || type == 4 ? 2 : type == 5 || type == 6 ? 4
                            : type == 10 ? 2 + (in.getShort(in.position()) & 0xffff) : 1;
                    byte[] entry = new byte[1 + size];
                    entry[0] = (byte) type;
                    in.get(entry, 1, size);
                    attributes.put(index, entry);
                }
                send(seq, cmd, new byte[0]);
                break;
            case 0x87:
                time = in.getInt();
                timeZoneOffset = in.getInt();
                send(seq, cmd, new byte[0]);
                break;
            case 0x91:
                send(seq, cmd, ByteBuffer.allocate(9).putInt(softwareVersion).putInt(hardwareVersion).put((byte) 0).array());
                break;
            case 0x79:
                byte[] ssidBytes = new byte[in.get() & 0xff];
                in.get(ssidBytes);
                byte[] passwordBytes = new byte[in.get() & 0xff];
                in.get(passwordBytes);
                ssid = new String(ssidBytes, StandardCharsets.UTF_8);
                password = new String(passwordBytes, StandardCharsets.UTF_8);
                send(seq, cmd, new byte[0]);
                break;
            case 13:
                serverUrl = new String(payload, StandardCharsets.UTF_8);
                send(seq, cmd, new byte[0]);
                break;
            case 0x8D:
                // ready, then a 10000 ms timeout; then the device asks to start with its packet size
                send(seq, cmd, new byte[]{1, 0x27, 0x10});
                send(++sequence, 0xE0, ByteBuffer.allocate(2).putShort((short) UPGRADE_PACKET_SIZE).array());
                break;
            case 0xE0:
                // the app's answer: version (2 bytes), 2 spare, size, MD5
                firmwareSize = ByteBuffer.wrap(payload, 4, 4).getInt();
                firmwareMd5 = Arrays.copyOfRange(payload, 8, 24);
                firmwareIn = new ByteArrayOutputStream();
                requestFirmware(1);
                break;
            case 0xE1:
                int number = in.getShort();
                firmwareIn.write(payload, 2, payload.length - 2);
                if (firmwareIn.size() < firmwareSize) {
                    requestFirmware(number + 1);
                } else {
                    firmware = firmwareIn.toByteArray();
                    upgradeResult = Arrays.equals(md5(firmware), firmwareMd5) ? 0 : 1;
                    send(++sequence, 0xE2, new byte[]{(byte) (int) upgradeResult});
                }
                break;
            default:
                break;
        }
    }

    private void requestFirmware(int number) {
        send(++sequence, 0xE1, ByteBuffer.allocate(2).putShort((short) number).array());
    }

    /**
     * Notifies one frame, once the app has switched notifications on.
     */
    private void send(int seq, int cmd, byte[] payload) {
        if (!connected || !notifying) {
            return;
        }
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) seq;
        frame[2] = (byte) cmd;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
        notifyCharacteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, notifyCharacteristic, frame);
    }

    private static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xff;
        }
        return (byte) sum;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
