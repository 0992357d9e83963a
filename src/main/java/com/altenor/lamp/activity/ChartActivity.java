/*
 * Shows live readings from a BLE meter, addressed by the "mac" intent extra, in four text views
 * and a pie chart. onCreate draws zeroed readings, binds DataService and registers a local
 * broadcast receiver. The begin button connects through the service or resends the start flag, and
 * the other button sends flag 1. The receiver turns connection, discovery and error broadcasts
 * into toasts, dialog changes and service calls, and decodes six-byte data packets into the
 * voltage, current, power and total fields before redrawing. The service and device live in static
 * fields, so onDestroy disconnects, unbinds and clears both.
 */
package com.altenor.lamp.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.interfaces.SingleClick;
import com.altenor.lamp.service.DataService;
import com.altenor.lamp.util.ChartUtil;
import com.altenor.lamp.util.WriteLuxValueUtil;

import java.util.ArrayList;

/**
 * 电表界面
 */
public class ChartActivity extends AppCompatActivity implements View.OnClickListener {

    PieChart chart;
    TextView beginTV, overTV, tvDianLiu, tvDianYa, tvGongLv, tvZhdl;
    private Resources resources;
    /**
     * Latest decoded readings. Each starts at 0 and changes only when a packet of its own type
     * arrives, so the screen can show values taken from different packets.
     */
    float V = 0; //电压
    float A = 0; //电流
    float W = 0; //功率
    float WSum = 0; //电量之和
    private static final String TAG = "LOG";
    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;
    String mac;
    /**
     * These are static, so they outlive this instance and are shared with any other ChartActivity;
     * onDestroy resets both. A non-null mDevice is what begin() and over() take to mean a
     * connection was started.
     */
    public static DataService mService = null;
    public static BluetoothDevice mDevice = null;
    QMUITipDialog tipDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        resources = this.getResources();
        // Kept for begin(), which connects to this address through the service.
        mac = getIntent().getStringExtra("mac");
        initView();
        // Fills the chart and text views once with all readings at 0, so the screen is drawn
        // before any packet arrives.
        setData();
        if (getSupportActionBar() != null) { //隐藏标题栏
            getSupportActionBar().hide();
        }
        // Registers the receiver at bind time, so connection and data broadcasts are already heard
        // when the user presses begin.
        serviceInit();
        openBLT();
    }

    void openBLT() {
    }


    void initView() {
        tvDianLiu = findViewById(R.id.dianliu_tv);
        tvDianYa = findViewById(R.id.dianya_tv);
        tvGongLv = findViewById(R.id.gonglv_tv);
        tvZhdl = findViewById(R.id.zhdl_tv);
        // Built once and reused: begin() and over() show it, and a send result or a disconnect
        // dismisses it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        chart = findViewById(R.id.chart1);
        beginTV = findViewById(R.id.dongwu_lock_btnBack);
        overTV = findViewById(R.id.send);

        chart.setCenterText(generateCenterSpannableText());
        chart.getDescription().setEnabled(false);


        chart.setEntryLabelColor(Color.BLACK);
        chart.getDescription().setEnabled(false);

        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterText(generateCenterSpannableText());
        chart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // MPAndroidChart takes these as percentages of the pie radius, so the translucent ring
        // shows as a 3-point band outside the white hole.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        // The adapter obtained here is what begin() checks for enabled Bluetooth.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = bluetoothManager.getAdapter();

        beginTV.setOnClickListener(this);
        overTV.setOnClickListener(this);
    }


    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            Log.i(TAG, "MainActivity->onServiceConnected to cnnt");
            // mService is static and set only once binding completes. Until then, begin() does
            // nothing and this receiver has no service to call.
            mService = ((DataService.Mybinder) ibinder).getService();
            Log.i(TAG, "onServiceConnected mService= " + mService);
            // If the service cannot set up Bluetooth, the activity closes rather than leaving
            // buttons that can never connect.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };


    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        // BIND_AUTO_CREATE starts DataService if it is not running, and onServiceConnected
        // receives the binder asynchronously.
        bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

    }

    /**
     * 蓝牙广播
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Each action is tested with its own if, so a single broadcast runs at most the one block
        // whose string matches. Unknown actions fall through with no effect.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }

            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) {
                // Clearing mDevice makes the next begin() connect again instead of only resending
                // the start flag. A failed connection also ends here, so the loading dialog closes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showMessage(resources.getString(R.string.lydklj));
                        tipDialog.dismiss();
                        mService.close();
                        mDevice = null;
                    }
                });
            }

            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                // Notifications are enabled first so replies, including send results, reach this
                // receiver. Then, after a 200 ms pause, the start flag is written automatically,
                // without a second press of begin.
                mService.enableDataNotification();  //BLE开启通知
                Toast.makeText(ChartActivity.this, resources.getString(R.string.ljcg), Toast.LENGTH_SHORT).show();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WriteLuxValueUtil.beginOrOver(0, ChartActivity.this);//发送开始标志

            }
            // 处理数据部分
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {

                // The bytes are printed to standard output before the length check, so malformed
                // packets still show in the log.
                byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                for (byte b : txValue) System.out.print(b + " ");
                System.out.println();
                // Only six-byte packets are decoded; any other length is dropped without changing
                // a reading.
                if (txValue.length == 6) {

                    /*
                     * data[1] 为指令类型：
                     * 	0x05	电压
                     * 	0x06	电流
                     * 	0x07	功率
                     * 	0x08	电量之和
                     * data[2] ~ data[5] 为数据部分
                     */
                    switch (txValue[1]) {
                        // Each data byte is masked with 0xFF to turn Java's signed byte into
                        // 0..255, so a byte of -1 is passed as 255. A type byte not in 0x05..0x08
                        // matches no case and is ignored.
                        case 0x05:
                            // Voltage and total use CalculationNull, while current and power pass
                            // two extra constants to Calculation. In every case the four data
                            // bytes are passed in packet order.
                            V = ChartUtil.CalculationNull(txValue[2] & 0xFF, txValue[3] & 0xFF,
                                    txValue[4] & 0xFF, txValue[5] & 0xFF);
                            setData();
                            break;
                        case 0x06:
                            A = ChartUtil.Calculation(txValue[2] & 0xFF, txValue[3] & 0xFF,
                                    txValue[4] & 0xFF, txValue[5] & 0xFF, 1000, 100);
                            setData();
                            break;
                        case 0x07:
                            W = ChartUtil.Calculation(txValue[2] & 0xFF, txValue[3] & 0xFF,
                                    txValue[4] & 0xFF, txValue[5] & 0xFF, 10000, 1000);
                            setData();
                            break;
                        case 0x08:
                            WSum = ChartUtil.CalculationNull(txValue[2] & 0xFF, txValue[3] & 0xFF,
                                    txValue[4] & 0xFF, txValue[5] & 0xFF);
                            setData();
                            break;
                    }

                }

            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }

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

                // This dismisses the loading dialog that begin() or over() showed while waiting
                // for the send result; a disconnect dismisses it too.
                tipDialog.dismiss();
                // A missing "isok" extra counts as failure.
                boolean isok = intent.getBooleanExtra("isok", false);
                if (isok) {

                    showMessage(resources.getString(R.string.fsxxcg));
                } else {
                    showMessage(resources.getString(R.string.fsxxsb));

                }

            }

        }
    };


    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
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

    //Log In UI
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Rebuilds the whole chart from the four fields on every call, so a single packet redraws
     * everything.
     */
    private void setData() {

        //设置控件
        tvDianLiu.setText(A + "");
        // String concatenation prints the float as Java formats it, so the initial value appears
        // as "0.0".
        tvDianYa.setText(V + "");
        tvGongLv.setText(W + "");
        tvZhdl.setText(WSum + "");



        // Every slice has the fixed value 1f, so the three slices stay equal in size. The readings
        // appear only in the slice labels, after a newline.
        ArrayList<PieEntry> values = new ArrayList<PieEntry>();
        values.add(new PieEntry(1f, "电压" + "\n" + V));
        values.add(new PieEntry(1f, "电流" + "\n" + A));
        values.add(new PieEntry(1f, "功率" + "\n" + W));
        // The total has no slice; it is shown only as the data set label.
        PieDataSet dataSet = new PieDataSet(values, "总耗电量:" + WSum);

        ArrayList<Integer> intArray = new ArrayList<>();
        // The same palette colours both the slices and their value text.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) intArray.add(c);
        dataSet.setColors(intArray);
        dataSet.setValueTextColors(intArray);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(true);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * The text is 38 characters long, so s.length() - 9 = 29. Characters 0–16 are the first line,
     * enlarged 1.5×; 16–29 are the newline plus "developed by", grey and 0.65×; the last 9
     * characters, the trailing name with its leading space, are italic; and the last 8, the name
     * alone, are blue.
     */
    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString("ElectricityMeter\ndeveloped by Nova Lab");
        s.setSpan(new RelativeSizeSpan(1.5f), 0, 16, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 16, s.length() - 9, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 16, s.length() - 9, 0);
        s.setSpan(new RelativeSizeSpan(.65f), 16, s.length() - 9, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 9, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 8, s.length(), 0);
        return s;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The begin button is dongwu_lock_btnBack and the other is send; any other view id does
        // nothing.
        switch (view.getId()) {
            case R.id.dongwu_lock_btnBack:
                begin();
                break;
            case R.id.send:
                over();
                break;
            default:break;
        }

    }

    void begin() {
        // With Bluetooth off, this only asks the user to enable it; the user must press begin
        // again to connect.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        } else if (mService != null) {

            // mDevice is set before the connection succeeds. A later press therefore resends the
            // start flag instead of connecting again, until a disconnect clears it.
            if (mDevice == null) {
                tipDialog.show();
                mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac); // 获得远程连接的BLE信息
                mService.connect(mac);
            } else {
                tipDialog.show();
                WriteLuxValueUtil.beginOrOver(0, this);
            }
        }

    }

    /**
     * Sends flag 1 only when a connection was started; otherwise it just shows a toast, and the
     * dialog is not shown.
     */
    void over() {
        if (mDevice == null) {
            Toast.makeText(this, resources.getString(R.string.qxljly), Toast.LENGTH_SHORT).show();
        } else {

            WriteLuxValueUtil.beginOrOver(1, this);
            tipDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The service is disconnected while mService is still set, before the receiver and binding
        // are removed.
        if (mService != null) {
            mService.disconnect();
        }
        try {

            // Unregistering is wrapped so that a failure here is only logged and cannot skip the
            // unbind and cleanup below.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        unbindService(conn);
        if (mService != null) {
            // Unbinding alone may leave the service running, so it is also asked to stop itself.
            mService.stopSelf();
        }
        // Clearing the statics makes the next ChartActivity wait for a fresh binding and begin
        // with a new connect.
        mService = null;
        mDevice = null;
    }
}
