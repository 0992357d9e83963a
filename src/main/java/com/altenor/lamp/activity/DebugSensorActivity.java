/*
 * Debug screen for a device: the TAG extra decides which setting rows are visible, and most rows
 * send one command through SensorDataUtil when tapped. A long press on ten of those rows opens an
 * editor for the value that row sends. Edited values are kept in the et* int fields, saved in the
 * atm_config preferences and redrawn by initData, and many sends that return true also record a
 * sensor_set_type number there. Replies arrive as local broadcasts, where UARTStatusChangeReceiver
 * shows the main code and the software version. Two dialogs are built once and reused: a two-field
 * main-code dialog and a group dialog whose sixteen toggle flags sendDataHzdGroup packs into bit
 * masks.
 */
package com.altenor.lamp.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.util.SensorDataUtil;

/**
 * Implements both listener interfaces so that one onClick switch and one onLongClick switch, keyed
 * on view ids, serve every row, the switch-free buttons of both dialogs included.
 */
public class DebugSensorActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    Button btBack;
    /**
     * Opened in onCreate on "atm_config". Keys built with AtmOsApplication.mac ("debug_log",
     * "manage_sensor", "groupName") are kept per device, while the "sensor_*" value keys and
     * "sensor_set_type" are shared by all devices.
     */
    SharedPreferences sp;
    /**
     * Their listeners send a command and save the new state, but only once isCreate is true.
     */
    SwitchButton sbLog, manageSensor;
    TextView tvLine2, tvMainCode;
    TextView txLine1;
    Resources resources;
    /**
     * etLine1 and etLine2 belong to the reused main-code dialog, so their text survives between
     * openings. etZdz exists only after showHzdGroupDialog has built the group dialog.
     */
    EditText etLine1, etLine2, etZdz;
    SensorDataUtil sensorDataUtil;
    /**
     * btCancel and btOk come from the main-code dialog view. The btLine*, btLineAll and
     * btHzdGroup* buttons stay null until the group dialog is first built.
     */
    Button btCancel, btOk, btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10,
            btLine11, btLine12, btLine13, btLine14, btLine15, btLineAll, btHzdGroupOk, btHzdGroupNo;
    TextView tvHead, tvMinZhao, tvHengZhao, tvHengWen, tvZhaoAline, tvMinLight, tvMaxLight,
            tvRadar24, tvRadar58, tvBlackLight, tvSDZH, tvSoftVersion;
    Spinner spJhhzdcj;
    RelativeLayout rlSettingMainCode, rlGetMainCode, rlMinZhao, rlHengZhao, rlHengWen, rlZhaoAline, rlLogOpenClose,
            rlMinLight, rlMaxLight, rlRadar24, rlRadar58, rlBlackLight, rlRadarOk, rlClearTime, rlClearEquipment,
            rlHzdGroup, rlAlarmSetting, rlSDSH, rlManageSensor, rlJhhzdcj, rlGetSoft;
    /**
     * Both dialogs are created once; inputDialog in initView and hzdGroupDialog lazily on first
     * use.
     */
    AlertDialog inputDialog, hzdGroupDialog;
    /**
     * Spinner labels whose position 0..7 is sent as 1..8 by the hzdcj row, so "A" sends 1 and "H"
     * sends 8.
     */
    String[] jhcjItems = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    ArrayAdapter<String> jhcjAdapter = null;
    /**
     * Which parameter the edit dialog currently changes.
     */
    int lastIndex = 0;
    /**
     * Working copies of the editable values, loaded from preferences with defaults in initView,
     * shown by initData, sent by the matching row tap and changed by the long-press dialog.
     */
    int etLight = 0, etTemp = 0, etZhao = 0, etLightAline = 0, etMinLight = 0, etMaxLight = 0, etRadar24 = 0,
            etRadar58 = 0, etBlackLight = 0, etSDZH = 0;
    /**
     * Copy of the intent's TAG extra, read again later by the heng zhao, radar and group handlers
     * to choose the sensor_set_type they store.
     */
    String TAG;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * One 0/1 flag per group button, indexed 0..15, where index 15 is the ALL button. The flags
     * live as long as the activity, so selections persist between openings of the reused dialog.
     */
    byte hzdGroup[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Stays false until the first onResume, so the switch listeners ignore the setChecked calls
     * that restore saved states in initView.
     */
    boolean isCreate = false;
    /**
     * Button labels for the group dialog, replaced by initGroupNameItem with saved names before
     * the dialog is built.
     */
    String groupNameIten[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "ALL"};
    /**
     * Reused buffer for the software version text, cleared before each reply is decoded.
     */
    StringBuffer strSB = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every row by id.
        setContentView(R.layout.activity_debug_sensor);
        sensorDataUtil = new SensorDataUtil(this);
        resources = getResources();
        // Private preferences; initView reads from them at once, so this must come before
        // initView.
        sp = getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        // initView assigns the row fields, so it has to run before the visibility calls below use
        // them.
        initView();
        Intent intent = getIntent();
        TAG = intent.getStringExtra("TAG");
        // The launching intent must carry a TAG extra; each branch reveals the rows that model
        // uses. With no TAG extra the equals call throws, and with an unmatched TAG no row is
        // revealed here.
        if (intent.getStringExtra("TAG").equals("M09")) {
            rlLogOpenClose.setVisibility(View.VISIBLE);
            rlGetMainCode.setVisibility(View.VISIBLE);
            rlSettingMainCode.setVisibility(View.VISIBLE);
            rlClearTime.setVisibility(View.VISIBLE);
            rlClearEquipment.setVisibility(View.VISIBLE);
            rlAlarmSetting.setVisibility(View.VISIBLE);
            rlManageSensor.setVisibility(View.VISIBLE);
            rlGetSoft.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M13")) {
            rlZhaoAline.setVisibility(View.VISIBLE);
            rlSDSH.setVisibility(View.VISIBLE);
            rlHengZhao.setVisibility(View.VISIBLE);
            rlJhhzdcj.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M132")) {
            rlZhaoAline.setVisibility(View.VISIBLE);
            rlHzdGroup.setVisibility(View.VISIBLE);
            rlJhhzdcj.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M14")) {
            rlZhaoAline.setVisibility(View.VISIBLE);
            rlSDSH.setVisibility(View.VISIBLE);
            rlHengWen.setVisibility(View.VISIBLE);
            rlMinZhao.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M15")) {
            rlMinLight.setVisibility(View.VISIBLE);
            rlMaxLight.setVisibility(View.VISIBLE);
            rlSDSH.setVisibility(View.VISIBLE);
            rlRadar24.setVisibility(View.VISIBLE);
            rlRadar58.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M16")) {
            rlZhaoAline.setVisibility(View.VISIBLE);
            rlSDSH.setVisibility(View.VISIBLE);
            rlBlackLight.setVisibility(View.VISIBLE);
        } else if (intent.getStringExtra("TAG").equals("M17")) {
            // M17 shows the radar rows together with the row that sends the value-free 43_29
            // command.
            rlRadarOk.setVisibility(View.VISIBLE);
            rlRadar24.setVisibility(View.VISIBLE);
            rlRadar58.setVisibility(View.VISIBLE);
        }
        // Runs after initView has loaded the et* values, so the labels show saved values rather
        // than zeros.
        initData();
        if (getSupportActionBar() != null) {
            // The screen provides its own back button, so the action bar is hidden when one
            // exists.
            getSupportActionBar().hide();
        }
    }

    void initView() {
        // The back button's tap reaches onClick, which finishes the activity.
        btBack = findViewById(R.id.btnBack);
        tvMainCode = findViewById(R.id.activity_debug_v2_maincode_tv);
        sbLog = findViewById(R.id.switch_button_log);
        // Checking sends 43_23 and unchecking sends 43_24. The preference is written only when the
        // send call returns true.
        sbLog.setOnCheckedChangeListener((view, isChecked) -> {
            // Without this gate, the setChecked call just below would send a command during setup.
            if (isCreate) {
                if (isChecked) {
                    if (sensorDataUtil.sendEquNum43_23()) {
                        showMessage("\u53d1\u9001\u6210\u529f");
                        // commit() writes synchronously, so the stored state is current before the
                        // toast appears.
                        sp.edit().putBoolean("debug_log" + AtmOsApplication.mac, isChecked).commit();
                    }
                } else {
                    if (sensorDataUtil.sendEquNum43_24()) {
                        showMessage("\u53d1\u9001\u6210\u529f");
                        sp.edit().putBoolean("debug_log" + AtmOsApplication.mac, isChecked).commit();
                    }
                }
            }
        });
        // Restores the saved state after the listener is attached. Because isCreate is still
        // false, this fires the listener without sending anything.
        sbLog.setChecked(sp.getBoolean("debug_log" + AtmOsApplication.mac, false));
        manageSensor = findViewById(R.id.switch_manage_sensor);
        manageSensor.setOnCheckedChangeListener((view, isChecked) -> {
            if (isCreate) {
                // Sends 1 for on and 0 for off through the same 43_33 call that the hzdcj row uses
                // with values 1..8.
                if (sensorDataUtil.sendEquNum43_33(isChecked ? 1 : 0)) {
                    showMessage("\u53d1\u9001\u6210\u529f");
                    sp.edit().putBoolean("manage_sensor" + AtmOsApplication.mac, isChecked).commit();
                }
            }
        });
        // Same restore pattern as sbLog, again suppressed by isCreate.
        manageSensor.setChecked(sp.getBoolean("manage_sensor" + AtmOsApplication.mac, false));
        rlSettingMainCode = findViewById(R.id.szzjm_rl);
        rlGetMainCode = findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlMinZhao = findViewById(R.id.activity_debug_v2_min_zhao_rl);
        rlHengZhao = findViewById(R.id.activity_debug_v2_heng_zhao_rl);
        rlHengWen = findViewById(R.id.activity_debug_v2_heng_wen_rl);
        rlZhaoAline = findViewById(R.id.activity_debug_v2_zhdodujiaozhun_rl);
        rlMinLight = findViewById(R.id.activity_debug_v2_ldwrzxld_rl);
        rlMaxLight = findViewById(R.id.activity_debug_v2_ldwrzdld_rl);
        rlRadar24 = findViewById(R.id.activity_debug_v2_ldys24_rl);
        rlRadar58 = findViewById(R.id.activity_debug_v2_ldys58_rl);
        rlBlackLight = findViewById(R.id.activity_debug_v2_htdlzdz_rl);
        rlRadarOk = findViewById(R.id.activity_debug_v2_gyldscyxxhsn_rl);
        rlLogOpenClose = findViewById(R.id.log_open_close_rl);
        rlClearTime = findViewById(R.id.activity_debug_v2_clear_time_rl);
        rlClearEquipment = findViewById(R.id.activity_debug_v2_clear_equipment_rl);
        rlHzdGroup = findViewById(R.id.activity_debug_v2_hzd_group_rl);
        rlAlarmSetting = findViewById(R.id.activity_debug_v2_alarm_rl);
        rlSDSH = findViewById(R.id.activity_debug_v2_sdzh_rl);
        rlManageSensor = findViewById(R.id.manage_sensor_rl);
        rlJhhzdcj = findViewById(R.id.activity_debug_v2_hzdcj_rl);
        rlGetSoft = findViewById(R.id.activity_debug_v2_get_soft_edi_rl);
        tvMinZhao = findViewById(R.id.activity_debug_v2_min_zhao_tv);
        tvHengZhao = findViewById(R.id.activity_debug_v2_heng_zhao_tv);
        tvHengWen = findViewById(R.id.activity_debug_v2_heng_wen_tv);
        tvZhaoAline = findViewById(R.id.activity_debug_v2_zhaodujiaozhun_tv);
        tvMinLight = findViewById(R.id.activity_debug_v2_ldwrzxld_tv);
        tvMaxLight = findViewById(R.id.activity_debug_v2_ldwrzdld_tv);
        tvRadar24 = findViewById(R.id.activity_debug_v2_ldys24_tv);
        tvRadar58 = findViewById(R.id.activity_debug_v2_ldys58_tv);
        tvBlackLight = findViewById(R.id.activity_debug_v2_htdlzdz_tv);
        tvSDZH = findViewById(R.id.activity_debug_v2_sdzh_tv);
        tvSoftVersion = findViewById(R.id.activity_debug_v2_softversion_tv);
        spJhhzdcj = findViewById(R.id.activity_debug_v2_hzdcj_tv);
        // Custom item layouts for the closed spinner and its drop-down list. The selected position
        // is read only when the hzdcj row is tapped.
        jhcjAdapter = new ArrayAdapter<>(this, R.layout.only_simple_spinner_item, jhcjItems);
        jhcjAdapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
        spJhhzdcj.setAdapter(jhcjAdapter);
        // Defaults apply only when a key was never written, for example 200 for light, 15 for
        // temperature, 500 for zhao and 100 for black light.
        etLight = sp.getInt("sensor_light", 200);
        etTemp = sp.getInt("sensor_temp", 15);
        etZhao = sp.getInt("sensor_zhao", 500);
        etLightAline = sp.getInt("sensor_light_aline", 0);
        etMinLight = sp.getInt("sensor_min_light", 10);
        etMaxLight = sp.getInt("sensor_max_light", 10);
        etRadar24 = sp.getInt("sensor_radar_24", 0);
        etRadar58 = sp.getInt("sensor_radar_58", 0);
        etBlackLight = sp.getInt("sensor_black_light", 100);
        etSDZH = sp.getInt("sensor_sdzh", 0);
        // Inflated with no parent because the view becomes the content of inputDialog rather than
        // part of the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line, null);
        btCancel = view.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = view.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = view.findViewById(R.id.double_input_dialog_head);
        txLine1 = view.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = view.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = view.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = view.findViewById(R.id.double_input_dialog_two_et);
        // Built once and shown by showDia. The field text and its state are kept across show and
        // dismiss.
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
        // Every row and both dialog buttons share this activity as click listener, and onClick
        // tells them apart by id.
        rlSettingMainCode.setOnClickListener(this);
        rlGetMainCode.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        rlMinZhao.setOnClickListener(this);
        rlHengZhao.setOnClickListener(this);
        rlHengWen.setOnClickListener(this);
        rlZhaoAline.setOnClickListener(this);
        rlMinLight.setOnClickListener(this);
        rlMaxLight.setOnClickListener(this);
        rlRadar24.setOnClickListener(this);
        rlRadar58.setOnClickListener(this);
        rlBlackLight.setOnClickListener(this);
        rlRadarOk.setOnClickListener(this);
        rlClearTime.setOnClickListener(this);
        rlClearEquipment.setOnClickListener(this);
        rlHzdGroup.setOnClickListener(this);
        rlAlarmSetting.setOnClickListener(this);
        rlSDSH.setOnClickListener(this);
        rlJhhzdcj.setOnClickListener(this);
        rlGetSoft.setOnClickListener(this);
        // Long press is wired only to the ten rows whose value onLongClick can edit.
        rlMinZhao.setOnLongClickListener(this);
        rlHengZhao.setOnLongClickListener(this);
        rlHengWen.setOnLongClickListener(this);
        rlZhaoAline.setOnLongClickListener(this);
        rlMinLight.setOnLongClickListener(this);
        rlMaxLight.setOnLongClickListener(this);
        rlRadar24.setOnLongClickListener(this);
        rlRadar58.setOnLongClickListener(this);
        rlBlackLight.setOnLongClickListener(this);
        rlSDSH.setOnLongClickListener(this);
        // The receiver is registered here and unregistered in onDestroy.
        initBroadcast();
        // Must run before showHzdGroupDialog first builds the buttons, since the labels are copied
        // from groupNameIten only then.
        initGroupNameItem();
    }

    void initData() {
        // The min zhao row shows etLight, the value its tap sends with 43_18 and its long press
        // edits under lastIndex 0. The other rows map to the field of the same name.
        tvMinZhao.setText(etLight + "");
        tvHengWen.setText(etTemp + "");
        tvHengZhao.setText(etZhao + "");
        tvMinLight.setText(etMinLight + "");
        tvMaxLight.setText(etMaxLight + "");
        tvRadar24.setText(etRadar24 + "");
        tvRadar58.setText(etRadar58 + "");
        tvBlackLight.setText(etBlackLight + "");
        tvSDZH.setText(etSDZH + "");
        tvZhaoAline.setText(etLightAline + "");

    }

    void initBroadcast() {
        // Uses LocalBroadcastManager, so only broadcasts sent in this app process through the same
        // manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Matches the two actions that onReceive handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");

        return intentFilter;
    }

    /**
     * Shows the main code and software version reported by the device.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Handles two reply frames, both identified by their first two bytes.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                // The payload is a raw byte array under the "EXTRA_DATA" key.
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // Both frames need at least the two header bytes plus one data byte.
                if (txValue.length >= 3) {
                    // The extra length check guards the read of index 3. Bytes are masked with
                    // 0xFF to read them unsigned, so data bytes 0xC8 and 0x05 display as "200,5".
                    if (txValue[0] == 0X43 && txValue[1] == 0X0E && txValue.length >= 4) {
                        tvMainCode.setText((txValue[2] & 0XFF) + "," + (txValue[3] & 0XFF));
                    } else if (txValue[0] == 0X44 && txValue[1] == 0X01) {
                        // Empties the reused buffer so an earlier, longer version string leaves no
                        // tail.
                        strSB.delete(0, strSB.length());
                        for (int i = 2; i < txValue.length; i++) {
                            // Each byte after the header becomes one char with code 0..255, so
                            // bytes 0x31 0x2E 0x30 display as "1.0".
                            strSB.append((char) (txValue[i] & 0XFF));
                        }
                        tvSoftVersion.setText(strSB);
                    }
                }
            } else if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
                // send confirmations need no handling here
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view. Rows of both dialogs and the main layout share
        // this switch.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // Only opens the dialog; dialogSubmit sends the values when its OK button is tapped.
            case R.id.szzjm_rl:
                showDia();
                break;
            case R.id.activity_debug_v2_get_host_num_rl:
                getMainCode();
                break;
            case R.id.double_input_dialog_cancel_bt:
                dimDialog();
                break;
            case R.id.double_input_dialog_ok_bt:
                dialogSubmit();
                break;
            // Each value row sends its cached et* value. When the call returns true, most rows
            // also store a sensor_set_type: 1 here and for heng wen, 0 or 5 for heng zhao and the
            // group dialog, 2 for min and max light, 3 for black light, 4 for the 43_29 row and -1
            // for clearing.
            case R.id.activity_debug_v2_min_zhao_rl:
                if (sensorDataUtil.sendEquNum43_18(etLight)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 1);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_heng_zhao_rl:
                if (sensorDataUtil.sendEquNum43_11(etZhao)) {
                    SharedPreferences.Editor editor = sp.edit();
                    // M132 stores 5 and every other tag stores 0, the same rule sendDataHzdGroup
                    // uses.
                    if (TAG.equals("M132"))
                        editor.putInt("sensor_set_type", 5);
                    else
                        editor.putInt("sensor_set_type", 0);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_heng_wen_rl:
                if (sensorDataUtil.sendEquNum43_12(etTemp)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 1);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_zhdodujiaozhun_rl:
                // Sends the aline value without recording a sensor_set_type.
                if (sensorDataUtil.sendEquNum43_09(etLightAline)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_ldwrzxld_rl:
                if (sensorDataUtil.sendEquNum43_22(etMinLight)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 2);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_ldwrzdld_rl:
                if (sensorDataUtil.sendEquNum43_21(etMaxLight)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 2);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;

            case R.id.activity_debug_v2_ldys24_rl:
                if (sensorDataUtil.sendEquNum43_27(etRadar24)) {
                    // For the M15 tag, sensor_set_type becomes 2; for M17 it becomes 4.
                    if (TAG.equals("M15")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("sensor_set_type", 2);
                        editor.commit();
                    } else if (TAG.equals("M17")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("sensor_set_type", 4);
                        editor.commit();
                    }
                    showMessage(resources.getString(R.string.fsxxcg));
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_ldys58_rl:
                // Uses the same tag rule as the 2.4 radar row above, but with the 43_26 call and
                // etRadar58.
                if (sensorDataUtil.sendEquNum43_26(etRadar58)) {
                    if (TAG.equals("M15")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("sensor_set_type", 2);
                        editor.commit();
                    } else if (TAG.equals("M17")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("sensor_set_type", 4);
                        editor.commit();
                    }
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_htdlzdz_rl:
                if (sensorDataUtil.sendEquNum43_28(etBlackLight)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 3);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;

            case R.id.activity_debug_v2_gyldscyxxhsn_rl:
                // Takes no value; the command alone is sent.
                if (sensorDataUtil.sendEquNum43_29()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sensor_set_type", 4);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_clear_time_rl:
                // Sends 43_01 with no value and leaves sensor_set_type as it is.
                if (sensorDataUtil.sendEquNum43_01()) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_clear_equipment_rl:
                if (sensorDataUtil.sendEquNum43_17()) {
                    SharedPreferences.Editor editor = sp.edit();
                    // -1 lies outside the 0..5 values the other rows store.
                    editor.putInt("sensor_set_type", -1);
                    editor.commit();
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_hzd_group_rl:
                showHzdGroupDialog();
                break;
            case R.id.activity_debug_v2_alarm_rl:
                // Opens the alarm screen and leaves this one on the back stack.
                Intent intent = new Intent(this, SensorAlarmClockActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_debug_v2_sdzh_rl:
                // Sends etSDZH, which the long-press editor limits to 0..9 or 255.
                if (sensorDataUtil.sendEquNum43_20(etSDZH)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.activity_debug_v2_hzdcj_rl:
                // The spinner position is 0-based while the sent value starts at 1, so "C" at
                // position 2 sends 3.
                if (sensorDataUtil.sendEquNum43_33(spJhhzdcj.getSelectedItemPosition() + 1)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            // This button belongs to the group dialog. It sends the packed groups but does not
            // close the dialog.
            case R.id.activity_scene_setting_v2_line_ok_bt:
                sendDataHzdGroup();
                break;
            // The group dialog is not cancelable, so this button is the way it closes.
            case R.id.activity_scene_setting_v2_line_no_bt:
                hzdGroupDialog.dismiss();
                break;
            // The group buttons map to flag indexes 0..15 in label order, and the ALL button maps
            // to index 15.
            case R.id.activity_hzd_group_setting_sensor_line_1_bt:
                updateHzdGroup((byte) 0);
                break;
            case R.id.activity_hzd_group_setting_sensor_2_bt:
                updateHzdGroup((byte) 1);
                break;
            case R.id.activity_hzd_group_setting_sensor_3_bt:
                updateHzdGroup((byte) 2);
                break;
            case R.id.activity_hzd_group_setting_sensor_4_bt:
                updateHzdGroup((byte) 3);
                break;
            case R.id.activity_hzd_group_setting_sensor_5_bt:
                updateHzdGroup((byte) 4);
                break;
            case R.id.activity_hzd_group_setting_sensor_6_bt:
                updateHzdGroup((byte) 5);
                break;
            case R.id.activity_hzd_group_setting_sensor_7_bt:
                updateHzdGroup((byte) 6);
                break;
            case R.id.activity_hzd_group_setting_sensor_8_bt:
                updateHzdGroup((byte) 7);
                break;
            case R.id.activity_hzd_group_setting_sensor_9_bt:
                updateHzdGroup((byte) 8);
                break;
            case R.id.activity_hzd_group_setting_sensor_10_bt:
                updateHzdGroup((byte) 9);
                break;
            case R.id.activity_hzd_group_setting_sensor_11_bt:
                updateHzdGroup((byte) 10);
                break;
            case R.id.activity_hzd_group_setting_sensor_12_bt:
                updateHzdGroup((byte) 11);
                break;
            case R.id.activity_hzd_group_setting_sensor_13_bt:
                updateHzdGroup((byte) 12);
                break;
            case R.id.activity_hzd_group_setting_sensor_14_bt:
                updateHzdGroup((byte) 13);
                break;
            case R.id.activity_hzd_group_setting_sensor_15_bt:
                updateHzdGroup((byte) 14);
                break;
            case R.id.activity_hzd_group_setting_sensor_line_all_bt:
                updateHzdGroup((byte) 15);
                break;
            // Sends the request; the version text appears only when a 0x44 0x01 frame reaches the
            // receiver.
            case R.id.activity_debug_v2_get_soft_edi_rl:
                getSoftVersion();
                break;
            default:
                break;
        }
    }

    void getMainCode() {
        // Shows the toast only when the call returns true. tvMainCode is filled only by the
        // receiver's 0x43 0x0E frames.
        if (sensorDataUtil.sendEquNum44_05()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    void showDia() {
        // The same dialog instance is reused, so the last entered text is shown again.
        inputDialog.show();
    }

    void dimDialog() {
        inputDialog.dismiss();
    }

    /**
     * Sends the main code entered in the two-line input dialog.
     */
    void dialogSubmit() {
        // Both fields must be non-empty; otherwise only the empty-input message shows and the
        // dialog stays open.
        if (!etLine1.getText().toString().equals("") && !etLine2.getText().toString().equals("")) {
            // Text that is not a number of at most nine digits reads as -1, out of range.
            int line1 = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
            // Same rule as line1. The regex allows at most nine digits, so Integer.parseInt cannot
            // overflow here.
            int line2 = etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;
            boolean sent;
            // Only when lastIndex is 0 are the two values range-checked and sent.
            if (lastIndex != 0) {
                sent = true;
            } else {
                // Each value must fit one unsigned byte, so "300" or "abc" (read as -1) gives the
                // range message and the dialog stays open.
                if (line1 < 0 || line1 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }
                if (line2 < 0 || line2 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }
                // The first argument is the constant 13. The casts keep the low eight bits, so 200
                // becomes the byte -56 with bit pattern 0xC8.
                sent = sensorDataUtil.sendEquNum43_13((byte) 13, (byte) line1, (byte) line2);
            }
            // The dialog closes only when the result is true, otherwise it stays open with its
            // text.
            if (sent) {
                showMessageToast(resources.getString(R.string.fsxxcg));
                dimDialog();
            }
        } else {
            showMessageToast(resources.getString(R.string.bkysrkz));
        }
    }

    void showMessageToast(String str) {
        // Same short toast as showMessage; the two helpers differ only in visibility.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog to edit the parameter selected by lastIndex.
     *
     * @param currentValue current value
     */
    private void showEditTextDialog(int currentValue) {
        // Held in a final local so the OK lambda can read the builder's edit text when it is
        // pressed.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder
                .setTitle(resources.getString(R.string.xgcs))
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setDefaultText(currentValue + "")
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    String strSensor = builder.getEditText().getText().toString();
                    // lastIndex chooses the field: 0 light, 1 zhao, 2 temp, 3 light aline, 4 min
                    // light, 5 radar 2.4, 6 radar 5.8, 7 black light, 8 sdzh, 9 max light.
                    // onLongClick sets it before opening this dialog. Text that is not a number
                    // of at most nine digits (the keypad also offers + * # and space) gets the
                    // range message, as parseInt would throw.
                    switch (lastIndex) {
                        case 0:
                            // Each case breaks without dismissing on empty or out-of-range input,
                            // so the dialog stays open for another try.
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 0-2000");
                                break;
                            }
                            // An unchanged value only closes the dialog. A new one is saved and
                            // redrawn but not sent; the row's tap sends it later.
                            if (etLight != Integer.parseInt(strSensor)) {
                                etLight = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light", etLight);
                                // commit() writes at once, so initView on a later screen start
                                // reads the new value.
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 1:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 0-2000");
                                break;
                            }
                            if (etZhao != Integer.parseInt(strSensor)) {
                                etZhao = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_zhao", etZhao);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 2:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            // The only range that admits negatives: "-5" is accepted and stored,
                            // "-21" and "71" get the range message.
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < -20 || Integer.parseInt(strSensor) > 70) {
                                showMessage(resources.getString(R.string.szfw) + " -20\uff5e70");
                                break;
                            }
                            if (etTemp != Integer.parseInt(strSensor)) {
                                etTemp = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_temp", etTemp);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 3:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            // 65536 is itself accepted, one above the largest unsigned 16-bit
                            // value.
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 65536) {
                                showMessage(resources.getString(R.string.szfw) + " 0-65536");
                                break;
                            }
                            if (etLightAline != Integer.parseInt(strSensor)) {
                                etLightAline = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light_aline", etLightAline);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 4:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 100) {
                                showMessage(resources.getString(R.string.szfw) + " 0-100");
                                break;
                            }
                            if (etMinLight != Integer.parseInt(strSensor)) {
                                etMinLight = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_min_light", etMinLight);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 5:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 0-2000");
                                break;
                            }
                            if (etRadar24 != Integer.parseInt(strSensor)) {
                                etRadar24 = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_24", etRadar24);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 6:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 0-2000");
                                break;
                            }
                            if (etRadar58 != Integer.parseInt(strSensor)) {
                                etRadar58 = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_58", etRadar58);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 7:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            // Unlike the other ranges this one starts at 1, so "0" is rejected.
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 1 || Integer.parseInt(strSensor) > 2000) {
                                showMessage(resources.getString(R.string.szfw) + " 1-2000");
                                break;
                            }
                            if (etBlackLight != Integer.parseInt(strSensor)) {
                                etBlackLight = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_black_light", etBlackLight);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 8:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            // && binds tighter than ||, so a value is rejected when it is negative
                            // or when it is above 9 and not 255: "7" and "255" pass, "10" and
                            // "254" fail.
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 9 &&
                                    Integer.parseInt(strSensor) != 255) {
                                showMessage(resources.getString(R.string.szfw) + " 0-9\u6216\u8005255");
                                break;
                            }
                            if (etSDZH != Integer.parseInt(strSensor)) {
                                etSDZH = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_sdzh", etSDZH);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        case 9:
                            if (strSensor.equals("")) {
                                showMessage(resources.getString(R.string.bkysrkz));
                                break;
                            }
                            // Same 0..100 range as min light under case 4, but it writes
                            // etMaxLight and its own key.
                            if (!strSensor.matches("-?\\d{1,9}") || Integer.parseInt(strSensor) < 0 || Integer.parseInt(strSensor) > 100) {
                                showMessage(resources.getString(R.string.szfw) + " 0-100");
                                break;
                            }
                            if (etMaxLight != Integer.parseInt(strSensor)) {
                                etMaxLight = Integer.parseInt(strSensor);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_max_light", etMaxLight);
                                editor.commit();
                                showMessage(resources.getString(R.string.gxcg));
                                initData();
                            }
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .create(mCurrentDialogStyle).show();
        // Runs after show so the cursor sits at the end of the default text; for a default of
        // "200" it goes to position 3.
        builder.getEditText().setSelection(builder.getEditText().getText().length());
    }

    private void showHzdGroupDialog() {
        // Built once, so the buttons, etZdz text and toggle colours persist between openings
        // together with hzdGroup.
        if (hzdGroupDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_hzd_group_setting_sensor_line, null);
            btLine1 = view.findViewById(R.id.activity_hzd_group_setting_sensor_line_1_bt);
            btLine2 = view.findViewById(R.id.activity_hzd_group_setting_sensor_2_bt);
            btLine3 = view.findViewById(R.id.activity_hzd_group_setting_sensor_3_bt);
            btLine4 = view.findViewById(R.id.activity_hzd_group_setting_sensor_4_bt);
            btLine5 = view.findViewById(R.id.activity_hzd_group_setting_sensor_5_bt);
            btLine6 = view.findViewById(R.id.activity_hzd_group_setting_sensor_6_bt);
            btLine7 = view.findViewById(R.id.activity_hzd_group_setting_sensor_7_bt);
            btLine8 = view.findViewById(R.id.activity_hzd_group_setting_sensor_8_bt);
            btLine9 = view.findViewById(R.id.activity_hzd_group_setting_sensor_9_bt);
            btLine10 = view.findViewById(R.id.activity_hzd_group_setting_sensor_10_bt);
            btLine11 = view.findViewById(R.id.activity_hzd_group_setting_sensor_11_bt);
            btLine12 = view.findViewById(R.id.activity_hzd_group_setting_sensor_12_bt);
            btLine13 = view.findViewById(R.id.activity_hzd_group_setting_sensor_13_bt);
            btLine14 = view.findViewById(R.id.activity_hzd_group_setting_sensor_14_bt);
            btLine15 = view.findViewById(R.id.activity_hzd_group_setting_sensor_15_bt);
            btLineAll = view.findViewById(R.id.activity_hzd_group_setting_sensor_line_all_bt);
            btHzdGroupOk = view.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
            btHzdGroupNo = view.findViewById(R.id.activity_scene_setting_v2_line_no_bt);
            etZdz = view.findViewById(R.id.activity_scene_setting_v2_line_zdz_et);
            // Uses the same mdialog style as inputDialog.
            hzdGroupDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
            // Back presses and outside taps do not close it, leaving the no button as the way out.
            hzdGroupDialog.setCancelable(false);
            // The group buttons and the ok and no buttons route to this activity's onClick, which
            // dispatches on their ids.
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
            btLine11.setOnClickListener(this);
            btLine12.setOnClickListener(this);
            btLine13.setOnClickListener(this);
            btLine14.setOnClickListener(this);
            btLine15.setOnClickListener(this);
            btLineAll.setOnClickListener(this);
            btHzdGroupOk.setOnClickListener(this);
            btHzdGroupNo.setOnClickListener(this);
            // Labels are copied from groupNameIten only while building, so names saved later
            // appear on the next activity start.
            btLine1.setText(groupNameIten[0]);
            btLine2.setText(groupNameIten[1]);
            btLine3.setText(groupNameIten[2]);
            btLine4.setText(groupNameIten[3]);
            btLine5.setText(groupNameIten[4]);
            btLine6.setText(groupNameIten[5]);
            btLine7.setText(groupNameIten[6]);
            btLine8.setText(groupNameIten[7]);
            btLine9.setText(groupNameIten[8]);
            btLine10.setText(groupNameIten[9]);
            btLine11.setText(groupNameIten[10]);
            btLine12.setText(groupNameIten[11]);
            btLine13.setText(groupNameIten[12]);
            btLine14.setText(groupNameIten[13]);
            btLine15.setText(groupNameIten[14]);
            btLineAll.setText(groupNameIten[15]);
        }
        hzdGroupDialog.show();
    }

    /**
     * Flips the flag for one group and restyles its button. The index must be 0..15, the range of
     * onClick's calls.
     */
    private void updateHzdGroup(byte group) {
        if (hzdGroup[group] == 0) {
            // Selected buttons get white text on a blue oval, and deselecting restores the
            // main-colour text on a white oval.
            returnHzdGroup(group).setTextColor(getResources().getColor(R.color.cp_light_white));
            returnHzdGroup(group).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
            hzdGroup[group] = 1;
        } else {
            returnHzdGroup(group).setTextColor(getResources().getColor(R.color.main));
            returnHzdGroup(group).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
            hzdGroup[group] = 0;
        }
    }

    /**
     * Maps a flag index to its button and returns null outside 0..15. The buttons are non-null
     * only after showHzdGroupDialog has run.
     */
    private Button returnHzdGroup(byte group) {
        switch (group) {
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
            case 10:
                return btLine11;
            case 11:
                return btLine12;
            case 12:
                return btLine13;
            case 13:
                return btLine14;
            case 14:
                return btLine15;
            case 15:
                return btLineAll;
            default:
                return null;
        }
    }

    /**
     * Sends the selected groups as two bit masks together with the entered value.
     */
    public void sendDataHzdGroup() {
        // An empty value shows the empty-input message and sends nothing.
        if (etZdz.getText() == null || etZdz.getText().toString().equals("")) {
            showMessage(resources.getString(R.string.bkysrkz));
            return;
        }
        // The value must lie within 0..2000 before anything is sent.
        if (Integer.parseInt(etZdz.getText().toString()) < 0 || Integer.parseInt(etZdz.getText().toString()) > 2000) {
            showMessage(resources.getString(R.string.szfw) + " 0-2000");
            return;
        }
        // When ALL is selected the individual flags are ignored and the bytes -128 (0x80) and 0
        // are sent.
        if (hzdGroup[15] == 1) {
            if (sensorDataUtil.sendEquNum43_30((byte) -128, (byte) 0, Integer.parseInt(etZdz.getText().toString())))
                showMessage(resources.getString(R.string.fsxxcg));
        } else {
            // Flags 0..7 set bits 0..7 of group1, so selecting buttons 1 and 3 (indexes 0 and 2)
            // gives 1 + 4 = 5. Math.pow yields a double, and += narrows it back to int.
            int group1 = 0;
            int group2 = 0;
            for (int i = 7; i >= 0; i--) {
                if (hzdGroup[i] == 1) {
                    group1 += Math.pow(2, i);
                }
            }
            // Flags 8..14 set bits 0..6 of group2, so button 10 (index 9) gives 2. group2 never
            // reaches 128, so its bit 7 is set only by the ALL branch.
            for (int i = 14; i > 7; i--) {
                if (hzdGroup[i] == 1) {
                    group2 += Math.pow(2, i - 8);
                }
            }
            // group2 goes first and group1 second. A group1 of 128 (only button 8) becomes the
            // byte -128.
            if (sensorDataUtil.sendEquNum43_30((byte) group2, (byte) group1, Integer.parseInt(etZdz.getText().toString())))
                showMessage(resources.getString(R.string.fsxxcg));
        }
        // This runs after either branch, whatever the send call returned, with the same M132 rule
        // as the heng zhao row.
        SharedPreferences.Editor editor = sp.edit();
        if (TAG.equals("M132"))
            editor.putInt("sensor_set_type", 5);
        else
            editor.putInt("sensor_set_type", 0);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume but never cleared, so the switches act on user changes from the
        // first resume onward.
        isCreate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exception is swallowed, so onDestroy finishes even if unregistering fails.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Sets lastIndex before opening the editor, so the OK handler writes the matching field.
        // The same numbers appear in the editor's case comment.
        switch (view.getId()) {
            case R.id.activity_debug_v2_heng_wen_rl:
                lastIndex = 2;
                showEditTextDialog(etTemp);
                // Returning true consumes the long press, so releasing it does not also trigger
                // the row's tap and send a command.
                return true;
            case R.id.activity_debug_v2_min_zhao_rl:
                lastIndex = 0;
                showEditTextDialog(etLight);
                return true;
            case R.id.activity_debug_v2_zhdodujiaozhun_rl:
                lastIndex = 3;
                showEditTextDialog(etLightAline);
                return true;
            case R.id.activity_debug_v2_ldwrzxld_rl:
                lastIndex = 4;
                showEditTextDialog(etMinLight);
                return true;
            case R.id.activity_debug_v2_ldwrzdld_rl:
                lastIndex = 9;
                showEditTextDialog(etMaxLight);
                return true;
            case R.id.activity_debug_v2_ldys24_rl:
                lastIndex = 5;
                showEditTextDialog(etRadar24);
                return true;
            case R.id.activity_debug_v2_ldys58_rl:
                lastIndex = 6;
                showEditTextDialog(etRadar58);
                return true;
            case R.id.activity_debug_v2_htdlzdz_rl:
                lastIndex = 7;
                showEditTextDialog(etBlackLight);
                return true;
            case R.id.activity_debug_v2_sdzh_rl:
                lastIndex = 8;
                showEditTextDialog(etSDZH);
                return true;
            case R.id.activity_debug_v2_heng_zhao_rl:
                lastIndex = 1;
                showEditTextDialog(etZhao);
                return true;
            default:
                // Rows without an editable value return false and keep their normal tap behaviour.
                return false;
        }
    }

    void getSoftVersion() {
        // The reply is shown asynchronously by the receiver's 0x44 0x01 branch.
        if (sensorDataUtil.sendEquNum44_01()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    void initGroupNameItem() {
        // Button i reads key "groupName" + mac + i, falling back to its 1-based number, so index 3
        // defaults to "4".
        for (int i = 0; i < 15; i++)
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
        // The ALL button uses the suffix "254" instead of 15 and falls back to "ALL".
        groupNameIten[15] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
    }
}
