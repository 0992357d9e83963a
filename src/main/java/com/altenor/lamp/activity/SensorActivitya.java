/*
 * Shows live readings from a Bluetooth sensor lamp in a four-slice pie chart and sends settings
 * and commands to it through SensorDataUtil. onCreate builds the views, loads saved settings from
 * preferences, draws the chart and binds DataService, which reports link state and incoming
 * packets as local broadcasts. UARTStatusChangeReceiver parses each packet by its first two bytes
 * into the light, zhao, temp, radar and isHavePeople fields, then redraws the chart through
 * setData. Short clicks send the stored setting values. Long clicks pick a setting by number in
 * lastIndex so one shared popup and edit dialog can change that value. The static mService and
 * mDevice fields hold the bound service and the connected device; a non-null mDevice means a link
 * is up or being made.
 */
package com.altenor.lamp.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.service.DataService;
import com.altenor.lamp.util.SensorDataUtil;

import java.util.ArrayList;

/**
 * 传感器页面
 */

public class SensorActivitya extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, OnChartValueSelectedListener {
    private static final String TAG = "LOG";
    /**
     * Buttons on the main layout; most send one stored setting on a short click, and the eight
     * setting buttons also open the edit popup on a long click.
     */
    QMUIRoundButton btOp, btLight, btZhao, btTemp, btLightAline, btAlarm, btCancel, btDuima, btSettingLightTemp, btSettingMainCode,
            btGetMainCode, btTimeCopy, btBeginShow, btSensorSet, btMinLight, btRadarTimeSet24, btRadarTimeSet58, btSetBlackLightValue;
    PieChart chart;
    TextView  tvConnect, tvOpenOrCloseLog, tvLightPopup, tvZhaoPopup, tvTempPopup, tvLightAlinePopup, tvMinLightPopup;
    Spinner spinner;
    AlertDialog mainCodeDialog;
    Button btNo;
    Button btOk;
    Button btLine1;
    Button btLine2;
    Button btLine3;
    Button btLine4;
    Button btLine5;
    Button btLine6;
    Button btLine7;
    Button btLine8;
    Button btLine9;
    Button btLine10;
    EditText etLine1;
    EditText etLine2;
    TextView txLine1;
    TextView tvLine2;
    AlertDialog groupDialog;
    private AlertDialog inputDialog;
    Button btMainCodeOk;
    Button btMainCodeCancel;
    private Button cancelBt;
    TextView tvHead;
    QMUITipDialog tipDialog;


    /**
     * Latest readings parsed from device packets; setData turns them into the chart slice labels,
     * so any change here needs a setData call to show.
     */
    int light = 0;
    int temp = 0;
    int zhao = 0;
    boolean isHavePeople = false;
    /**
     * Stays -1 until a packet sets it; while -1, the presence slice shows only the presence label
     * without a radar type.
     */
    int radar = -1;

    /**
     * Which setting the shared popup and edit dialog act on: 0 light, 1 zhao, 2 temp, 3 light
     * aline, 4 min light, 5 radar 24G, 6 radar 5.8G, 7 black light. onLongClick sets it before the
     * popup is shown.
     */
    int lastIndex = 0;
    /**
     * Setting values loaded from the "atm_config" preferences in initView, changed in
     * showEditTextDialog and sent by onClick; each is paired with a "sensor_..." key.
     */
    int etLight = 0;
    int etTemp = 0;
    int etZhao = 0;
    int etLightAline = 0;
    int etMinLight = 0;
    int etRadar24 = 0;
    int etRadar58 = 0;
    int etBlackLight = 0;
    private SharedPreferences sp;
    private EditText lightEt;
    private EditText tempEt;
    private Resources resources;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Index 0 to 9 of the highlighted line button in the group dialog, also the value sent by the
     * dialog's OK button.
     */
    int lastGroup = 0;
    BluetoothManager bluetoothManager;

    QMUIPopup mNormalPopup, mOpPopup, mSensorPopup;
    /**
     * While true, incoming data packets are printed as hex but not parsed, so the readings and
     * chart stop updating; the log toggle in the op popup flips it only after its send succeeds.
     */
    boolean openOrCloseLog = false;
    SensorDataUtil sensorDataUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView creates every view and dialog that initData, setData
        // and the listener setup use, and serviceInit comes after so broadcasts arriving at once
        // find the views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        resources = this.getResources();

        sensorDataUtil = new SensorDataUtil(SensorActivitya.this);

        initView();
        initData();
        setData();
        serviceInit();

        // The eight setting buttons get long-click listeners; onLongClick maps each one to a
        // lastIndex value for the edit popup.
        btLight.setOnLongClickListener(this);
        btZhao.setOnLongClickListener(this);
        btTemp.setOnLongClickListener(this);
        btLightAline.setOnLongClickListener(this);
        btMinLight.setOnLongClickListener(this);
        btRadarTimeSet24.setOnLongClickListener(this);
        btRadarTimeSet58.setOnLongClickListener(this);
        btSetBlackLightValue.setOnLongClickListener(this);


