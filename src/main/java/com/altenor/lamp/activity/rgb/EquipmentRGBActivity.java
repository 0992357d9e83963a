/*
 * Hosts the tabbed lamp-control fragments under a bottom navigation bar and ties them to the
 * Bluetooth DataService. onCreate shows the starting tab, binds the service and registers a local
 * broadcast receiver; onServiceConnected stores the service in a public static field. The receiver
 * turns GATT status broadcasts into toasts and tip dialogs, and it signals connect ("1", 1) or
 * disconnect ("2", 2) to the current fragment through ToFragmentListener. The back key finishes
 * the screen only while mDevice is null. onDestroy releases the connection, the receiver and the
 * service.
 */
package com.altenor.lamp.activity.rgb;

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

public class EquipmentRGBActivity extends AppCompatActivity {

    private static final String TAG = "LOG";
    /**
     * Blocks the back key while non-null; the disconnect broadcast and onDestroy set it to null.
     */
    public static BluetoothDevice mDevice;
    /**
     * Set in onServiceConnected and cleared on service disconnect and in onDestroy; the broadcast
     * handlers call it without a null check.
     */
    public static DataService mService;
    /**
     * Tab index shown first by initView; static, so a value changed here is seen by every
     * instance.
     */
    public static int currTab = 1;

    FragmentManager fragmentManager;
    /**
     * Starts at 0, which none of the tab indices 1–3 use, so the first fragmentSet(currTab) call
     * builds a fragment unless currTab is 0.
     */
    int lastIndex = 0;
    /**
     * Upper bound of the detach loop in fragmentSet, which scans tags maintab_1 through
     * maintab_<menuSize>.
     */
    int menuSize = 2;

    private AtmOsApplication atmApp;

    /**
     * The fragment most recently shown by fragmentSet, which receives the connection-state
     * callbacks from the receiver.
     */
    private ToFragmentListener mFragmentListener;

