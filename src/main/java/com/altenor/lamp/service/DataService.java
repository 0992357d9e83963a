/*
 * Bound service that owns one BLE GATT connection and reports everything through local broadcasts.
 * A client binds, gets the service through Mybinder.getService, calls initialize, then calls
 * connect with a device address. The GATT callback then broadcasts ACTION_GATT_CONNECTED, starts
 * service discovery and broadcasts ACTION_GATT_SERVICES_DISCOVERED. After that,
 * enableDataNotification turns on notifications from the RWN_CHAN_UUID characteristic inside
 * CTRL_SERVICE_UUID, whose values arrive as ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA,
 * and sendDataToEquipment writes to that same characteristic. Unbinding closes the GATT
 * connection.
 */
package com.altenor.lamp.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altenor.lamp.util.BytesUtil;
import com.altenor.lamp.util.DateUtil;

import java.util.List;
import java.util.UUID;

public class DataService extends Service {
    /**
     * Action strings sent through LocalBroadcastManager, so only receivers registered with this
     * app's local manager see them.
     */
    public final static String ACTION_GATT_CONNECTED = "com.sportsage.log.shwite.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.sportsage.log.shwite.ACTION_DATA_AVAILABLE";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String EXTRA_DATA = "EXTRA_DATA";
    /**
     * The one service and characteristic used both for writes and for notifications; CCCD is the
     * descriptor written to turn notifications on.
     */
    public final static UUID CTRL_SERVICE_UUID = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public final static UUID RWN_CHAN_UUID = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // write and notify
    public final static String DEVICE_SEND_DATA_RESULT = "com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK";
    public final static String DEVICE_CTRL_SERVICE_NOT_FOUNT = "com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT";
    public final static String DEVICE_CTRL_CHAR_NOT_FOUNT = "com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT";
    public final static String DEVICE_DATA_SERVICE_NOT_FOUNT = "com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT";
    public final static String DEVICE_DATA_CHAR_NOT_FOUNT = "com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT";
    public final static String ITEM_NAME = "ITEM_NAME";
    private static final String TAG = "LOGTest";
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private int mConnectionState = STATE_DISCONNECTED;
    private Mybinder mybinder = new Mybinder();
    /**
     * Turns GATT events into broadcasts; Android calls these methods off the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            String intentAction;
            Log.i(TAG, "TESTTEST");

            // 连接状态改变

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                System.out.println("STATE_CONNECTED---->" + status + "," + DateUtil.getStringDate());

                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(new Intent(intentAction));

                // Service discovery is started by the discoverServices() call inside the next log
                // message, so that log line can't be removed without moving the call; its result
                // arrives in onServicesDiscovered.
                Log.i(TAG, "Connected to GATT server.");

                // Attempts to discover services after successful connection.

                Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                System.out.println("STATE_DISCONNECTED---->" + status + "," + DateUtil.getStringDate());
                // The GATT object is kept here, so connect() to the same address can reuse it.
                // close(), or connect() to another address, releases it.
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }

        }

        @Override
        // New services discovered 服务被发现
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String intentAction;

            // Only a successful discovery is broadcast; any other status is only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                System.out.println("GATT_SUCCESS---->" + status + "," + DateUtil.getStringDate());
                intentAction = ACTION_GATT_SERVICES_DISCOVERED;
                Log.i(TAG, " onServicesDiscovered mBluetoothGatt = " + mBluetoothGatt);
                broadcastUpdate(new Intent(intentAction));

            } else {
                Log.i(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Read results and notifications both go through broadcastUpdatea with the same action, so
        // a receiver can't tell one from the other.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdatea(ACTION_DATA_AVAILABLE, characteristic);
                Log.i(TAG, "onCharacteristicRead ok DATA available ");
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdatea(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    public void broadcastUpdate(final Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Logs the value decoded as text from offset 0, then broadcasts the raw bytes only for
     * RWN_CHAN_UUID; values of any other characteristic are logged and dropped.
     */
    private void broadcastUpdatea(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        Log.i(TAG, "notify called,and value is " + characteristic.getStringValue(0));
        if (RWN_CHAN_UUID.equals(characteristic.getUuid())) {
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else
            Log.i(TAG, "not equal");

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mybinder;
    }

    /**
     * Returns the running service instance itself, so a bound client in the same process calls its
     * methods directly.
     */
    public class Mybinder extends Binder {
        public DataService getService() {
            Log.i(TAG, "getService Mybinder");
            return DataService.this;
        }
    }

    /**
     * Unbinding closes and releases the GATT object, so a later connect always builds a new one.
     */
    public boolean onUnbind(Intent intent) {  /////与上面对应

        close();
        return super.onUnbind(intent);
    }

    /**
     * Fetches BluetoothManager once and the adapter on every call; returns false if either is
     * missing. connect, disconnect and readCharacteristic do nothing until the adapter is set
     * here.
     */
    public boolean initialize() {

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");

                return false;
            }

        }
        Log.i(TAG, "initialize for BluetoothManager.");


        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }


        return true;
    }

    /**
     * Returns true when a connection attempt has started, not when it has succeeded; the outcome
     * comes later through onConnectionStateChange. With the same address and a kept GATT object it
     * calls connect() on that object; otherwise it opens a new object with autoConnect false and
     * stores the address.
     */
    public boolean connect(final String address) {
        Log.w(TAG, "Service Mac:" + address);
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                System.out.println("Trying to use an existing mBluetoothGatt for connection");
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // A GATT object still open for another address is released before the new one replaces it.
        close();
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.i(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * Only asks the device to disconnect; ACTION_GATT_DISCONNECTED is sent once the callback
     * reports the new state.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");

            return;
        }
        mBluetoothGatt.disconnect();

    }


    /**
     * Clears the stored address along with the GATT object, so the next connect takes the
     * new-connection path even for the same address. Does nothing when no GATT object is held.
     */
    public void close() {

        if (mBluetoothGatt == null) {
            return;
        }
        Log.w(TAG, "mBluetoothGatt closed");

        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;

    }

    /**
     * The value arrives later in onCharacteristicRead and is broadcast only for the RWN_CHAN_UUID
     * characteristic.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");

            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);

    }


    private void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs services already discovered. Each missing piece is reported with its own broadcast:
     * ACTION_GATT_DISCONNECTED when there is no GATT object, DEVICE_DATA_SERVICE_NOT_FOUNT when
     * there is no service, DEVICE_DATA_CHAR_NOT_FOUNT when there is no characteristic.
     */
    public void enableDataNotification() {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "mBluetoothGatt null " + mBluetoothGatt);
            broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            return;
        }
        BluetoothGattService service = mBluetoothGatt.getService(CTRL_SERVICE_UUID);
        if (service == null) {
            Log.w(TAG, "Dataservice not found! in enableDataNotification");
            broadcastUpdate(new Intent(DEVICE_DATA_SERVICE_NOT_FOUNT));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(RWN_CHAN_UUID);
        if (characteristic == null) {
            Log.w(TAG, "UartChar not found!");
            broadcastUpdate(new Intent(DEVICE_DATA_CHAR_NOT_FOUNT));
            return;
        }
        // Notifications need both this local call and a write of ENABLE_NOTIFICATION_VALUE to the
        // CCCD descriptor on the device.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Upper-case hex left-padded with zeros to at least four digits: 255 gives ff, then FF, then
     * 00FF. Values above 0xFFFF keep all their digits, and a negative int gives eight digits from
     * its two's-complement form, so -1 gives FFFFFFFF.
     */
    public static String getHexString(int val) {
        String hs = Integer.toHexString(val).toUpperCase();
        while (hs.length() < 4) {
            hs = "0" + hs;
        }
        return hs;
    }

    /**
     * The caller's array is changed in place: its last byte is overwritten with
     * BytesUtil.checkByte(data) before anything else, even when the method then returns false, and
     * an empty array throws ArrayIndexOutOfBoundsException. A started write is reported by a
     * DEVICE_SEND_DATA_RESULT broadcast with isok set to the result of writeCharacteristic, which
     * only tells whether the write was queued.
     */
    public boolean sendDataToEquipment(byte[] data) {

        //赋值校验byte
        data[data.length - 1] = BytesUtil.checkByte(data);

        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(CTRL_SERVICE_UUID);

        showMessage("writeLuxValue");
        if (service == null) {
            showMessage("ctrl service not found! in writeCtrlIntValue");
            broadcastUpdate(new Intent(DEVICE_CTRL_SERVICE_NOT_FOUNT));
            return false;
        }

        BluetoothGattCharacteristic charac = service.getCharacteristic(RWN_CHAN_UUID);
        if (charac == null) {
            showMessage("Crtl charateristic not found!");
            broadcastUpdate(new Intent(DEVICE_CTRL_CHAR_NOT_FOUNT));
            return false;
        }

        charac.setValue(data);

        boolean status = mBluetoothGatt.writeCharacteristic(charac);

        Intent intent = new Intent(DEVICE_SEND_DATA_RESULT);

        if (status) {
            intent.putExtra("isok", true);
            broadcastUpdate(intent);
        } else {
            intent.putExtra("isok", false);
            broadcastUpdate(intent);
        }

        Log.d(TAG, "write lux - status=" + status);
        return status;
    }


    /**
     * Only logs at error level; nothing is shown on screen.
     */
    private void showMessage(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Returns null, not an empty list, when there is no GATT object; the list is filled only after
     * service discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }


}
