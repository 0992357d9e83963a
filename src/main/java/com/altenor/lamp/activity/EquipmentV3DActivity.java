/*
 * Hosts a bottom-tab screen that binds DataService for a Bluetooth link and reacts to the status
 * broadcasts it sends. onCreate builds the view. That view first shows the tab held in currTab
 * through fragmentSet, then binds the service and registers a local receiver for the GATT and UART
 * actions. The bound service and the device are kept in public static fields; onDestroy
 * disconnects, unbinds and stops the service, then clears both. The fragment shown last serves as
 * the ToFragmentListener the receiver tells about link changes, and one shared Handler delays
 * service calls and dialog dismissals.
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

public class EquipmentV3DActivity extends AppCompatActivity {
    private static final String TAG = "LOG";

    FragmentManager fragmentManager;
    BottomNavigationView navView;
    /**
     * No device is ever stored here by this class; onKeyDown reads it to decide whether back may
     * close the screen, and the disconnect broadcast and onDestroy reset it to null.
     */
    public static BluetoothDevice mDevice = null;
    /**
     * Null until onServiceConnected fills it from the binder, and cleared again on service
     * disconnect and in onDestroy.
     */
    public static DataService mService;
    /**
     * Index of the tab last passed to fragmentSet; starting at 0 means the first call with
     * currTab, which is 1, is never skipped.
     */
    int lastIndex = 0;
    /**
     * Upper bound of the tags fragmentSet detaches when it reuses a fragment: maintab_1 through
     * maintab_menuSize.
     */
    int menuSize = 2;
    public static int currTab = 1;
    /**
     * Created while the activity is constructed, so it posts to the main thread; onDestroy purges
     * all its pending posts.
     */
    Handler handler = new Handler();
    private AtmOsApplication atmApp;
    private Resources resources;
    /**
     * Set to the fragment committed by fragmentSet; the receiver calls it without a null check,
     * which relies on initView running fragmentSet before the receiver is registered.
     */
    private ToFragmentListener mFragmentListener;
    /**
     * Built lazily on the first send result and reused for every later one, like errorDialog.
     */
    QMUITipDialog okDialog;
    QMUITipDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_v3);
        fragmentManager = getSupportFragmentManager();
        resources = getResources();
        atmApp = (AtmOsApplication) getApplication();
        atmApp.addActivity(this);
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initView() {
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //默认显示当前选中的Fragment
        fragmentSet(currTab);
        //初始化Service
        serviceInit();
    }

    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // BIND_AUTO_CREATE creates the service if needed, but mService is only set later,
        // asynchronously, in onServiceConnected.
        bindService(bindIntent, conn, BIND_AUTO_CREATE);
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // in this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each action the receiver tests must also be added here, or its broadcasts are never
     * delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART");

        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Drops the pending enableDataNotification and dialog-dismiss posts so none of them runs
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        // The link is disconnected before the receiver is removed and the service is unbound and
        // stopped. The static references are cleared last.
        if (mService != null) {
            mService.disconnect();
        }
        // A failure to unregister is only logged, so the unbind and stop below still run.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        unbindService(conn);
        if (mService != null) {
            mService.stopSelf();
        }
        mService = null;
        mDevice = null;
    }

    /**
     * 显示指定的fragment
     */
    public void fragmentSet(int index) {
        // Reselecting the current tab returns early, so no empty transaction is committed.
        if (lastIndex == index) {
            return;
        }
        lastIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fg = fragmentManager.findFragmentByTag("maintab_" + index);
        // No fragment has this tag yet, so the factory builds one and replace removes whatever
        // fragments sit in main_content; the removed tabs are built again when next chosen.
        if (fg == null) {
            fg = FragmentFactory.getInstanceByIndexV3D(index, this);
            transaction.replace(R.id.main_content, fg, "maintab_" + index);
        } else {
            // An existing fragment is reused: the other tags from 1 to menuSize are detached,
            // which destroys their views but keeps the instances, and this one is attached again
            // if it was detached.
            for (int j = 1; j <= menuSize; j++) {
                if (j != index) {
                    Fragment fn = fragmentManager.findFragmentByTag("maintab_" + j);
                    if (fn != null && !fn.isDetached()) {
                        transaction.detach(fn);
                    }
                }
            }
            if (fg.isDetached()) {
                transaction.attach(fg);
            }
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity saved its
        // state, at the cost of that change being lost on restore.
        transaction.commitAllowingStateLoss();
        // The cast requires every fragment the factory returns to implement ToFragmentListener, or
        // it throws ClassCastException.
        mFragmentListener = (ToFragmentListener) fg;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Menu items map to tab indexes out of menu order: home is 1, notifications is 2 and
            // dashboard is 3. Returning true marks the item selected; any other id returns false
            // and leaves the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragmentSet(1);
                    return true;
                case R.id.navigation_dashboard:
                    fragmentSet(3);
                    return true;
                case R.id.navigation_notifications:
                    fragmentSet(2);
                    return true;
            }
            return false;
        }
    };

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            // The binder must be the service's Mybinder; the service it hands back is stored in
            // the static field for the receiver and onDestroy to use.
            mService = ((DataService.Mybinder) rawBinder).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);

            //蓝牙初始化
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                // If Bluetooth cannot be set up the screen closes, and onDestroy then unbinds and
                // stops the service.
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Android calls this when the service is lost unexpectedly, not on unbindService, so
            // onDestroy clears mService on its own.
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action strings are all distinct, so at most one of the separate if tests below
            // matches a given broadcast.
            String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "连接成功");
                        showMessage(resources.getString(R.string.ljcg));
                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "断开连接");
                        showMessage(resources.getString(R.string.lydklj));
                        // Tells the shown fragment about the lost link with type 2, then closes
                        // the service's connection and clears the device so back can leave the
                        // screen again.
                        mFragmentListener.onTypeClick("2", 2);
                        mService.close();
                        mDevice = null;
                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "发现设备");
                // Notifications are enabled one second after discovery through the shared handler;
                // onDestroy cancels the post if the screen closes first.
                handler.postDelayed(() -> mService.enableDataNotification(), 1000);
                Toast.makeText(EquipmentV3DActivity.this, "Service Found.", Toast.LENGTH_SHORT).show();

                // Type 1 tells the shown fragment the link is ready, the counterpart of type 2 on
                // disconnect.
                mFragmentListener.onTypeClick("1", 1);
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            /*硬件蓝牙模块*/
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT")) {
                showMessage("DataService cannot be found");
                // A missing data or control service or characteristic leaves the link unusable, so
                // each of these four cases shows its own message and drops the connection.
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
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // The service reports the write result in the isok extra; a broadcast without it
                // counts as a failure.
                boolean isOk = intent.getBooleanExtra("isok", false);
                if (isOk) {
                    if (okDialog == null) {
                        okDialog = new QMUITipDialog.Builder(EquipmentV3DActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg))
                                .create();
                    }
                    okDialog.show();
                    // Each result shows its dialog for 1.5 seconds; a second result within that
                    // time reshows the same dialog and posts another dismiss, so the earlier
                    // dismiss can close it sooner.
                    handler.postDelayed(() -> okDialog.dismiss(), 1500);
                } else {
                    if (errorDialog == null) {
                        errorDialog = new QMUITipDialog.Builder(EquipmentV3DActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(resources.getString(R.string.fsxxsb))
                                .create();
                    }
                    errorDialog.show();
                    handler.postDelayed(() -> errorDialog.dismiss(), 1500);
                }
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of back is handled, and it is always consumed: with a device set, a
        // toast is shown and the screen stays; otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDevice != null) {
                Toast.makeText(this, resources.getString(R.string.qxdklylj), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
