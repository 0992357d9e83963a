/*
 * Stand-in for a Bluetooth LE lamp (a device, not rebuilt): it lives on Robolectric's Bluetooth
 * shadows. It advertises its name to LE scans, answers connectGatt with service 0000ffd0 holding
 * characteristic 0000ffd1 (write and notify, with its 0x2902 descriptor), reports the connection
 * after connectGatt has returned, keeps every frame written to it in order, and sends back the
 * notification frames its caller gives it.
 */
package com.altenor.lamp.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FakeLamp {
    static final UUID SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    static final UUID CHAR = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    public final int rssi;
    public final BluetoothDevice device;
    /** Every frame written to the lamp, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattCallback app;

    public FakeLamp(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Sends one advertisement to every LE scan that is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback cb
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, new byte[0]);
        }
    }

    private void onConnect(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(characteristic);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link());
        // the lamp answers once connectGatt has returned
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(mac));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends a notification frame from the lamp to the app. */
    public void notify(byte[] frame) {
        characteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The lamp goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public byte[] lastFrame() {
        synchronized (frames) {
            return frames.isEmpty() ? null : frames.get(frames.size() - 1);
        }
    }

    /** Passes the GATT events on to the app, keeping each frame written to the lamp. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            frames.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
