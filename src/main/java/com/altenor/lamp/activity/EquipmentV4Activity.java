/*
 * Hosts a bottom-navigation screen for a linked Bluetooth device: it switches among three tab
 * fragments and passes device events on to whichever tab is showing. On creation it binds
 * DataService and registers a local broadcast receiver. The service callbacks fill the static
 * mService. The receiver reacts to connection, discovery, data and error actions by showing toasts
 * or timed dialogs, calling the service, and forwarding bytes or type codes to mFragmentListener.
 * fragmentSet runs before the receiver is registered, because it sets mFragmentListener to the
 * current tab fragment. onDestroy disconnects, unregisters, unbinds and stops the service, then
 * clears both statics.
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
import androidx.appcompat.app.ActionBar;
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

/**
 * 子设备主界面
 */
public class EquipmentV4Activity extends AppCompatActivity {
    private static final String TAG = "LOGTest";
    /**
     * Static, so it outlives this activity instance; it is set in onServiceConnected and cleared
     * on service disconnect and in onDestroy. The receiver calls it without a null check, so
     * service events are expected only while bound.
     */
    public static DataService mService = null;
    /**
     * A non-null value makes the back key show a warning instead of closing the screen; it is
     * cleared on the disconnect broadcast and in onDestroy.
     */
    public static BluetoothDevice mDevice = null;

    /**
     * The loading dialog is built in onCreate; the four result dialogs below are built lazily on
     * first use and then reused.
     */
    QMUITipDialog tipDialog;
    QMUITipDialog errorDialog;
    QMUITipDialog okDialog;
    QMUITipDialog WifiOkDialog;
    QMUITipDialog WifiErrorDialog;


    FragmentManager fragmentManager;
    /**
     * Always the fragment last chosen in fragmentSet, cast to this interface; every receiver
     * branch that forwards bytes or type codes goes through it.
     */
    private ToFragmentListener mFragmentListener;
    private Resources resources;
    /**
     * Tab index for the first fragmentSet call from initView; 1 selects the same tab as the home
     * menu item.
     */
    public static int currTab = 1;

    BottomNavigationView navView;
    /**
     * Starts at 0, which matches no tab, so the first fragmentSet(currTab) is never skipped by the
     * same-index check.
     */
    int lastIndex = 0;
    /**
     * Upper bound of the detach loop in fragmentSet.
     */
    int menuSize = 0;
    private AtmOsApplication atmApp;

