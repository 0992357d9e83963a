/*
 * Hosts a two-tab screen that shows readings from a connected Bluetooth device and passes them to
 * the visible tab fragment. On creation it shows the starting tab, binds to DataService and
 * registers a local broadcast receiver for the service's connection, discovery, data, error and
 * send-result actions. The receiver decodes each incoming byte frame into text and hands it, with
 * a numeric type code, to the current fragment through ToFragmentListener. The service and device
 * are held in static fields. onDestroy disconnects, unregisters, unbinds and stops the service,
 * then clears both fields.
 */
package com.altenor.lamp.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.fragment.FragmentFactory;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.service.DataService;

public class EquipmentSensorActivity extends AppCompatActivity {
    private static final String TAG = "LOG";
    /**
     * Read when the view is built to pick the first tab; because lastIndex starts at 0, that first
     * fragmentSet call always goes through.
     */
    public static int currTab = 1;

    BottomNavigationView navView;
    /**
     * lastIndex is the tab now shown and lets fragmentSet skip repeat selections; menuSize bounds
     * the tag numbers fragmentSet walks when detaching other tabs.
     */
    int lastIndex = 0, menuSize = 0;
    FragmentManager fragmentManager;
    private ToFragmentListener mFragmentListener;
    QMUITipDialog tipDialog, okDialog, errorDialog;

    public static BluetoothDevice mDevice = null;
    public static DataService mService = null;
    /**
     * One buffer reused for every decoded frame; each branch that builds text clears it first, so
     * no earlier frame's text leaks in.
     */
    StringBuffer sb = new StringBuffer();
    Handler handler = new Handler();

