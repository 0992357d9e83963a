/*
 * Hosts a bottom-navigation screen that swaps tab fragments and relays events from a bound
 * Bluetooth data service to the tab fragment currently shown. onCreate builds the view and opens
 * the starting tab. It then binds DataService and registers a local broadcast receiver for its
 * connection, discovery, data and send-result actions. The receiver turns each action into a
 * toast, a dialog, a service call or a call on mFragmentListener, which fragmentSet points at the
 * fragment it last showed. The service and device are public static fields, and onDestroy tears
 * down the handler callbacks, receiver, binding and those statics.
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
import com.altenor.lamp.util.CommonUtil;

public class EquipmentV2Activity extends AppCompatActivity {
    private AtmOsApplication atmApp;
    private Resources resources;
    private final static String TAG = "LOGTest";
    /**
     * Index of the tab last shown; it starts at 0, which no navigation item uses, so the first
     * fragmentSet call always goes through.
     */
    int lastIndex = 0;
    /**
     * Read from the launching intent (0 when absent); it decides which tabs are hidden and is
     * handed to FragmentFactory for each tab it builds.
     */
    int equipmentType;
    int menuSize =0;
    QMUITipDialog tipDialog;
    QMUITipDialog okDialog;
    QMUITipDialog errorDialog;
    /**
     * Static tab index opened by onCreate; with the navigation mapping below, the default 1 is the
     * home tab.
     */
    public static int currTab=1;
    FragmentManager fragmentManager;
    BottomNavigationView navView;
    /**
     * While this is non-null the back key is refused; this class only ever clears it, on
     * disconnect and in onDestroy.
     */
    public static BluetoothDevice mDevice=null;
    /**
     * Set once binding completes and cleared when the binding drops or the activity is destroyed,
     * so it is null until onServiceConnected has run.
     */
    public static DataService mService=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_v2);
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
        atmApp= (AtmOsApplication) getApplication();
        atmApp.addActivity(this);
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        // initView calls fragmentSet before serviceInit registers the receiver, so
        // mFragmentListener is normally set before any broadcast arrives.
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initView(){
        equipmentType=getIntent().getIntExtra("equipmentType",0);
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // For example, type 2 hides both the dashboard and the notifications items and leaves only
        // home; type 1 hides only the dashboard.
        if(equipmentType==1) {
            navView.getMenu().findItem(R.id.navigation_dashboard).setVisible(false);
        }else if(equipmentType==2){
            navView.getMenu().findItem(R.id.navigation_dashboard).setVisible(false);
            navView.getMenu().findItem(R.id.navigation_notifications).setVisible(false);
        }
        fragmentSet(currTab);
        serviceInit();
    }


    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // Binding is asynchronous; BIND_AUTO_CREATE starts the service if needed, and mService
        // stays null until onServiceConnected runs.
        bindService(bindIntent, conn, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    //UART service connected/disconnected
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            mService = ((DataService.Mybinder) rawBinder).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            // If the service cannot set up Bluetooth, the screen closes instead of running without
            // a usable service.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() { //广播接收器接收Action名是GATT_DISCONNECTED则调用close()关闭连接，并置标志位
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each intent carries one action, so at most one of these independent checks matches.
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
                        // Code 2 tells the current tab about the disconnect before the service is
                        // closed and the device reference is dropped.
                        mFragmentListener.onTypeClick("",2);
                        mService.close();
                        mDevice=null;
                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "发现设备");
                // Enabling notifications waits 1000 ms after discovery; onDestroy removes this
                // callback if the activity goes away first.
                handler.postDelayed(() -> {
                    mService.enableDataNotification();
                }, 1000);
                Toast.makeText(EquipmentV2Activity.this, "Service Found.", Toast.LENGTH_SHORT).show();
                // Code 1 tells the current tab that services were found; it is sent at once,
                // before the delayed notification enable runs.
                mFragmentListener.onTypeClick("",1);

            }

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // Each byte is masked to 0–255 before printing, so a byte read as -16 prints as
                // 240.
                for(int i=0;i<txValue.length;i++){

                    System.out.print((txValue[i]&0xFF)+" ");
                }
                System.out.println();
                // Frames shorter than three bytes are ignored entirely.
                if(txValue.length>=3) {

                    // Routing is by the first two bytes: the 0x44 0x0d pair goes to the fragment
                    // as mode 1, the 0x44 0x01 pair is decoded as version text, and the remaining
                    // 0x44 frames go to the switch below.
                    if (txValue[0] == (byte) 0x44 && txValue[1] == (byte) 0x0d) {
                        mFragmentListener.transportByte(txValue, 1);
                    } else if ((txValue[0] == (byte) 0x44 && txValue[1] == (byte) 0x01)) {
                        // bytes between the two-byte header and the last byte form the version text
                        StringBuffer sb = new StringBuffer();
                        // For a 6-byte frame, i runs from 2 to 4, so three characters are taken
                        // and the final byte is left out; masking keeps bytes above 127 from
                        // becoming negative chars.
                        for (int i = 2; i < txValue.length - 1; i++) {
                            sb.append((char) (txValue[i] & 0xFF));
                        }
                        // The decoded text passes through CommonUtil.V2VersionCon and reaches the
                        // fragment with code 4.
                        mFragmentListener.onTypeClick(CommonUtil.V2VersionCon(sb.toString()),4);

                    } else if (txValue[0] == (byte) 0x44) {
                        // Second bytes 0x0e through 0x14 (seven values) go to the fragment as mode
                        // 2; any other second byte after 0x44 is dropped without notice.
                        switch (txValue[1]) {
                            case (byte) 0x0e:
                            case (byte) 0x0f:
                            case (byte) 0x10:
                            case (byte) 0x11:
                            case (byte) 0x12:
                            case (byte) 0x13:
                            case (byte) 0x14:
                                mFragmentListener.transportByte(txValue, 2);
                                break;
                        }
                    }
                }
            }

            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT")) {
                showMessage("DataService cannot be found");
                // Missing data or control services or characteristics all end the connection,
                // which should in turn produce a disconnected broadcast.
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

                // A missing extra counts as failure and shows the error dialog.
                boolean isok = intent.getBooleanExtra("isok", false);
                if(isok) {
                    // Each result dialog is built once on first use and reused on later results.
                    if (okDialog == null) {
                        okDialog = new QMUITipDialog.Builder(EquipmentV2Activity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg)).create();
                    }
                    okDialog.show();
                    // The dialog is closed 1500 ms after showing; pending dismissals are cleared
                    // in onDestroy.
                    handler.postDelayed(() -> okDialog.dismiss(), 1500);
                }else{
                    if (errorDialog == null) {
                        errorDialog = new QMUITipDialog.Builder(EquipmentV2Activity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(resources.getString(R.string.fsxxsb)).create();
                    }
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
        // Clearing every pending callback first keeps the delayed notification enable and dialog
        // dismissals from running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.disconnect();
        }
        try {
            // Unregistering is wrapped so an exception here only gets logged and does not stop the
            // unbind and service shutdown that follow.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        unbindService(conn);
        if (mService != null) {
            mService.stopSelf(); //停止服务
        }
        mService = null;
        mDevice = null;
    }

    /**
     * Lists the same ten actions the receiver checks; a new action has to be added both here and
     * in onReceive.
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

    Handler handler = new Handler();

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Item ids map to tab indexes home 1, notifications 2, dashboard 3; returning true
            // marks the item selected, and unknown ids return false.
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

    private ToFragmentListener mFragmentListener;
    public void fragmentSet(int index){
        // Reselecting the tab already shown does nothing, so no transaction is built.
        if(lastIndex == index)
            return;
        lastIndex = index;
        FragmentTransaction transaction =fragmentManager.beginTransaction();
        // Tabs are looked up by the tag "maintab_" plus the index, for example "maintab_2" for
        // notifications.
        Fragment fragment=fragmentManager.findFragmentByTag("maintab_" + index);
        if (fragment == null){
            //如果不存在则新建
            fragment = FragmentFactory.getInstanceByIndexV2(index,EquipmentV2Activity.this,equipmentType);
            //然后将它添加到Activity中
            transaction.replace(R.id.main_content, fragment, "maintab_" + index);
        }else{
            //如果找到了相应的
            //先隐藏mainContent中除了当前fragment意外的fragment
            for(int i=1; i<=menuSize; i++) {
                if (i == index)
                    continue;
                Fragment removeFragment = fragmentManager.findFragmentByTag("maintab_" + i);
                if (removeFragment != null && !removeFragment.isDetached()){
                    transaction.detach(removeFragment);
                }
            }
            //然后显示mainContent中对应标签的fragment
            if(fragment.isDetached()){
                //如果已经分离则需要重新连接
                transaction.attach(fragment);
            }
        }
        // This commit goes through even after the activity state has been saved, at the cost of
        // the change not being restored with that state.
        transaction.commitAllowingStateLoss();
        // The cast requires every fragment the factory returns to implement ToFragmentListener;
        // after it, all receiver events go to this tab.
        mFragmentListener=(ToFragmentListener) fragment;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed either way: with a device still set it only shows a toast,
        // otherwise it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mDevice!=null){
                Toast.makeText(this, resources.getString(R.string.qxdklylj), Toast.LENGTH_SHORT).show();
            }else{
                finish();
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