    /**
     * Created while the activity is constructed on the main thread, so its callbacks run there;
     * all delayed dismissals and the delayed notification enable go through it, so onDestroy can
     * cancel them with one call.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_v2);
        resources = this.getResources();
        fragmentManager = getSupportFragmentManager();
        atmApp = (AtmOsApplication) this.getApplication();
        atmApp.addActivity(this);

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai)).create();
        // initView needs fragmentManager for the first tab and resources for later messages, so
        // both are set before it runs.
        initView();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    private void initView() {
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        fragmentSet(currTab);
        serviceInit();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Maps menu ids to tab indices: home to 1, notifications to 2, dashboard to 3.
            // Returning true marks the item selected; an unknown id returns false and leaves the
            // selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragmentSet(1);
                    return true;
                case R.id.navigation_notifications:
                    fragmentSet(2);
                    return true;
                case R.id.navigation_dashboard:
                    fragmentSet(3);
                    return true;
            }
            return false;
        }
    };


    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released by
        // unbindService(conn) in onDestroy.
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);

        // Registered right after the bind call, so a broadcast arriving before onServiceConnected
        // would find mService still null.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            // The cast requires the service's binder to be a DataService.Mybinder.
            mService = ((DataService.Mybinder) service).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            // If initialization fails the activity finishes, and onDestroy then unbinds and stops
            // the service.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };
    /**
     * Each action is tested with its own if, so an intent runs only the branch for its single
     * action.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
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

                        // Type code 2 tells the current tab the link dropped; the service is then
                        // closed and mDevice cleared, so the back key finishes the screen again.
                        mFragmentListener.onTypeClick("", 2);
                        mService.close();
                        mDevice = null;
                    }
                });
            }

            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "发现设备");
                // Data notification is enabled 1000 ms after discovery, while the tab is told type
                // 1 at once, before that happens.
                handler.postDelayed(() -> mService.enableDataNotification(), 1000);
                Toast.makeText(EquipmentV4Activity.this, "Service Found.", Toast.LENGTH_SHORT).show();
                mFragmentListener.onTypeClick("", 1);
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {

                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // Prints each byte unsigned by masking with 0xFF; for example, byte -1 prints as
                // 255.
                for (int i = 0; i < txValue.length; i++) {
                    System.out.print((txValue[i] & 0xFF) + " ");
                }
                System.out.println();
                // Frames shorter than three bytes get no further handling, since the branches
                // below read index 2.
                if (txValue.length >= 3) {
                    // Example: the frame 0x44 0x0d 0x05 goes to the tab unchanged with type 1.
                    if (txValue[0] == 0x44 & txValue[1] == 0x0d) {
                        mFragmentListener.transportByte(txValue, 1);
                    } else if (txValue[0] == 0x44 & txValue[1] == 0x15) {
                        // The tab gets type 9 for every 0x44 0x15 frame before the status byte is
                        // read; a third byte other than 0 or 1 shows no dialog.
                        mFragmentListener.onTypeClick("", 9);
                        // failure
                        if (txValue[2] == 0) {
                            if (WifiErrorDialog == null) {
                                WifiErrorDialog = new QMUITipDialog.Builder(EquipmentV4Activity.this)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                        .setTipWord("Wi-Fi链接失败").create();
                            }
                            WifiErrorDialog.show();
                            handler.postDelayed(() -> WifiErrorDialog.dismiss(), 1500);
                            // Returning ends onReceive early; no later branch could match this
                            // action anyway.
                            return;
                            // success
                        } else if (txValue[2] == 1) {
                            if (WifiOkDialog == null) {
                                WifiOkDialog = new QMUITipDialog.Builder(EquipmentV4Activity.this)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                        .setTipWord("Wi-Fi链接成功").create();
                            }
                            WifiOkDialog.show();
                            handler.postDelayed(() -> WifiOkDialog.dismiss(), 1500);
                        }
                    } else if (txValue[0] == 0x44) {

                        // Second bytes 0x0e through 0x14 are forwarded with type 2, e.g. 0x44 0x10
                        // 0x01; any other second byte after a leading 0x44 is not forwarded.
                        switch (txValue[1]) {
                            case 0x0e:
                            case 0x0f:
                            case 0x10:
                            case 0x11:
                            case 0x12:
                            case 0x13:
                            case 0x14:
                                mFragmentListener.transportByte(txValue, 2);
                            default:
                                break;
                        }
                        StringBuffer txValue2 = new StringBuffer("");
                        for (int i = 2; i < txValue.length; i++) {
                            txValue2.append((char) (txValue[i] & 0xFF));
                        }
                    }
                }
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            //连接服务错误
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT")) {
                showMessage("DataService cannot be found");
                // Each missing-service or missing-characteristic action shows its message and asks
                // the service to disconnect, which in turn may lead to the disconnect broadcast
                // above.
                mService.disconnect();
            }
            //连接特征错误
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT")) {
                showMessage("DataChar cannot be found");
                mService.disconnect();
            }
            //通讯服务错误
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT")) {
                showMessage("CtrlService cannot be found");
                mService.disconnect();
            }
            //通讯特征错误
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT")) {
                showMessage("CtrlChar cannot be found");
                mService.disconnect();
            }
            //发送数据结果
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // A missing "isok" extra defaults to false and is shown as a failure.
                boolean isOk = intent.getBooleanExtra("isok", false);
                if (isOk) {
                    if (okDialog == null) {
                        okDialog = new QMUITipDialog.Builder(EquipmentV4Activity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg))
                                .create();
                    }
                    okDialog.show();
                    // The dialog closes after 1500 ms; a second result within that time shows the
                    // same dialog again and leaves two dismissals pending.
                    handler.postDelayed(() -> okDialog.dismiss(), 1500);
                } else {
                    if (errorDialog == null) {
                        errorDialog = new QMUITipDialog.Builder(EquipmentV4Activity.this)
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

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The receiver only ever sees the ten actions listed here; an action string missing from this
     * filter never reaches onReceive.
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
        // Cancels pending dialog dismissals and the delayed notification enable, so none run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // The device is disconnected while mService still points to the service. Afterwards the
        // receiver is unregistered, the service is unbound and stopped, and both statics are cleared.
        if (mService != null) {
            mService.disconnect();
        }
        try {
            // A failure to unregister is logged instead of thrown, so the unbind and stop below
            // still run.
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
     * 切换fragment
     *
     * @param index
     */
    public void fragmentSet(int index) {
        // Selecting the tab already shown does nothing, so the fragment and mFragmentListener stay
        // as they are.
        if (lastIndex == index) {
            return;
        }
        // lastIndex is updated before the lookup, so the tag uses the new index; index 2 looks up
        // "maintab_2".
        lastIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment targetFragment = fragmentManager.findFragmentByTag("maintab_" + lastIndex);
        if (targetFragment == null) {
            // A tab with no fragment in the manager gets a new one from the factory, and replace
            // removes whatever fragments sit in main_content instead of detaching them.
            targetFragment = FragmentFactory.getInstanceByIndexV4(lastIndex, this);

            transaction.replace(R.id.main_content, targetFragment, "maintab_" + lastIndex);
        } else {
            // detach其他的fragment
            for (int i = 1; i <= menuSize; i++) {
                if (i != lastIndex) {
                    Fragment detachFragment = fragmentManager.findFragmentByTag("maintab_" + i);
                    if (detachFragment != null && !detachFragment.isDetached()) {
                        transaction.detach(detachFragment);
                    }
                }
            }
            // attach选中的fragment
            if (targetFragment.isDetached()) {
                transaction.attach(targetFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after state is saved, at the
        // cost of losing the change if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Each fragment the factory returns must implement ToFragmentListener, or this cast throws
        // ClassCastException.
        mFragmentListener = (ToFragmentListener) targetFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the down event of the back key is handled here; both outcomes return true,
                // so the default back behaviour never runs for it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mDevice != null) {
                        // While a device is linked, back only shows a warning and the user has to
                        // disconnect first.
                        Toast.makeText(this, resources.getString(R.string.qxdklylj), Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                    return true;
                }

        }
        return super.onKeyDown(keyCode, event);

    }
}