        tvConnect.setOnClickListener(this);
        btLight.setOnClickListener(this);
        btZhao.setOnClickListener(this);
        btTemp.setOnClickListener(this);
        btLightAline.setOnClickListener(this);
        btSettingLightTemp.setOnClickListener(this);
        btSettingMainCode.setOnClickListener(this);
        btMainCodeOk.setOnClickListener(this);
        btGetMainCode.setOnClickListener(this);
        btTimeCopy.setOnClickListener(this);
        btOp.setOnClickListener(this);
        btBeginShow.setOnClickListener(this);
        btSensorSet.setOnClickListener(this);
        btMinLight.setOnClickListener(this);
        btDuima.setOnClickListener(this);
        btMainCodeCancel.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        btLine1.setOnClickListener(this);
        btLine2.setOnClickListener(this);
        btLine3.setOnClickListener(this);
        btLine4.setOnClickListener(this);
        btLine5.setOnClickListener(this);
        btLine6.setOnClickListener(this);
        btLine7.setOnClickListener(this);
        btLine8.setOnClickListener(this);
        btLine9.setOnClickListener(this);
        btLine10.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btNo.setOnClickListener(this);
        btRadarTimeSet24.setOnClickListener(this);
        btRadarTimeSet58.setOnClickListener(this);
        btSetBlackLightValue.setOnClickListener(this);
        // Tapping a pie slice asks the device to report that slice's reading; see onValueSelected.
        chart.setOnChartValueSelectedListener(this);


    }

    /**
     * Inflates three dialog layouts that are not on screen (group line picker, light/temp input,
     * main code input), loads saved settings, finds the main layout's views and styles the chart.
     * Dialogs are created once here and reused by show calls.
     */
    void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_work_task_v2_group_line, null);
        btLine1 = view.findViewById(R.id.fragment_work_task_v2_group_line_1_bt);
        btLine2 = view.findViewById(R.id.fragment_work_task_v2_group_line_2_bt);
        btLine3 = view.findViewById(R.id.fragment_work_task_v2_group_line_3_bt);
        btLine4 = view.findViewById(R.id.fragment_work_task_v2_group_line_4_bt);
        btLine5 = view.findViewById(R.id.fragment_work_task_v2_group_line_5_bt);
        btLine6 = view.findViewById(R.id.fragment_work_task_v2_group_line_6_bt);
        btLine7 = view.findViewById(R.id.fragment_work_task_v2_group_line_7_bt);
        btLine8 = view.findViewById(R.id.fragment_work_task_v2_group_line_8_bt);
        btLine9 = view.findViewById(R.id.fragment_work_task_v2_group_line_9_bt);
        btLine10 = view.findViewById(R.id.fragment_work_task_v2_group_line_10_bt);
        btOk = view.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt);
        btNo = view.findViewById(R.id.fragment_work_task_v2_group_line_no_bt);

        // Not cancelable, so the picker closes only through its own no button or not at all.
        groupDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
        groupDialog.setCancelable(false);

        View inputView = LayoutInflater.from(this).inflate(R.layout.input_light_temp_v2, null);
        lightEt = inputView.findViewById(R.id.input_light_temp_v2_light_et);
        tempEt = inputView.findViewById(R.id.input_light_temp_v2_temp_et);
        cancelBt = inputView.findViewById(R.id.input_light_temp_v2_cancel_bt);
        spinner = inputView.findViewById(R.id.activity_update_scene_v2_light_sp);
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(inputView).create();


        // Acts only on a finger lift inside the right-hand compound drawable; for a 400 px wide
        // field with 16 px right padding and a 48 px icon, x must lie between 336 and 384.
        // Returning false lets the field still handle the touch for typing.
        lightEt.setOnTouchListener((v, motionEvent) -> {
            boolean isClean = lightEt.getCompoundDrawables()[2] != null;
            if (isClean && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                boolean touchable = motionEvent.getX() > lightEt.getWidth() - lightEt.getPaddingRight() - lightEt.getCompoundDrawables()[2].getIntrinsicWidth() && motionEvent.getX() < (lightEt.getWidth() - lightEt.getPaddingRight());
                if (touchable) {
                    if (lightEt.getText().toString().equals("")) {
                        showMessage(resources.getString(R.string.qsrld));
                    } else {
                        // Accepts 0 to 100; the digit check runs first so parseInt never sees
                        // non-numeric text. The spinner position goes along with the value.
                        if (!lightEt.getText().toString().matches("\\d{1,9}") || Integer.parseInt(lightEt.getText().toString()) > 100) {
                            showMessage(resources.getString(R.string.ldcczdz));
                        } else {
                            sensorDataUtil.sendEquNum43_04(Integer.parseInt(lightEt.getText().toString()), spinner.getSelectedItemPosition());
                        }
                    }
                }
            }
            return false;
        });

        // Same right-icon hit test as the light field; here the value must be a whole number from
        // 2700 to 6000, for example "3000" is sent with the spinner position, while "2600" only
        // shows the range message.
        tempEt.setOnTouchListener((v, motionEvent) -> {
            boolean isClean = tempEt.getCompoundDrawables()[2] != null;
            if (isClean && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                boolean touchable = motionEvent.getX() > tempEt.getWidth() - tempEt.getPaddingRight() - tempEt.getCompoundDrawables()[2].getIntrinsicWidth() && motionEvent.getX() < (tempEt.getWidth() - tempEt.getPaddingRight());
                if (touchable) {
                    if (tempEt.getText().toString().equals("")) {
                        showMessage(resources.getString(R.string.qsrsw));
                    } else {
                        // Text that is not a number of at most nine digits reads as -1, out of range.
                        int value = tempEt.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(tempEt.getText().toString()) : -1;
                        if (value > 6000 || value < 2700) {
                            showMessage(resources.getString(R.string.qsrsw) + " 2700-6000");
                        } else {
                            sensorDataUtil.sendEquNum43_05(Integer.parseInt(tempEt.getText().toString()), spinner.getSelectedItemPosition());
                        }
                    }
                }
            }
            return false;
        });
        View mainCodeDialogView = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line, null);
        btMainCodeCancel = mainCodeDialogView.findViewById(R.id.double_input_dialog_cancel_bt);
        btMainCodeOk = mainCodeDialogView.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = mainCodeDialogView.findViewById(R.id.double_input_dialog_head);
        txLine1 = mainCodeDialogView.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = mainCodeDialogView.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = mainCodeDialogView.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = mainCodeDialogView.findViewById(R.id.double_input_dialog_two_et);
        mainCodeDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(mainCodeDialogView).create();
        // Defaults when a key was never saved: light 200, temp 15, zhao 500, min light 10, and 0
        // for the others. Values saved by showEditTextDialog replace these on the next start.
        sp = this.getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        etLight = sp.getInt("sensor_light", 200);
        etTemp = sp.getInt("sensor_temp", 15);
        etZhao = sp.getInt("sensor_zhao", 500);
        etLightAline = sp.getInt("sensor_light_aline", 0);
        etMinLight = sp.getInt("sensor_min_light", 10);
        etRadar24 = sp.getInt("sensor_radar_24", 0);
        etRadar58 = sp.getInt("sensor_radar_58", 0);
        etBlackLight = sp.getInt("sensor_black_light", 0);

        btLight = findViewById(R.id.light);
        btBeginShow = findViewById(R.id.show_close);
        btZhao = findViewById(R.id.zhao);
        btTemp = findViewById(R.id.temp);
        btLightAline = findViewById(R.id.light_aline);
        btCancel = findViewById(R.id.cancel);
        btDuima = findViewById(R.id.duima);
        btOp = findViewById(R.id.op);
        btAlarm = findViewById(R.id.alarm);
        btSettingLightTemp = findViewById(R.id.setting_light_temp);
        btSettingMainCode = findViewById(R.id.setting_main_code);
        btGetMainCode = findViewById(R.id.get_main_code);
        btTimeCopy = findViewById(R.id.time_copy);
        btSensorSet = findViewById(R.id.sensor_set);
        btMinLight = findViewById(R.id.min_light);
        btRadarTimeSet24 = findViewById(R.id.radar_time_set_24);
        btRadarTimeSet58 = findViewById(R.id.radar_time_set_58);
        btSetBlackLightValue = findViewById(R.id.set_black_light_value);
        // Loading dialog shared by connecting and by slice-tap requests; several broadcast
        // handlers dismiss it when the matching event or reply arrives.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        

        //传感器
        chart = findViewById(R.id.chart1);
        tvConnect = findViewById(R.id.dongwu_lock_btnBack);


        // The chart is a full ring of four equal slices; the hole shows the spanned text from
        // generateCenterSpannableText.
        chart.setCenterText(generateCenterSpannableText());
        chart.getDescription().setEnabled(false);
        chart.setEntryLabelColor(Color.BLACK);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterText(generateCenterSpannableText());
        chart.setExtraOffsets(10.f, 0.f, 10.f, 0.f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(45f);
        chart.setTransparentCircleRadius(51f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is set up and then turned off, so slice labels carry all the text.
        l.setEnabled(false);

        // The adapter is kept for begin, which checks whether Bluetooth is on before connecting.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Writes the stored setting values into the button labels and highlights the lastGroup line
     * button; it is called again after each saved edit so labels follow the stored values.
     */
    void initData() {
        btLight.setText(resources.getString(R.string.zdzd) + etLight + "(" + resources.getString(R.string.hw) + ")");
        btZhao.setText(resources.getString(R.string.hzd) + " " + etZhao);
        btTemp.setText(resources.getString(R.string.hwd) + " " + etTemp + "(" + resources.getString(R.string.bzw) + ")");
        btLightAline.setText(resources.getString(R.string.zdjz) + " " + etLightAline);
        btMinLight.setText(resources.getString(R.string.ldwrzxld) + " " + etMinLight);
        btRadarTimeSet24.setText(resources.getString(R.string.ldys) + " " + etRadar24 + "(24G)");
        btRadarTimeSet58.setText(resources.getString(R.string.ldys) + " " + etRadar58 + "(5.8G)");
        btSetBlackLightValue.setText(resources.getString(R.string.htdlzdz) + " " + etBlackLight);



        // At start lastGroup is 0, so the first line button is drawn selected; updateItemBack
        // later moves the highlight.
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundColor(getResources().getColor(R.color.main));
    }

    /**
     * Rebuilds the chart data from the reading fields. Every slice has weight 1.0, so each shows
     * 25% through PercentFormatter and the labels carry the real readings. Slice order 0 light, 1
     * zhao, 2 temp, 3 presence must match the cases in onValueSelected.
     */
    private void setData() {

        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(1.0f, "亮度:" + light));
        values.add(new PieEntry(1.0f, "照度:" + zhao));
        values.add(new PieEntry(1.0f, "温度:" + temp));
        // With radar 1 the label names 5.8G; any other non -1 value names 24G, for example radar 0
        // with isHavePeople true shows the 24G label with the presence text.
        if (radar == -1) {
            values.add(new PieEntry(1.0f, !isHavePeople ? "无人" : "有人"));
        } else {
            values.add(new PieEntry(1.0f, "雷达:" + ((radar == 1) ? "5.8G" : "24G") + "," + (!isHavePeople ? "无人" : "有人")));
        }

        PieDataSet dataSet = new PieDataSet(values, "");

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        dataSet.setColors(colors);
        dataSet.setValueTextColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(true);
        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Binding with BIND_AUTO_CREATE creates DataService if needed; the receiver uses
     * LocalBroadcastManager, so only broadcasts sent inside this app through it reach it.
     */
    private void serviceInit() {
        Intent bindIntent = new Intent(this, DataService.class);
        bindService(bindIntent, conn, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    //服务连接
    public static DataService mService;
    /**
     * Set in begin when a connection starts and cleared on disconnect broadcast or destroy;
     * onClick, begin and onKeyDown read it to tell whether a device link exists.
     */
    public static BluetoothDevice mDevice;
    BluetoothAdapter mBluetoothAdapter;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to DataService.Mybinder; if initialize fails the activity closes
            // because no command could be sent.
            mService = ((DataService.Mybinder) iBinder).getService();
            if (!mService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Lists the actions the receiver tests for; an action that is handled in onReceive must also
     * be added here or it is never delivered.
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


    /**
     * Each action is tested in its own if, so one broadcast runs only the branch whose string it
     * matches. The data branch returns early once a packet type is handled.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_CONNECTED")) {
                runOnUiThread(() -> {

                });
            }

            // On link loss the service is closed and mDevice cleared, so the next tap on the
            // connect label starts a fresh connect in begin and the back key is allowed again.
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(() -> {
                    showMessage("蓝牙断开连接");
                    mService.close();
                    mDevice = null;
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    tvConnect.setText("连接");
                });
            }

            // Data notifications are turned on only after services are found; before this no
            // ACTION_DATA_AVAILABLE packets carry readings.
            if (action.equals("com.sportsage.log.shwite.ACTION_GATT_SERVICES_DISCOVERED")) {
                mService.enableDataNotification();
                Toast.makeText(SensorActivitya.this, "连接成功.", Toast.LENGTH_SHORT).show();
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                tvConnect.setText("断开");
            }

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {

                // Every packet is first printed as hex to standard output, whether or not parsing
                // is on.
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                for (byte byteChar : txValue) {
                    System.out.print(Integer.toHexString(byteChar & 0xFF) + " ");
                }
                System.out.println();
                if (!openOrCloseLog) {
                    // Packets shorter than three bytes are dropped before any type test.
                    if (txValue.length < 3) {
                        return;
                    }

                    // A main code reply: bytes 2 and 3 are shown unsigned, so a byte 0xC8 shows as
                    // 200.
                    if (txValue[0] == 67 && txValue[1] == 14 && txValue.length >= 4) {
                        btGetMainCode.setText("获取主机码:" + (txValue[2] & 0xff) + "," + (txValue[3] & 0xff));
                        return;
                    }

                    // Combined report: zhao is little-endian over bytes 2 and 3, so 0x2C then 0x01
                    // gives 256*1+44 = 300; temp takes byte 5 as magnitude and byte 4 as sign, 1
                    // for plus, else minus, so 0 then 5 gives -5; byte 6 is light; byte 7 sets
                    // radar signed; byte 8 sets presence.
                    if (txValue[0] == 67 && txValue[1] == 21) {
                        zhao = 256 * (txValue[3] & 0xff) + (txValue[2] & 0xff);
                        temp = (txValue[5] & 0xff) * ((txValue[4] & 0xff) == 1 ? 1 : -1);
                        light = txValue[6] & 0xff;
                        radar = txValue[7];
                        // Only 0 and 1 change presence; any other byte keeps the previous value.
                        if (txValue[8] == 0) {
                            isHavePeople = false;
                        } else if (txValue[8] == 1) {
                            isHavePeople = true;
                        }
                        setData();
                        return;
                    }

                    //亮度
                    if (txValue[0] == 67 && txValue[1] == 8) {
                        light = txValue[2] & 0xff;
                        setData();
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        return;
                    }

                    //照度
                    if (txValue[0] == 67 && txValue[1] == 7) {

                        // Same little-endian rule as the combined report; bytes 200 then 3 give
                        // 3*256+200 = 968.
                        zhao = 256 * (txValue[3] & 0xff) + (txValue[2] & 0xff);

                        setData();
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        return;
                    }

                    //温度

                    if (txValue[0] == 67 && txValue[1] == 10) {
                        // Byte 2 is the sign, 1 for plus, anything else minus; byte 3 is the
                        // magnitude, so 1 then 25 gives 25 and 2 then 25 gives -25.
                        temp = (txValue[3] & 0xff) * +(((txValue[2] & 0xff) == 1) ? 1 : -1);
                        setData();
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        return;
                    }

                    //有人无人

                    if (txValue[0] == 67 && txValue[1] == 20) {
                        // Radar type and presence only; as in the combined report, presence bytes
                        // other than 0 and 1 leave isHavePeople unchanged.
                        radar = txValue[2];
                        if (txValue[3] == 0) {
                            isHavePeople = false;
                        } else if (txValue[3] == 1) {
                            isHavePeople = true;
                        }
                        setData();
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        return;
                    }
                }
            }

            if (action.equals("com.sportsage.log.shwite.DEVICE_DOES_NOT_SUPPORT_UART")) {
                showMessage("Device doesn't support UART. Disconnecting");
            }
            // For each missing service or characteristic the link is dropped through
            // mService.disconnect, which leads to the disconnect broadcast that resets the connect
            // label.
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

                // Reports the service's own send result; a missing extra counts as failure.
                boolean result = intent.getBooleanExtra("isok", false);
                if (result) {
                    showMessage("发送消息成功");
                } else {
                    showMessage("发送消息失败");
                }
            }
        }
    };

    /**
     * The first 13 characters are enlarged 1.5 times; the middle part up to the last 9 characters
     * is gray and 0.65 size; the last 9 are italic and the last 8 holo blue. The offsets depend on
     * the text, so changing it means changing the indices.
     */
    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString("SensorPrinter\ndeveloped by Acme Lab");
        s.setSpan(new RelativeSizeSpan(1.5f), 0, 13, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 13, s.length() - 9, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 13, s.length() - 9, 0);
        s.setSpan(new RelativeSizeSpan(.65f), 13, s.length() - 9, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 9, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 8, s.length(), 0);
        return s;
    }

    /**
     * Toggles the link: with a device set it disconnects; otherwise it asks the user to turn
     * Bluetooth on with request code 2 or, if already on, connects to the address in
     * AtmOsApplication.mac.
     */
    void begin() {
        if (mDevice != null) {
            mService.disconnect();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 2);
            } else {
                mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                tvConnect.setText(resources.getString(R.string.zzlj));
                // The loading dialog is made non-cancelable while connecting, so it stays until
                // the services-discovered or disconnect broadcast dismisses it.
                tipDialog.show();
                tipDialog.setCancelable(false);
                mService.connect(AtmOsApplication.mac);

            }
        }
    }

    /**
     * Built once and reused; its one text item opens the edit dialog for whichever setting
     * lastIndex names at the time of the click, so the listener reads lastIndex at click time, not
     * at build time.
     */
    private void initNormalPopupIfNeed() {
        if (mNormalPopup == null) {
            mNormalPopup = QMUIPopups.popup(this);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(this, 15);

            linearLayout.setPadding(padding, padding, padding, padding);
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            textView.setPadding(0, 0, 0, 0);
            textView.setText(resources.getString(R.string.cssz));
            linearLayout.addView(textView);
            mNormalPopup.view(linearLayout);
            textView.setOnClickListener(v -> {
                // The current stored value is passed so the dialog opens filled with it; an index
                // outside 0 to 7 does nothing.
                switch (lastIndex) {
                    case 0:
                        showEditTextDialog(etLight);
                        break;
                    case 1:
                        showEditTextDialog(etZhao);
                        break;
                    case 2:
                        showEditTextDialog(etTemp);
                        break;
                    case 3:
                        showEditTextDialog(etLightAline);
                        break;
                    case 4:
                        showEditTextDialog(etMinLight);
                        break;
                    case 5:
                        showEditTextDialog(etRadar24);
                        break;
                    case 6:
                        showEditTextDialog(etRadar58);
                        break;
                    case 7:
                        showEditTextDialog(etBlackLight);
                        break;
                }
            });

        }
    }

    /**
     * Built once on the first op button click; each item sends a command or opens a screen or
     * dialog. Items that send show the success toast only when the send call returns true.
     */
    private void initOpPopupIfNeed() {
        if (mOpPopup == null) {
            mOpPopup = QMUIPopups.popup(this);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(this, 15);

            linearLayout.setPadding(padding, padding, padding, padding);
            TextView alarmTv = new TextView(this);
            alarmTv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            alarmTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            alarmTv.setPadding(0, 0, 0, 0);
            alarmTv.setText(resources.getString(R.string.nzsz));
            alarmTv.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(alarmTv);


            // One params object is shared by all items after the first, giving each a top margin
            // of the 15 dp padding.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, padding, 0, 0);

            TextView closeStateTv = new TextView(this);
            closeStateTv.setLayoutParams(llp);
            closeStateTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            closeStateTv.setText(resources.getString(R.string.gbztz));
            closeStateTv.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(closeStateTv);

            TextView mainCodeTv = new TextView(this);
            mainCodeTv.setLayoutParams(llp);
            mainCodeTv.setBackgroundResource(R.drawable.white_hui);
            mainCodeTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            mainCodeTv.setText(resources.getString(R.string.szzjm));
            linearLayout.addView(mainCodeTv);

            TextView pairTv = new TextView(this);
            pairTv.setLayoutParams(llp);
            pairTv.setBackgroundResource(R.drawable.white_hui);
            pairTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            pairTv.setText(resources.getString(R.string.dm));
            linearLayout.addView(pairTv);

            TextView syncTimeTv = new TextView(this);
            syncTimeTv.setLayoutParams(llp);
            syncTimeTv.setBackgroundResource(R.drawable.white_hui);
            syncTimeTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            syncTimeTv.setText(resources.getString(R.string.tbsj));
            linearLayout.addView(syncTimeTv);

            TextView feedbackTv = new TextView(this);
            feedbackTv.setLayoutParams(llp);
            feedbackTv.setBackgroundResource(R.drawable.white_hui);
            feedbackTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            feedbackTv.setText(resources.getString(R.string.xtfk));
            linearLayout.addView(feedbackTv);

            TextView lightTempTv = new TextView(this);
            lightTempTv.setLayoutParams(llp);
            lightTempTv.setBackgroundResource(R.drawable.white_hui);
            lightTempTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            lightTempTv.setText(resources.getString(R.string.szldse));
            linearLayout.addView(lightTempTv);

            // Kept as a field so onClick can reset its text from openOrCloseLog each time the
            // popup opens.
            tvOpenOrCloseLog = new TextView(this);
            tvOpenOrCloseLog.setLayoutParams(llp);
            tvOpenOrCloseLog.setBackgroundResource(R.drawable.white_hui);
            tvOpenOrCloseLog.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            tvOpenOrCloseLog.setText(resources.getString(R.string.dklog));

            linearLayout.addView(tvOpenOrCloseLog);

            TextView radarSignalTv = new TextView(this);
            radarSignalTv.setLayoutParams(llp);
            radarSignalTv.setBackgroundResource(R.drawable.white_hui);
            radarSignalTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            radarSignalTv.setText(resources.getString(R.string.gyldscyxxhsn));
            linearLayout.addView(radarSignalTv);

            mOpPopup.view(linearLayout);

            alarmTv.setOnClickListener(v -> startActivity(new Intent(SensorActivitya.this, SensorAlarmClockActivity.class)));

            closeStateTv.setOnClickListener(v -> {
                if (sensorDataUtil.sendEquNum43_17()) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
            });

            // Opens the same main code dialog as the setting_main_code button, but without its
            // connected-device check.
            mainCodeTv.setOnClickListener(v -> showDia(0));

            pairTv.setOnClickListener(v -> groupDialog.show());

            syncTimeTv.setOnClickListener(v -> {
                if (sensorDataUtil.sendEquNum43_01()) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
            });

            feedbackTv.setOnClickListener(v -> {
                if (sensorDataUtil.sendEquNum43_19()) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
            });

            lightTempTv.setOnClickListener(v -> inputDialog.show());

            tvOpenOrCloseLog.setOnClickListener(v -> {

                // Sends 43_24 to stop logging or 43_23 to start it, and flips the flag and label
                // only when the send returns true, so a failed send leaves both as they were.
                if (openOrCloseLog) {
                    if (sensorDataUtil.sendEquNum43_24()) {
                        openOrCloseLog = !openOrCloseLog;
                        tvOpenOrCloseLog.setText(resources.getString(R.string.dklog));
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                } else {
                    if (sensorDataUtil.sendEquNum43_23()) {
                        openOrCloseLog = !openOrCloseLog;
                        tvOpenOrCloseLog.setText(resources.getString(R.string.gblog));
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                }
            });

            radarSignalTv.setOnClickListener(v -> {
                if (sensorDataUtil.sendEquNum43_29()) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
            });

        }
    }

    /**
     * Opens an edit dialog prefilled with defaultText; on confirm, lastIndex picks which field,
     * preference key and range apply. Bad or empty input shows a message and returns before
     * dismiss, so the dialog stays open for another try.
     */
    private void showEditTextDialog(int defaultText) {

        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(resources.getString(R.string.xgcs))
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setDefaultText(defaultText + "")
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Text that is not a number of at most nine digits (the phone keypad also
                    // offers + * # and space) gets the range message, as parseInt would throw.
                    switch (lastIndex) {
                        // Light accepts 1 to 2000; for example "2500" shows the range message and
                        // "0" is rejected too because of the <= 0 test.
                        case 0:
                            if (text.toString().equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 0-2000");
                                return;
                            }
                            // Saves and refreshes only when the value changed; an equal value just
                            // closes the dialog without a toast. commit writes the preference
                            // before returning.
                            if (etLight != Integer.parseInt(text.toString())) {
                                etLight = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light", etLight);
                                editor.commit();
                                showMessage("亮度值更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 1:
                            if (text.toString().equals("")) {
                                showMessage("照度值更新失败，不能为空");
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage("照度值更新失败，范围:0-2000");
                                return;
                            }
                            if (etZhao != Integer.parseInt(text.toString())) {
                                etZhao = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_zhao", etZhao);
                                editor.commit();
                                showMessage("照度值更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 2:
                            if (text.toString().equals("")) {
                                showMessage("温度值更新失败，不能为空");
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage("温度值更新失败，范围:0-2000");
                                return;
                            }
                            if (etTemp != Integer.parseInt(text.toString())) {
                                etTemp = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_temp", etTemp);
                                editor.commit();
                                showMessage("温度值更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 3:
                            if (text.toString().equals("")) {
                                showMessage("亮度校准值更新失败，不能为空");
                                return;
                            }
                            // Light aline is the only setting with the larger limit of 65536.
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 65536) {
                                showMessage("亮度校准值更新失败，范围:0-65536");
                                return;
                            }
                            if (etLightAline != Integer.parseInt(text.toString())) {
                                etLightAline = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light_aline", etLightAline);
                                editor.commit();
                                showMessage("亮度校准值更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 4:
                            if (text.toString().equals("")) {
                                showMessage("最小亮度值更新失败，不能为空");
                                return;
                            }
                            // Min light is limited to 1 through 100.
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 100) {
                                showMessage("最小亮度值更新失败，范围:0-100");
                                return;
                            }
                            if (etMinLight != Integer.parseInt(text.toString())) {
                                etMinLight = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_min_light", etMinLight);
                                editor.commit();
                                showMessage("最小亮度值更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 5:
                            if (text.toString().equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage("更新失败，范围:0-2000");
                                return;
                            }
                            if (etRadar24 != Integer.parseInt(text.toString())) {
                                etRadar24 = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_24", etRadar24);
                                editor.commit();
                                showMessage("更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 6:
                            if (text.toString().equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage("更新失败，范围:0-2000");
                                return;
                            }
                            if (etRadar58 != Integer.parseInt(text.toString())) {
                                etRadar58 = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_58", etRadar58);
                                editor.commit();
                                showMessage("更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 7:
                            if (text.toString().equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            if (!text.toString().matches("\\d{1,9}") || Integer.parseInt(text.toString()) <= 0 || Integer.parseInt(text.toString()) > 2000) {
                                showMessage("更新失败，范围:0-2000");
                                return;
                            }
                            if (etBlackLight != Integer.parseInt(text.toString())) {
                                etBlackLight = Integer.parseInt(text.toString());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_black_light", etBlackLight);
                                editor.commit();
                                showMessage("更新成功");
                                initData();
                            }
                            dialog.dismiss();
                            break;
                    }

                })
                .create(mCurrentDialogStyle).show();
        // Runs after show so the cursor lands at the end of the prefilled number.
        builder.getEditText().setSelection(builder.getEditText().getText().length());
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Tears down in this order: disconnect the device, unregister the receiver, unbind, stop the
     * service, then clear the static service and device fields so a later instance starts unbound
     * and unconnected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            mService.disconnect();
        }
        // Unregistering is wrapped so an exception here is logged and the unbind and service stop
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

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the main buttons and the buttons inside the three prebuilt
        // dialogs, since all of them share this listener.
        switch (v.getId()) {
            case R.id.dongwu_lock_btnBack:
                begin();
                break;
            case R.id.double_input_dialog_cancel_bt:
                mainCodeDialog.dismiss();
                break;
            case R.id.double_input_dialog_ok_bt:
                dialogSubmit();
                break;
            case R.id.duima:
                groupDialog.show();
                break;
            case R.id.fragment_work_task_v2_group_line_10_bt:
                updateItemBack(9);
                break;
            case R.id.fragment_work_task_v2_group_line_1_bt:
                updateItemBack(0);
                break;
            case R.id.fragment_work_task_v2_group_line_2_bt:
                updateItemBack(1);
                break;
            case R.id.fragment_work_task_v2_group_line_3_bt:
                updateItemBack(2);
                break;
            case R.id.fragment_work_task_v2_group_line_4_bt:
                updateItemBack(3);
                break;
            case R.id.fragment_work_task_v2_group_line_5_bt:
                updateItemBack(4);
                break;
            case R.id.fragment_work_task_v2_group_line_6_bt:
                updateItemBack(5);
                break;
            case R.id.fragment_work_task_v2_group_line_7_bt:
                updateItemBack(6);
                break;
            case R.id.fragment_work_task_v2_group_line_8_bt:
                updateItemBack(7);
                break;
            case R.id.fragment_work_task_v2_group_line_9_bt:
                updateItemBack(8);
                break;
            case R.id.fragment_work_task_v2_group_line_no_bt:
                groupDialog.dismiss();
                break;
            case R.id.fragment_work_task_v2_group_line_ok_bt:
                // Sends the line index currently highlighted in the picker, 0 to 9; the picker
                // stays open after sending.
                if (sensorDataUtil.sendEquNum43_06(lastGroup)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.get_main_code:
                getMainCode();
                break;
            case R.id.input_light_temp_v2_cancel_bt:
                inputDialog.dismiss();
                break;
            case R.id.light:
                // Short clicks on setting buttons send the stored value, not the label text;
                // change a value through the long-click popup first.
                if (sensorDataUtil.sendEquNum43_18(etLight)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.light_aline:
                if (sensorDataUtil.sendEquNum43_09(etLightAline)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.min_light:
                if (sensorDataUtil.sendEquNum43_22(etMinLight)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.op:
                initOpPopupIfNeed();
                // The label is set from the flag on every open because the popup view is built
                // only once.
                if (openOrCloseLog) {
                    tvOpenOrCloseLog.setText("关闭log");
                } else {
                    tvOpenOrCloseLog.setText("打开log");
                }
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                break;
            case R.id.radar_time_set_24:
                if (sensorDataUtil.sendEquNum43_27(etRadar24)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.radar_time_set_58:
                if (sensorDataUtil.sendEquNum43_26(etRadar58)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.set_black_light_value:
                if (sensorDataUtil.sendEquNum43_28(etBlackLight)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.setting_light_temp:
                // The light/temp dialog and the main code dialog open only while mDevice is set.
                if (mDevice == null) {
                    showMessage("请连接设备");
                    break;
                }
                inputDialog.show();
                break;
            case R.id.setting_main_code:
                if (mDevice == null) {
                    showMessage("请连接设备");
                    break;
                }
                showDia(0);
                break;
            case R.id.show_close:
                // The button's text decides the command: the start label sends 43_21 and the other
                // sends 43_25, and the label switches only on a successful send.
                if (btBeginShow.getText().equals("开始轮播")) {
                    if (sensorDataUtil.sendEquNum43_21()) {
                        btBeginShow.setText("关闭轮播");
                        showMessage("发送成功");
                    }
                } else {
                    if (sensorDataUtil.sendEquNum43_25()) {
                        btBeginShow.setText("开始轮播");
                        showMessage("发送成功");
                    }
                }
                break;
            case R.id.temp:
                if (sensorDataUtil.sendEquNum43_12(etTemp)) {
                    showMessage("发送成功");
                }
                break;
            case R.id.time_copy:
                if (sensorDataUtil.sendEquNum43_01()) {
                    showMessage("发送成功");
                }
                break;
            case R.id.zhao:
                if (sensorDataUtil.sendEquNum43_11(etZhao)) {
                    showMessage("发送成功");
                }
                break;


        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Each setting button sets lastIndex to its own number, then opens the shared popup over
        // the pressed button. Returning true stops the short click from also firing.
        switch (v.getId()) {
            case R.id.light:
                lastIndex = 0;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.light_aline:
                lastIndex = 3;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.min_light:
                lastIndex = 4;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.radar_time_set_24:
                lastIndex = 5;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.radar_time_set_58:
                lastIndex = 6;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.set_black_light_value:
                lastIndex = 7;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.temp:
                lastIndex = 2;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.zhao:
                lastIndex = 1;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
        }


        return false;
    }

    void getMainCode() {
        if (sensorDataUtil.sendEquNum44_05()) {
            Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only index 0 sets the heading and field labels; other values show the dialog with whatever
     * text it last had.
     */
    void showDia(int index) {
        switch (index) {
            case 0:
                tvHead.setText("设置主机码");
                txLine1.setText("主机码1");
                tvLine2.setText("主机码2");
                break;

        }
        mainCodeDialog.show();
        return;
    }

    /**
     * Both fields must be filled and each must be 0 to 255; the cast to byte keeps the low eight
     * bits, so 200 is sent as the byte pattern 0xC8. The leading 13 is passed through unchanged.
     */
    void dialogSubmit() {

        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("")) {
            showMessage("不可以输入空值");
            return;
        }
        // Text that is not a number of at most nine digits reads as -1, out of range.
        int mainCode1 = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
        int mainCode2 = etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;
        if (mainCode1 < 0 || mainCode1 > 255) {
            showMessage("主机码1输入范围在0-255");
            return;
        }
        if (mainCode2 < 0 || mainCode2 > 255) {
            showMessage("主机码2输入范围在0-255");
            return;
        }

        if (sensorDataUtil.sendEquNum43_13((byte) 13,
                        (byte) mainCode1,
                        (byte) mainCode2)) {
            showMessage("发送成功");
        }
    }

    /**
     * The highlighted x is the slice index from setData: 0 light, 1 zhao, 2 temp, 3 presence, each
     * sending its own request. The loading dialog is cancelable here and closes at once if the
     * send fails, otherwise when the matching reply arrives.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        tipDialog.show();
        tipDialog.setCancelable(true);
        switch ((int) h.getX()) {
            case 0:
                if (sensorDataUtil.sendEquNum43_08()) {
                    showMessage("发送成功");
                } else {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }
                break;
            case 1:
                if (sensorDataUtil.sendEquNum43_07()) {
                    showMessage("发送成功");
                } else {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }
                break;
            case 2:
                if (sensorDataUtil.sendEquNum43_10()) {
                    showMessage("发送成功");
                } else {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }
                break;
            case 3:
                if (sensorDataUtil.sendEquNum43_20()) {
                    showMessage("发送成功");
                } else {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }
                break;

        }

    }

    /**
     * Tapping off a slice clears the highlight and also closes the loading dialog if it is still
     * waiting.
     */
    @Override
    public void onNothingSelected() {
        if (tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }


    /**
     * Swaps highlight colors from the old line button to the new one and records the new index;
     * picking the already selected line does nothing.
     */
    void updateItemBack(int index) {
        if (index == lastGroup) {
            return;
        }
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(index).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(index).setBackgroundColor(getResources().getColor(R.color.main));
        lastGroup = index;
    }

    /**
     * Maps indexes 0 to 9 to the ten line buttons; any other index gives null, so callers must
     * keep within that range.
     */
    Button returnItemSelected(int i) {
        switch (i) {
            case 0:
                return btLine1;
            case 1:
                return btLine2;
            case 2:
                return btLine3;
            case 3:
                return btLine4;
            case 4:
                return btLine5;
            case 5:
                return btLine6;
            case 6:
                return btLine7;
            case 7:
                return btLine8;
            case 8:
                return btLine9;
            case 9:
                return btLine10;
            default:
                return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a device is set, back only shows a toast and the activity stays; the user must
        // disconnect first. Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDevice != null) {
                Toast.makeText(this, "请先断开设备连接", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