    BottomNavigationView navView;
    private Resources resources;
    //远程消息成功提示
    QMUITipDialog okDialog;
    //远程消息失败提示
    QMUITipDialog errorDialog;
    /**
     * Created during construction, so its runnables (delayed notification enable, dialog
     * dismissal) run on the main thread; all are cleared in onDestroy.
     */
    Handler handler = new Handler();

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            mService = ((DataService.Mybinder) service).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            // If initialize() returns false, the screen finishes instead of staying up without
            // Bluetooth.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                //蓝牙初始化失败时关闭页面
                EquipmentRGBActivity.this.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
            Log.i(TAG, "MainActivity->onServiceDisconnected");
        }
    };


    /**
     * 描述: 接收蓝牙服务发出的状态广播并作出相应的界面处理
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Every action is tested by its own if, so one intent runs at most the matching block.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //*****************************************************************************
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) {
                // Marshals the toast onto the UI thread before touching the view layer.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "连接成功");
                        showMessage(resources.getString(R.string.ljcg));
                    }
                });
            }

            //*********************//
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "断开连接");
                        showMessage(resources.getString(R.string.lydklj));
                        // The fragment is told "disconnected" first, then the service connection
                        // is closed and mDevice cleared, which lets the back key finish again.
                        mFragmentListener.onTypeClick("2", 2);
                        mService.close();
                        mDevice = null;
                    }
                });
            }

            //*********************//
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "发现设备" );
                // Enables data notifications 1000 ms after discovery rather than immediately; the
                // pending call is dropped if onDestroy clears the handler first.
                handler.postDelayed(()->{
                    mService.enableDataNotification();
                }, 1000L);
                Toast.makeText(EquipmentRGBActivity.this, "Service Found.", Toast.LENGTH_SHORT).show();
                // Tells the current fragment the device is ready ("1", 1).
                mFragmentListener.onTypeClick("1", 1);
            }

            //*********************//
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {

            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_SERVICE_NOT_FOUNT")) {
                // Each of the four missing service or characteristic cases shows its message and
                // then asks the service to disconnect.
                showMessage("DataService cannot be found");
                mService.disconnect();
            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_DATA_CHAR_NOT_FOUNT")) {
                showMessage("DataChar cannot be found");
                mService.disconnect();
            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_SERVICE_NOT_FOUNT")) {
                showMessage("CtrlService cannot be found");
                mService.disconnect();
            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_CTRL_CHAR_NOT_FOUNT")) {
                showMessage("CtrlChar cannot be found");
                mService.disconnect();
            }
            //*********************//
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // A missing "isok" extra defaults to false, so it shows the failure dialog.
                boolean isok = intent.getBooleanExtra("isok", false);
                if (isok) {
                    // Each dialog is built once, on first use, and reused; every show is dismissed
                    // 1500 ms later.
                    if (okDialog == null) {
                        okDialog = new QMUITipDialog.Builder(EquipmentRGBActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord(resources.getString(R.string.fsxxcg))
                                .create();
                    }
                    okDialog.show();
                    handler.postDelayed(() -> {
                        okDialog.dismiss();
                    }, 1500L);
                } else {
                    if (errorDialog == null) {
                        errorDialog = new QMUITipDialog.Builder(EquipmentRGBActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(resources.getString(R.string.fsxxsb))
                                .create();
                    }
                    errorDialog.show();
                    handler.postDelayed(() -> {
                        errorDialog.dismiss();
                    }, 1500L);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_rgb);

        // Must be set before initView, since fragmentSet uses it right away.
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
        // The first tab is shown before the service is bound, so early broadcasts can reach its
        // fragment.
        fragmentSet(currTab);

        serviceInit();
    }

    //********************* UART服务 ******************//
    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // BIND_AUTO_CREATE starts the service if needed; conn receives it asynchronously later.
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);

        // Registered through LocalBroadcastManager, so only broadcasts sent through that same
        // in-process manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }


    /**
     * 描述: 弹出吐司
     */
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 描述: 需要接收的蓝牙服务广播
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists exactly the actions the receiver tests.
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
    //********************* UART服务 ******************//

    /**
     * 描述: 页面销毁时断开连接并停止服务
     */
    @Override
    public void onDestroy() {
        // Disconnects while the service reference is still held, then unregisters, unbinds and
        // stops the service; the static fields are cleared last.
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Drops pending notification-enable and dismiss runnables so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (mService != null) {
            mService.disconnect();
        }

        // Unregister is guarded so a failure here is only logged and the unbind and stop below
        // still run.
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




    public void fragmentSet(int index) {
        // Reselecting the visible tab does nothing, so no transaction or listener change happens.
        if (lastIndex == index)//如果同一个界面
        {
            return;
        }
        lastIndex = index;
        Fragment fg;
        //获得事务
        FragmentTransaction t = fragmentManager.beginTransaction();
        //根据tag,在事务中查找并返回Fragment对象
        fg = fragmentManager.findFragmentByTag("maintab_" + index);
        // First visit: the factory builds the fragment, and replace swaps out whatever is in
        // main_content under the tag maintab_<index>.
        if (fg == null) {
            fg = FragmentFactory.getInstanceByIndexRGB(index, EquipmentRGBActivity.this);
            //在事务中替换提交一个Fragment对象
            t.replace(R.id.main_content, fg, "maintab_" + index);
        } else {
            //分离其他界面的fragment
            for (int i = 1; i <= menuSize; i++) {
                if (i != index) {
                    Fragment fragment = fragmentManager.findFragmentByTag("maintab_" + i);
                    if (fragment != null && !fragment.isDetached()) {
                        //遍历出除index之外的全部fragment,以便下边进行detach处理
                        t.detach(fragment); //隐藏兄弟界面fragment
                    }
                }
            }
            //处理 点击fragment
            if (fg.isDetached()) {
                t.attach(fg);//去掉分离状态
            }
        }
        // Commits even after the state is saved, at the cost of the change possibly being lost on
        // restore.
        t.commitAllowingStateLoss();
        //接口赋值
        mFragmentListener = (ToFragmentListener) fg;
    }

    /**
     * 底部菜单点击事件
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Maps menu items to tab indices: home 1, notifications 2, dashboard 3.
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
            // Unknown items return false, so the navigation bar does not mark them selected.
            return false;
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mDevice!=null){
                Toast.makeText(this,resources.getString(R.string.qxdklylj),Toast.LENGTH_SHORT).show();
            }else{
                finish();
            }
            // The event is consumed either way, so back never falls through to the default
            // handling here.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
