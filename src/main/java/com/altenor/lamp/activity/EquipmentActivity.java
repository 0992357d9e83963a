/*
 * Hosts a bottom-navigation screen that swaps tab fragments and follows a Bluetooth data link
 * through a bound DataService. onCreate shows tab currTab, binds the service and registers a local
 * broadcast receiver. The service's broadcasts then drive toasts, tip dialogs and calls into the
 * visible fragment through mFragmentListener. The service and the connected device sit in static
 * fields, and onDestroy clears both after cancelling pending Handler work, unregistering the
 * receiver and unbinding. Back is refused while a device is set.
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

public class EquipmentActivity extends AppCompatActivity {

    private final static String TAG = "LOG";
    /**
     * Static and set in onServiceConnected, so it stays null until the asynchronous bind
     * completes. It becomes null again after onServiceDisconnected or onDestroy.
     */
    public static DataService mService = null;
    /**
     * Cleared here on the disconnect broadcast and in onDestroy; while it is non-null, onKeyDown
     * refuses to close the screen.
     */
    public static BluetoothDevice mDevice = null;
    BottomNavigationView navView;
    /**
     * Index of the tab last shown; starting at 0 lets the first fragmentSet(1) call go through
     * instead of returning early.
     */
    int lastIndex = 0;
    int menuSize = 0;
    FragmentManager fragmentManager;
    private AtmOsApplication atmApp;
    QMUITipDialog okDialog;
    QMUITipDialog errorDialog;
    /**
     * Static tab index shown when the activity is created; 1 is the home tab in the navigation
     * listener.
     */
    public static int  currTab=1;
    /**
     * Created on the main thread, so the delayed notification call and the dialog dismissals
     * posted to it run there.
     */
    Handler handler=new Handler();
    private Resources resources;
    /**
     * Points at whichever fragment fragmentSet last chose; the connect and disconnect branches of
     * the receiver report link changes through it.
     */
    private ToFragmentListener mFragmentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment);
        fragmentManager=getSupportFragmentManager();
        resources = getResources();

        atmApp = (AtmOsApplication) getApplication();
        atmApp.addActivity(this);

        // Must run after fragmentManager is assigned, because it calls fragmentSet straight away.
        initView();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
    private void initView( ){
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        fragmentSet(currTab);
        serviceInit();

    }

    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
        // conn.onServiceConnected.
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        // Local broadcasts stay inside this process; this registration is paired with the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Home maps to tab 1 and notifications to tab 2, while dashboard returns true without
            // changing the content. Any other id returns false, so the item is not shown as
            // selected.
            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    System.out.println("home");
                    fragmentSet(1);
                    return true;
                }
                case R.id.navigation_dashboard: {
                    return true;
                }
                case R.id.navigation_notifications: {

                    fragmentSet(2);
                    System.out.println("notifications");

                    return true;

                }
            }

            return false;
        }
    };
    private  void showMessage(String msg) {
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Only the actions listed here reach UARTStatusChangeReceiver, so a new branch in onReceive
     * needs its action added here too.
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
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "连接成功");
                        showMessage(resources.getString(R.string.ljcg));

                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "断开连接");
                        showMessage(resources.getString(R.string.lydklj));
                        // Tells the current fragment that the link dropped with "2" and 2, closes
                        // the service's connection, then clears mDevice so Back can finish the
                        // activity again.
                        mFragmentListener.onTypeClick("2",2);
                        mService.close();
                        mDevice=null;

                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "发现设备");
                // Data notifications are enabled 1000 ms after services are discovered, not at
                // once. onDestroy removes the delayed call before it clears mService.
                handler.postDelayed(() -> mService.enableDataNotification(),1000);
                Toast.makeText(EquipmentActivity.this, "Service Found.", Toast.LENGTH_SHORT).show();
                // Reports the discovered services to the current fragment with "1" and 1.
                mFragmentListener.onTypeClick("1",1);
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                // Each byte is masked with 255 so it prints unsigned; for example, byte -1 prints
                // as 255 and 0x7F as 127.
                byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                for (int i = 0; i < txValue.length; i++) {
                    System.out.print((txValue[i] & 255) + " ");
                }
                System.out.println();
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            // Each of the four missing service or characteristic cases shows its own message and
            // then asks the service to disconnect.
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
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // "isok" defaults to false when the extra is absent, so such a broadcast shows the
                // failure dialog.
                boolean result = intent.getBooleanExtra("isok", false);

                if (result) {
                    // Each dialog is built once and reused, and every show schedules a dismiss
                    // 1500 ms later on handler.
                    if (okDialog == null) {
                        okDialog = new QMUITipDialog.Builder(EquipmentActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg))
                                .create();
                    }
                    okDialog.show();
                    handler.postDelayed(() -> okDialog.dismiss(), 1500);
                }else {
                    if (errorDialog == null) {
                        errorDialog = new QMUITipDialog.Builder(EquipmentActivity.this)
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
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder service) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            // The binder must be DataService.Mybinder for this cast; if initialize then reports
            // failure, the activity finishes.
            mService = ((DataService.Mybinder) service).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        // Android calls this when the connection to the service is lost, not on unbindService, so
        // onDestroy clears mService itself.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The null token removes every pending Runnable and message on this handler, including
        // dialog dismissals that would otherwise run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.disconnect();
        }
        // A failing unregister is only logged, so unbinding and the service shutdown below still
        // happen.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Unbinding comes first; stopSelf is then called on the instance still held, and both
        // static fields are cleared afterwards.
        unbindService(conn);
        if (mService != null) {
            mService.stopSelf();
        }
        mService = null;
        mDevice = null;
    }

    /**
     * Shows tab index; calling it with the tab already shown does nothing. On a first visit the
     * fragment comes from FragmentFactory and replaces the container content under the tag
     * "maintab_" plus the index, so later calls find it. On later visits the other tagged tabs
     * from 1 to menuSize are detached and this one is reattached if it was detached.
     */
    public void fragmentSet(final int index) {
        if (lastIndex == index) {
            return;
        }

        lastIndex = index;

        final FragmentTransaction mTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag("maintab_" + index);
        if (fragment == null) {
            fragment = FragmentFactory.getInstanceByIndex(index,this);
            mTransaction.replace(R.id.main_content, fragment, "maintab_" + index);
        } else {
            for (int i = 1; i <= menuSize; i++) {
                if (i != index) {
                    Fragment hide = fragmentManager.findFragmentByTag("maintab_" + i);
                    if (hide != null) {
                        if (!hide.isDetached())
                            mTransaction.detach(hide);
                    }
                }
            }
            if (fragment.isDetached()) {
                mTransaction.attach(fragment);
            }
        }
        // Allows the commit even after the activity state is saved, at the cost that this change
        // can be lost when the state is restored.
        mTransaction.commitAllowingStateLoss();
        // Every fragment FragmentFactory returns for these indexes must implement
        // ToFragmentListener, or this cast throws ClassCastException.
        mFragmentListener= (ToFragmentListener) fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed in both branches: with a device still set only a toast appears,
        // otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mDevice!=null){
                Toast.makeText(this,resources.getString(R.string.qxdklylj),Toast.LENGTH_SHORT).show();
            }else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