    private AtmOsApplication atmApp;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_sensor);
        resources = this.getResources();
        fragmentManager = getSupportFragmentManager();
        atmApp = (AtmOsApplication) getApplication();
        // Registers this activity in the application's activity list.
        atmApp.addActivity(this);

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai)).create();
        initView();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initView() {
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        fragmentSet(currTab);
        serviceInit();
    }

    /**
     * Maps the home item to tab 1 and the dashboard item to tab 3; any other item returns false,
     * so the view does not mark it selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragmentSet(1);
                    return true;
                case R.id.navigation_dashboard:
                    fragmentSet(3);
                    return true;
            }
            return false;
        }
    };

    /**
     * Shows tab index by reusing the fragment tagged "maintab_" plus index if the manager still
     * holds it, otherwise creating one through FragmentFactory and replacing the content area with
     * it.
     */
    public void fragmentSet(int index) {
        if (lastIndex == index)
            return;
        lastIndex = index;

        FragmentTransaction fx = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("maintab_" + index);
        if (fragment == null) {
            fragment = FragmentFactory.getInstanceByIndexSensor(index, this);
            fx.replace(R.id.main_content, fragment, "maintab_" + index);
        } else {
            // Detaches every other tab fragment tagged 1 through menuSize that is still attached,
            // so only the chosen one stays on screen.
            for (int i = 1; i <= menuSize; i++) {
                if (i != index) {
                    Fragment fragmentLast = fragmentManager.findFragmentByTag("maintab_" + i);
                    if (fragmentLast != null && !fragmentLast.isDetached())
                        fx.detach(fragmentLast);
                }
            }
            if (fragment.isDetached())
                fx.attach(fragment);
        }
        // Commits even if the activity state was already saved, at the cost that the change can be
        // lost if that state is restored.
        fx.commitAllowingStateLoss();
        // Whatever fragment is shown must implement ToFragmentListener, or this cast throws
        // ClassCastException; all later decoded data goes to this fragment.
        mFragmentListener = (ToFragmentListener) fragment;
    }


    /**
     * Binding with BIND_AUTO_CREATE starts the service if needed; the receiver registered here is
     * removed again in onDestroy.
     */
    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        bindService(bindIntent, conn, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver,
                makeGattUpdateIntentFilter());
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_CONNECTED"); //连接成功
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED");//断开连接
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED");//发现设备
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");

        return intentFilter;
    }

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            // The binder must be a DataService.Mybinder for this cast to work; if the service then
            // fails to initialize, the activity closes itself.
            mService = ((DataService.Mybinder) rawBinder).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);

            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

        }

        public void onServiceDisconnected(ComponentName classname) {
            // Cleared so onDestroy skips disconnect and stopSelf for a service that is gone.
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };

    //UART service connected/disconnected
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Each action is checked by its own if; only the data branch can return early, and that
        // ends the whole call.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) { //连接成功
                // Toast and logging are posted to the main thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "连接成功");
                        showMessage(resources.getString(R.string.ljcg));

                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) { //断开连接
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "断开连接");
                        showMessage(resources.getString(R.string.lydklj));

                        // Type code 2 goes to the fragment before the service is closed and the
                        // shared device cleared, which also lets the back key finish the activity
                        // again.
                        mFragmentListener.onTypeClick("", 2);

                        mService.close();
                        mDevice = null;
                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) { //发现设备
                Log.e(TAG, "发现设备");
                // Notifications are enabled one second later on the activity's handler, so
                // onDestroy's removeCallbacksAndMessages cancels the call if the activity ends
                // first.
                handler.postDelayed(() -> mService.enableDataNotification(), 1000);
                Toast.makeText(EquipmentSensorActivity.this, "Service Found.", Toast.LENGTH_SHORT).show();

                mFragmentListener.onTypeClick("", 1);

            }
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) { //数据可用
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");

                // Dumps every byte as an unsigned value on one line of standard output before any
                // decoding.
                for (int i = 0; i < txValue.length; i++) {
                    System.out.print((txValue[i] & 0xFF) + " ");
                }
                System.out.println();
                // Frames under three bytes cannot hold the two-byte header plus a value and are
                // dropped.
                if (txValue.length < 3)
                    return;

                // A 9-byte frame with header 0x43 0x15 becomes "value,signed,byte6,text". Bytes 2
                // and 3 are little-endian, so 0x10 then 0x01 gives 16 + 256 = 272; byte 4 equal to
                // 1 keeps byte 5 positive and any other value negates it, so 0 and 5 give -5. When
                // byte 7 is 0 the text is the wld string alone; otherwise byte 7 picks ld58 or
                // ld24 and byte 8 appends wr or yr with no separator.
                if (txValue[0] == 0x43 && txValue[1] == 0x15 && txValue.length == 9) {//协议参数
                    sb.delete(0, sb.length());
                    if (txValue[7] == 0) {
                        sb.append(((txValue[2] & 0xFF) + (txValue[3] & 0xFF) * 256))
                                .append(",").append((txValue[4] & 0xFF) == 1 ? (txValue[5] & 0xFF) : -(txValue[5] & 0xFF))
                                .append(",").append(txValue[6] & 0xFF)
                                .append(",").append(resources.getString(R.string.wld));
                    } else {
                        sb.append(((txValue[2] & 0xFF) + (txValue[3] & 0xFF) * 256))
                                .append(",").append((txValue[4] & 0xFF) == 1 ? (txValue[5] & 0xFF) : -(txValue[5] & 0xFF))
                                .append(",").append(txValue[6] & 0xFF)
                                .append(",").append(txValue[7] == 1 ? resources.getString(R.string.ld58) : resources.getString(R.string.ld24))
                                .append(txValue[8] == 0 ? resources.getString(R.string.wr) : resources.getString(R.string.yr));
                    }
                    mFragmentListener.onTypeClick(sb.toString(), 8);

                } else if (txValue[0] == 0x43 && txValue[1] == 0x08 && txValue.length == 3) {
                    sb.delete(0, sb.length());
                    mFragmentListener.onTypeClick(sb.append(txValue[2] & 0xFF).toString(), 7);

                } else if (txValue[0] == 0x43 && txValue[1] == 0x07 && txValue.length == 4) {
                    sb.delete(0, sb.length());
                    mFragmentListener.onTypeClick(sb.append((txValue[2] & 0xFF) + (txValue[3] & 0xFF) * 256).toString(), 6);

                } else if (txValue[0] == 0x43 && txValue[1] == 0x0A && txValue.length == 4) {
                    sb.delete(0, sb.length());
                    mFragmentListener.onTypeClick(sb.append((txValue[3] & 0xFF) * ((txValue[2] & 0xFF) == 1 ? 1 : -1)).toString(), 4);

                } else if (txValue[0] == 0x43 && txValue[1] == 0x14 && txValue.length == 4) {
                    if (txValue[2] == 0) {
                        mFragmentListener.onTypeClick(resources.getString(R.string.wld), 5);
                    } else {
                        sb.delete(0, sb.length());
                        sb.append(txValue[2] == 1 ? resources.getString(R.string.ld58) : resources.getString(R.string.ld24))
                                .append(" ").append(txValue[3] == 0 ? resources.getString(R.string.wr) : resources.getString(R.string.yr));
                        mFragmentListener.onTypeClick(sb.toString(), 5);
                    }

                } else
                    return;
            }

            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            // Each missing service or characteristic action shows its message and then asks the
            // service to disconnect.
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT")) {
                showMessage("DataService cannot be found");
                mService.disconnect();
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT")) {
                showMessage("DataChar cannot be found");
                mService.disconnect();
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT")) {
                showMessage("CtrlService cannot be found");
                mService.disconnect();
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT")) {
                showMessage("CtrlChar cannot be found");
                mService.disconnect();
            }

            // send data
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // A missing isok extra counts as failure and shows the error dialog.
                if (intent.getBooleanExtra("isok", false)) {
                    // Each result dialog is built once, reused on later results and closed 1.5
                    // seconds after being shown.
                    if (okDialog == null)
                        okDialog = new QMUITipDialog.Builder(EquipmentSensorActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg))
                                .create();

                    okDialog.show();
                    handler.postDelayed(() -> okDialog.dismiss(), 1500);
                } else {
                    if (errorDialog == null)
                        errorDialog = new QMUITipDialog.Builder(EquipmentSensorActivity.this)

                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(resources.getString(R.string.fsxxsb))
                                .create();

                    errorDialog.show();
                    handler.postDelayed(() -> errorDialog.dismiss(), 1500);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Drops pending delayed notification enabling and dialog dismissals so none run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);

        if (mService != null) {
            mService.disconnect();
        }
        // Any exception from unregistering is caught and logged so the unbind and service stop
        // below still run.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // The service is unbound before stopSelf, then both static fields are cleared so nothing
        // else keeps the old service or device.
        unbindService(conn);
        if (mService != null) {
            mService.stopSelf();
        }
        mService = null;
        mDevice = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a device is held, the back key only shows the qxdklylj toast and is consumed; with
        // no device it finishes the activity, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (EquipmentSensorActivity.mDevice != null) {
                Toast.makeText(this, resources.getString(R.string.qxdklylj), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
