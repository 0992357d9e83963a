/*
 * Hosts a Bluetooth device screen that switches between bottom-navigation fragments, binds
 * DataService and turns its local broadcasts into calls on the fragment that is showing. initView
 * picks the first fragment before it binds the service and registers the receiver, so
 * mFragmentListener is already set when broadcasts start to arrive. Incoming data packets are
 * routed by their first two bytes to ToFragmentListener.transportByte or onTypeClick. The service
 * and device are held in public static fields, and onDestroy disconnects, unbinds and clears them.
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

public class EquipmentV3Activity extends AppCompatActivity{
    /**
     * Starts at 0, which matches no tab, so the first fragmentSet(currTab) call always builds a
     * fragment.
     */
    int lastIndex = 0;//上个显示的tabIndex
    /**
     * Bounds the detach loop in fragmentSet, which looks up the tags maintab_1 to
     * maintab_menuSize.
     */
    int menuSize = 2;//底部标签的个数
    private Resources resources;
    /**
     * Static, so its value is shared by every instance of this activity and survives after one is
     * destroyed.
     */
    public static int currTab = 1;// 默认首页
    FragmentManager fragmentManager;
    QMUITipDialog errorDialog,okDialog;
    BottomNavigationView navView;
    int equipmentType;//设备类型
    /**
     * Created on the main thread, so posted runnables run there; onDestroy clears its queue.
     */
    Handler handler=new Handler();
    private static final String TAG = "LOG";
    /**
     * Checked by onKeyDown to block leaving the screen, and set to null on disconnect and in
     * onDestroy.
     */
    public static BluetoothDevice mDevice;
    public static DataService mService = null;//设备的连接服务，连接，发送数据等在此服务中
    private AtmOsApplication atmApp;
    /**
     * The fragment last chosen by fragmentSet; the broadcast receiver forwards all device events
     * to it.
     */
    private ToFragmentListener mFragmentListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_v3);
        fragmentManager = getSupportFragmentManager();
        resources = getResources();
        atmApp =  (AtmOsApplication)getApplication();
        // Registers this activity with the application object so that the application can track
        // it.
        atmApp.addActivity(this);
        initView();
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
    }
    private void initView() {
        equipmentType=getIntent().getIntExtra("equipmentType",0);
        navView = findViewById(R.id.main_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Must run before serviceInit, because the receiver calls mFragmentListener without a null
        // check.
        fragmentSet(currTab);
        serviceInit();
    }
    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        //绑定服务，和服务关联上，可以用服务里面的方法，数据
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        //设置接收自定义广播
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    //UART service connected/disconnected
    private ServiceConnection conn = new ServiceConnection() {
        // Called on the main thread once binding succeeds; the binder is cast to
        // DataService.Mybinder to reach the service instance.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            //组件类名实现，是一个绑定组件，返回已连接Service的引用
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            mService = ((DataService.Mybinder) rawBinder).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            // If initialize returns false, the activity closes, and onDestroy then unbinds and
            // stops the service.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }
        // Only called when the service connection is lost unexpectedly, not on unbindService;
        // after that, code that uses mService directly would meet null.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };
    /**
     * Only actions added here reach UARTStatusChangeReceiver, so a new service event needs both an
     * entry here and a branch in onReceive.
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
    //Handler events 处理广播消息发过来的数据
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Each action is tested with its own if, not else-if, so at most one branch matches
        // because the action strings are all distinct.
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
                        // Tells the current fragment about the disconnect, then closes the
                        // service's connection and forgets the device, which lets the back key
                        // leave again.
                        mFragmentListener.onTypeClick("2", 2);
                        mService.close();
                        mDevice=null;
                    }
                });
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG,"发现设备");
                //延时一秒打开数据通道
                handler.postDelayed(() -> {
                    mService.enableDataNotification();
                }, 1000);
                Toast.makeText(EquipmentV3Activity.this, "Service Found.", Toast.LENGTH_SHORT).show();
                mFragmentListener.onTypeClick("1", 1);
            }
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                // The payload is logged byte by byte as unsigned values (txValue[i] & 0xFF, so a
                // byte of -1 prints 255) before it is dispatched.
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                for (int i=0;i<txValue.length;i++) {
                    System.out.print((txValue[i]&0xFF)+" ");
                }
                System.out.println();
                // Packets shorter than three bytes are ignored, which makes the two header bytes
                // and at least one payload byte safe to read below.
                if(txValue.length<3){
                    return;
                }
                // Dispatch on header bytes: the second argument to transportByte (1, 2 or 4) tells
                // the fragment which kind of packet it gets. The specific 0x44 pairs are tested
                // before the general 0x44 switch.
                if(txValue[0]==(byte) 0x43 && txValue[1]==(byte) 0x1C){
                    mFragmentListener.transportByte(txValue,1);
                }else if (txValue[0]==(byte) 0x44 && txValue[1]==(byte) 0x01){
                    // Builds a string from every byte after the header, one char per unsigned
                    // byte; for a five-byte packet 0x44 0x01 a b c, indexes 2 to 4 give "abc",
                    // which CommonUtil.V3VersionCon converts before it is sent with type 4.
                    StringBuffer version=new StringBuffer();
                    for (int i=2;i<txValue.length;i++) {
                        version.append((char) (txValue[i]&0xFF));
                    }
                    mFragmentListener.onTypeClick(CommonUtil.V3VersionCon(version.toString()),4);
                }else if(txValue[0]==(byte) 0x44 && txValue[1]==(byte) 0x18){
                    mFragmentListener.transportByte(txValue,4);
                }else if (txValue[0]==(byte) 0x44 && txValue[1]==(byte) 0x0D){
                    mFragmentListener.transportByte(txValue,1);
                }else if(txValue[0]==(byte) 0x44){
                    // Second bytes 0x0E to 0x14 inclusive, seven values, all go to the fragment as
                    // type 2; any other second byte after 0x44 is dropped without notice.
                    switch (txValue[1]){
                        case 0x0E:
                        case 0x0F:
                        case 0x10:
                        case 0x11:
                        case 0x12:
                        case 0x13:
                        case 0x14:
                            mFragmentListener.transportByte(txValue,2);
                            break;
                        default:
                            break;
                    }

                }
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            // Each missing-service or missing-characteristic event shows its own message and then
            // asks the service to disconnect.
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
                // A missing extra counts as a failure, because the default is false.
                boolean isok = intent.getBooleanExtra("isok", false);
                if (isok) {
                    // Each dialog is built once on first use and reused; every result shows it
                    // again and schedules a dismiss 1.5 seconds later.
                    if (okDialog==null){
                        okDialog = new QMUITipDialog.Builder(EquipmentV3Activity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(resources.getString(R.string.fsxxcg)).create();
                    }
                    okDialog.show();
                    handler.postDelayed(() -> {
                        okDialog.dismiss();
                    }, 1500);
                } else {
                    if (errorDialog==null){
                        errorDialog = new QMUITipDialog.Builder(EquipmentV3Activity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(resources.getString(R.string.fsxxsb)).create();
                    }
                    errorDialog.show();
                    handler.postDelayed(() -> {
                        errorDialog.dismiss();
                    }, 1500);


                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Cancels pending enableDataNotification and dialog dismiss runnables so that none runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.disconnect();
        }
        try {
            // Wrapped in try so that a failure to unregister is only logged and the unbind and
            // cleanup below still run.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        unbindService(conn);
        if (mService != null) {
            // The static reference is still held after unbinding, so stopSelf can be called on it
            // before the fields are cleared.
            mService.stopSelf();
        }
        // Clearing the statics keeps a later instance of this activity from seeing this instance's
        // service or device.
        mService = null;
        mDevice = null;
    }
    /**
     * 底部导航监听
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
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
    /**
     * 加载对应的界面(避免重复加载)
     *
     * @param tabIndex 1：home  2：notification 3：dashboard
     */
    public void fragmentSet(int tabIndex) {
        //如果上个界面和当前是同一个界面，则直接返回
        if (lastIndex == tabIndex) {
            return;
        }
        // Updated before the transaction is committed, so a second call with the same index
        // returns early even if this commit is still pending.
        lastIndex = tabIndex;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("maintab_" + tabIndex);
        if (fragment == null) {
            //如果该界面的fragment没有加载，则直接加载
            fragment = FragmentFactory.getInstanceByIndexV3(tabIndex,this,equipmentType);
            transaction.replace(R.id.main_content, fragment, "maintab_" + tabIndex);
        } else {
            //如果已经加载过该fragment，则分离其他的，再重新附加当前的
            for (int i = 1; i <= menuSize; i++) {
                if (i != tabIndex) {
                    Fragment f = fragmentManager.findFragmentByTag("maintab_" + i);
                    if (f == null) continue;
                    if (!f.isDetached()) transaction.detach(f);
                }
            }
            if (fragment.isDetached()) {
                transaction.attach(fragment);
            }
        }
        // commitAllowingStateLoss lets the switch happen even after the activity's state has been
        // saved, at the cost of losing the change if it is restored.
        transaction.commitAllowingStateLoss();
        //切换fragment的时候，设置新fragment的监听器
        mFragmentListener=(ToFragmentListener)fragment;
    }
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While a device is held, back shows a toast and stays on this screen; returning true
            // in both branches stops the default back handling.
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
