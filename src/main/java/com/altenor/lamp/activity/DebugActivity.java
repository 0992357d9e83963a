/*
 * Debug screen that sends single commands to the connected lamp device through SendEquDataV2Util
 * and shows the device's replies. initView binds the views, restores each switch from
 * SharedPreferences keyed by the current device mac, builds one shared two-field input dialog and
 * registers a local broadcast receiver. onCreate then sends a status query whose reply fills the
 * RTC switch and the send count. Replies arrive as byte arrays and are routed by their first two
 * bytes to views, unless the log dialog is open, in which case the raw bytes are appended as text
 * instead.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.util.SendEquDataV2Util;

public class DebugActivity extends AppCompatActivity implements View.OnClickListener {

    Button btBack;
    SwitchButton sbLog;
    SwitchButton sbYjms;
    SwitchButton sbJdqsn;
    SwitchButton sbAjbg;
    SwitchButton sbCjqh;
    SwitchButton sbRTC;
    SwitchButton sbZJQ;
    TextView tvLogOpenOrClose;
    TextView tvSpeechModel;
    TextView tvjdqsn;
    TextView tvKeyBackLight;
    TextView tvMainCode;
    TextView tvSoftVersion;
    TextView tvLightData;
    RelativeLayout rlLogShow;
    TextView messageTextView;
    Button mesOkTv;
    /**
     * Which mode (0, 1 or 2) the shared input dialog is in. showDia sets it and dialogSubmit reads
     * it to pick the command and its range checks.
     */
    int lastIndex = 0;
    /**
     * While true, the receiver appends every incoming packet to the log dialog and skips reply
     * parsing. showMessageDialog sets it, and the dialog_close click clears it.
     */
    boolean isShowLog = false; //是否允许显示日志
    /**
     * Scratch buffer shared by the receiver's log and version paths. Each use empties it first, so
     * no text carries over between packets.
     */
    StringBuffer strSB = new StringBuffer();

    RelativeLayout rlSettingMainCode;
    RelativeLayout rlSettingMainCodeTwo;
    RelativeLayout rlSettingSpaceAndTime;
    RelativeLayout rlGetQrCode;
    RelativeLayout rlClearG1;  // 清除G1
    RelativeLayout rlCzsb;     //重置设备
    RelativeLayout rlZjq;      // 晶定器相关
    RelativeLayout rlSzfscs;   //设置发送次数
    /**
     * 点击进入获取对应的数据
     */
    RelativeLayout rlGetMainCode;
    RelativeLayout rlGetSoftVersion;
    RelativeLayout rlGetLightData;

    SendEquDataV2Util sendEquDataV2Util;

    AlertDialog inputDialog;
    AlertDialog messageDialog;
    Button btOk;
    Button btCancel;
    TextView tvHead;
    TextView txLine1;
    TextView tvLine2;
    EditText etLine1;
    EditText etLine2;
    /**
     * QMUI theme passed to create() for the reset and send-count dialogs.
     */
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    CacheTaskDb cacheDb;
    SharedPreferences sp;
    Resources resources;
    TextView sendCountTv; //发送次数
    /**
     * Switch listeners return early until onResume sets this. The setChecked calls that restore
     * saved states in initView therefore do not send commands to the device.
     */
    boolean isCreate = false; // 是否进入到页面
    /**
     * Read from the launching Intent. A missing extra also gives 0, which hides two rows.
     */
    int equipmentType;        // 设备类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_v2);

        // The util is created before initView so the switch listeners and the query below can use
        // it.
        sendEquDataV2Util = new SendEquDataV2Util(this);
        resources = getResources();
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Runs after initView has registered the receiver, so the reply to this status query can
        // be caught and fills the RTC switch and send count.
        sendEquDataV2Util.sendEquNum44_5F();

    }


    void initView() {
        // Every debug_* key below has the device mac appended, so each device keeps its own saved
        // switch states.
        sp = this.getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(this);
        btBack = findViewById(R.id.btnBack);
        tvLogOpenOrClose = findViewById(R.id.activity_debug_v2_logkg_tv);
        tvSpeechModel = findViewById(R.id.activity_debug_v2_jhyjms_tv);
        tvjdqsn = findViewById(R.id.activity_debug_v2_jdqsn_tv);
        tvKeyBackLight = findViewById(R.id.activity_debug_v2_ajbgxs_tv);
        tvMainCode = findViewById(R.id.activity_debug_v2_maincode_tv);
        tvSoftVersion = findViewById(R.id.activity_debug_v2_softversion_tv);
        tvLightData = findViewById(R.id.activity_debug_v2_lightdata_tv);
        sendCountTv = findViewById(R.id.send_count_tv);

        rlLogShow = findViewById(R.id.activity_debug_v2_show_log_rl);
        rlGetQrCode = findViewById(R.id.get_qrcode_rl);
        rlClearG1 = findViewById(R.id.clear_g1_rl);
        rlCzsb = findViewById(R.id.czsb_rl);
        rlZjq = findViewById(R.id.zjq_rl);
        rlSzfscs = findViewById(R.id.szfscs_rl);


        sbLog = findViewById(R.id.switch_button_log);
        sbYjms = findViewById(R.id.switch_button_yjms);
        sbJdqsn = findViewById(R.id.switch_button_jdqsn);
        sbAjbg = findViewById(R.id.switch_button_ajbg);
        sbCjqh = findViewById(R.id.switch_cjqh);

        sbLog.setOnCheckedChangeListener((compoundButton, isCheck) -> {

            if (!isCreate)
                return;
            // Checked sends 9 and unchecked sends 0x0a, the same two codes that logOpenOrClose
            // sends.
            int data = isCheck ? 9 : 0x0a;

            if (sendEquDataV2Util.sendEquNum44_09(data)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            // The state is saved whether or not the send returned true.
            sp.edit().putBoolean("debug_log" + AtmOsApplication.mac, isCheck).commit(); // 记住

        });
        boolean isDebugLog = sp.getBoolean("debug_log" + AtmOsApplication.mac, false);
        sbLog.setChecked(isDebugLog);


        // No handler. Toggling this switch sends nothing and saves nothing.
        sbYjms.setOnCheckedChangeListener((compoundButton, isCheck) -> {
        });

        sbJdqsn.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (!isCreate)
                return;
            byte data = isCheck ? (byte) 1 : 0;
            if (sendEquDataV2Util.sendEquNum43_21(data)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                // Unlike the other switches, this state is saved only when the send returns true.
                sp.edit().putBoolean("debug_jdqsn" + AtmOsApplication.mac, isCheck).commit(); // 记住
            }
        });
        boolean isDebugJdqsn = sp.getBoolean("debug_jdqsn" + AtmOsApplication.mac, false);
        sbJdqsn.setChecked(isDebugJdqsn);


        sbAjbg.setOnCheckedChangeListener((comBoolean, isCheck) -> {
            if (!isCreate)
                return;
            // The value is inverted here: checked sends 0 and unchecked sends 1. The saved
            // preference still holds the checked state.
            byte data = !isCheck ? (byte) 1 : 0;
            if (sendEquDataV2Util.sendEquNum43_22(data)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("debug_ajbg" + AtmOsApplication.mac, isCheck).commit(); // 记住

        });
        boolean isDebugAjbg = sp.getBoolean("debug_ajbg" + AtmOsApplication.mac, false);
        sbAjbg.setChecked(isDebugAjbg);


        sbCjqh.setOnCheckedChangeListener((comBoolean, isCheck) -> {
            if (!isCreate)
                return;
            byte data = isCheck ? (byte) 1 : 0;
            if (sendEquDataV2Util.sendEquNum44_15(data)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            // Saved even when the send fails, so the restored switch reflects the user's last
            // choice and not a confirmed device state.
            sp.edit().putBoolean("debug_cjqh" + AtmOsApplication.mac, isCheck).commit(); // 记住

        });
        boolean isDebugCjqh = sp.getBoolean("debug_cjqh" + AtmOsApplication.mac, false);
        sbCjqh.setChecked(isDebugCjqh);


        sbRTC = findViewById(R.id.switch_button_rtc);
        // The receiver also sets this switch from 0x44 0x19 and 0x44 0x5F replies.
        sbRTC.setOnCheckedChangeListener((comBoolean, isCheck) -> {
            if (!isCreate)
                return;
            byte data = isCheck ? (byte) 1 : 0;
            if (sendEquDataV2Util.sendEquNum43_1F(data)) {
                showMessageToast(resources.getString(R.string.fsxxcg));
            }
            sp.edit().putBoolean("debug_rtc" + AtmOsApplication.mac, isCheck).commit(); // 记住
        });
        boolean debug_rtc = sp.getBoolean("debug_rtc" + AtmOsApplication.mac, false);
        sbRTC.setChecked(debug_rtc);


        sbZJQ = findViewById(R.id.switch_button_jdq);
        // Has no isCreate check. Its state is not restored in initView, so nothing triggers it
        // during setup.
        sbZJQ.setOnCheckedChangeListener((comBoolean, isCheck) -> {
            byte data = isCheck ? (byte) 1 : 0;
            if (sendEquDataV2Util.sendEquNum43_33(data)) {
                showMessageToast(resources.getString(R.string.fsxxcg));
            }
        });


        rlSettingMainCode = findViewById(R.id.szzjm_rl);
        rlSettingMainCodeTwo = findViewById(R.id.szzjm2_rl);
        rlSettingSpaceAndTime = findViewById(R.id.setting_time_space_rl);
        rlGetMainCode = findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlGetSoftVersion = findViewById(R.id.activity_debug_v2_get_soft_edi_rl);
        rlGetLightData = findViewById(R.id.activity_debug_v2_get_light_data_rl);

        equipmentType = getIntent().getIntExtra("equipmentType", 0);
        // With type 0 the clear G1 and zjq rows are hidden; any other value leaves them visible.
        if (equipmentType == 0) {
            rlClearG1.setVisibility(View.GONE);
            rlZjq.setVisibility(View.GONE);
        }


        // One input dialog is reused for all three modes of showDia. Its OK and Cancel buttons
        // report to onClick like the page's own views.
        View viewFirst = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line, null);
        btCancel = viewFirst.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = viewFirst.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = viewFirst.findViewById(R.id.double_input_dialog_head);
        txLine1 = viewFirst.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = viewFirst.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = viewFirst.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = viewFirst.findViewById(R.id.double_input_dialog_two_et);
        // Built once here. The dialog keeps its views between showings, so dimDialog must clear
        // the two fields.
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(viewFirst).create();

        tvLogOpenOrClose.setOnClickListener(this);
        tvSpeechModel.setOnClickListener(this);
        tvjdqsn.setOnClickListener(this);
        tvKeyBackLight.setOnClickListener(this);
        rlSettingMainCode.setOnClickListener(this);

        rlGetLightData.setOnClickListener(this);
        rlGetSoftVersion.setOnClickListener(this);
        rlGetMainCode.setOnClickListener(this);
        rlSettingSpaceAndTime.setOnClickListener(this);
        rlSettingMainCodeTwo.setOnClickListener(this);
        rlClearG1.setOnClickListener(this);
        rlCzsb.setOnClickListener(this);
        rlSzfscs.setOnClickListener(this);

        btBack.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        rlLogShow.setOnClickListener(this);

        initBroadcast();
    }

    /**
     * 接收广播
     */
    void initBroadcast() {
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach the receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

    }

    /**
     * Both actions go through LocalBroadcastManager. The second is accepted but has no handling in
     * the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                //判断是否允许显示debug日志
                if (isShowLog) {
                    // Each byte is masked to 0..255 and mapped to the char with that code. For
                    // example, 0x41 becomes 'A' and 0xE9 becomes 'é'. The raw stream is shown
                    // without any framing.
                    strSB.delete(0, strSB.length());
                    for (byte b : txValue) {
                        strSB.append((char) (b & 0xFF));
                    }
                    messageTextView.setText(messageTextView.getText() + strSB.toString());
                    // Returning here means replies are not parsed while the log dialog is open, so
                    // the main code, version and RTC views keep their old values.
                    return;
                }
                // Every routed reply reads indices 0 to 2. Two branches also read index 3 and
                // check for length 4 themselves.
                if (txValue.length < 3) {
                    return;
                }
                if (txValue[0] == 0x44 && txValue[1] == 0x05 && txValue.length >= 4) {
                    // Masking shows bytes as unsigned values. For example, bytes 0x0C and 0xC8
                    // display as "12,200".
                    tvMainCode.setText((txValue[2] & 0xFF) + "," + (txValue[3] & 0xFF));
                } else if (txValue[0] == 0x44 && txValue[1] == 0x01) {
                    strSB.delete(0, strSB.length());
                    // The version text runs from index 2 up to but not including the last byte. An
                    // 8-byte reply gives indices 2 to 6, which is five characters.
                    for (int i = 2; i < txValue.length - 1; i++) {
                        strSB.append((char) (txValue[i] & 0xFF));
                    }
                    tvSoftVersion.setText(strSB);
                } else if (txValue[0] == 0x44 && txValue[1] == 0x19) {
                    // Only 1 or 0 changes the switch. Any other value in byte 2 leaves it
                    // unchanged.
                    if (txValue[2] == 1) {
                        sbRTC.setChecked(true);
                    } else if (txValue[2] == 0) {
                        sbRTC.setChecked(false);
                    }

                } else if (txValue[0] == 0x43 && txValue[1] == 0x23) {
                    // Shown as unsigned, so a stored 150 (0x96) reads back as 150 rather than
                    // -106.
                    sendCountTv.setText((txValue[2] & 0xFF) + "");
                } else if (txValue[0] == 0x44 && txValue[1] == 0x5F && txValue.length >= 4) {
                    if (txValue[2] == 1) {
                        sbRTC.setChecked(true);
                    } else if (txValue[2] == 0) {
                        sbRTC.setChecked(false);
                    }
                    sendCountTv.setText((txValue[3] & 0xFF) + "");
                }
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {

            }
        }
    };

    /**
     * Serves the page rows, the shared input dialog buttons and the log dialog's close button, all
     * dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.activity_debug_v2_logkg_tv: //log开关
                logOpenOrClose();
                break;
            case R.id.activity_debug_v2_jhyjms_tv: //激活语音模式
                if (sendEquDataV2Util.sendEquNum12()) {
                    Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.activity_debug_v2_jdqsn_tv: //晶笛器声音
                jdqsnFun();
                break;
            case R.id.activity_debug_v2_ajbgxs_tv://按键背光
                keyBackLightShow();
                break;
            case R.id.activity_debug_v2_get_host_num_rl: //获取主板编码
                getMainCode();
                break;
            case R.id.activity_debug_v2_get_soft_edi_rl: //读取软件编码
                getSoftVersion();
                break;
            case R.id.activity_debug_v2_get_light_data_rl: //获取灯光数据
                // This row has no action; the light-data view is only declared.
                break;
            case R.id.activity_debug_v2_show_log_rl: //显示log数据
                showMessageDialog();
                break;
            case R.id.dialog_close: //关闭显示LOG
                // Clears the text and stops logging before dismissing, so the next opening starts
                // empty and packets are parsed again meanwhile.
                messageTextView.setText("");
                isShowLog = false;
                messageDialog.dismiss();
                break;
            case R.id.szzjm_rl:  //设置G号主机码
                showDia(0);
                break;

            case R.id.szzjm2_rl: //设置XY主机码
                showDia(1);
                break;
            case R.id.setting_time_space_rl: //设置时间间隔
                showDia(2);
                break;
            case R.id.double_input_dialog_cancel_bt:  //取消
                dimDialog();
                break;
            case R.id.double_input_dialog_ok_bt: //提交
                dialogSubmit();
                break;


            case R.id.clear_g1_rl: // 清除G1
                if (sendEquDataV2Util.sendEquNum43_31()) {
                    Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.czsb_rl: // 重置设备
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle(resources.getString(R.string.reset_equipment))
                        .setMessage(resources.getString(R.string.qdsc))
                        .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                        .addAction(0, resources.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                            sendEquDataV2Util.writeLuxValueV2_Num11();
                            // Runs whatever writeLuxValueV2_Num11 returned, because its result is
                            // not checked.
                            cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                            dialog.dismiss();
                        }).create(mCurrentDialogStyle).show();
                break;
            case R.id.szfscs_rl: // 设置发送次数
                showEditTextDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 页面显示的日志
     */
    void showMessageDialog() {
        // Set before show, so packets arriving from now on go to the log view and not to the
        // parsers.
        isShowLog = true;
        // The dialog is built lazily on first use and then reused. It cannot be cancelled by back
        // or outside taps, so only dialog_close ends logging.
        if (messageDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_textview_line, null);
            messageTextView = view.findViewById(R.id.double_input_dialog_one_tv);
            mesOkTv = view.findViewById(R.id.dialog_close);
            messageDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
            messageDialog.setCancelable(false);
            mesOkTv.setOnClickListener(this);
        }
        messageDialog.show();
    }

    void logOpenOrClose() {
        // The state is inferred from the label text. The label flips only when the send returns
        // true, so a failed send leaves it ready to retry the same command.
        if (tvLogOpenOrClose.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV2Util.sendEquNum44_09(0x09)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV2Util.sendEquNum44_09(0x0a)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.open));
            }
        }
    }

    void jdqsnFun() {
        if (tvjdqsn.getText().equals(resources.getString(R.string.open))) {
            // Here the label reading open sends 0 and the other branch sends 1, the reverse of the
            // 0x09/0x0a pairing in logOpenOrClose.
            if (sendEquDataV2Util.sendEquNum43_21((byte) 0)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV2Util.sendEquNum43_21((byte) 1)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.open));
            }
        }
    }

    void keyBackLightShow() {
        if (tvKeyBackLight.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV2Util.sendEquNum43_22((byte) 0)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV2Util.sendEquNum43_22((byte) 1)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.open));
            }
        }
    }

    void getMainCode() {
        if (sendEquDataV2Util.sendEquNum44_05()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }

    }

    void getSoftVersion() {
        if (sendEquDataV2Util.sendEquNum44_01()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Labels are rewritten only when the mode changes. lastIndex starts at 0, so opening mode 0
     * first keeps the inflated layout's own texts. Field contents are not touched here.
     */
    void showDia(int index) {
        if (index != lastIndex) {
            switch (index) {
                case 0:
                    tvHead.setText(resources.getString(R.string.szzjm));
                    txLine1.setText(resources.getString(R.string.zjm1));
                    tvLine2.setText(resources.getString(R.string.zjm1));
                    lastIndex = 0;
                    break;
                case 1:
                    tvHead.setText(resources.getString(R.string.szzjm2));
                    txLine1.setText(resources.getString(R.string.zjm1));
                    tvLine2.setText(resources.getString(R.string.zjm1));
                    lastIndex = 1;
                    break;
                case 2:
                    tvHead.setText(resources.getString(R.string.szsjhjg));
                    txLine1.setText(resources.getString(R.string.sj));
                    tvLine2.setText(resources.getString(R.string.jg));
                    lastIndex = 2;
                    break;
            }
        }
        inputDialog.show();
    }

    /**
     * Empties both fields so values typed for one mode do not appear when the dialog opens in
     * another.
     */
    void dimDialog() {
        etLine1.setText("");
        etLine2.setText("");
        inputDialog.dismiss();
    }

    void dialogSubmit() {
        // Empty fields are rejected before parsing, so only non-empty text reaches the regex
        // checks below.
        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
            return;
        }
        // Text that is not a number of at most nine digits reads as -1, out of range.
        int iLine1 = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
        int iLine2 = etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;
        //是否发送成功
        boolean isSendSuccess = true;

        switch (lastIndex) {
            case 0: //发送G主机编码
                // Any value from 0 to 255 fits one unsigned byte. For example, 200 is cast to byte
                // -56, whose bit pattern 0xC8 is what goes out.
                if (iLine1 < 0 || iLine1 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }

                if (iLine2 < 0 || iLine2 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }
                // Modes 0 and 1 share sendEquNum43_13 and differ only in the first argument, 0x0d
                // for mode 0 and 0x13 for mode 1. For example, 12 and 34 in mode 0 send (0x0d, 12,
                // 34).
                isSendSuccess = sendEquDataV2Util.sendEquNum43_13((byte) 0x0d, (byte) iLine1, (byte) iLine2);

                break;
            case 1:

                if (iLine1 < 0 || iLine1 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }

                if (iLine2 < 0 || iLine2 > 255) {
                    showMessageToast(resources.getString(R.string.zjmfw));
                    return;
                }
                isSendSuccess = sendEquDataV2Util.sendEquNum43_13((byte) 0x13, (byte) iLine1, (byte) iLine2);
                break;
            case 2: //发送时间和间隔
                // Time must be 1 to 20 and interval 1 to 10. For example, 0 or 21 for time is
                // rejected with its own message before anything is sent.
                if (iLine1 < 1 || iLine1 > 20) {
                    showMessageToast(resources.getString(R.string.sjsrfw));
                    return;
                }
                if (iLine2 < 1 || iLine2 > 10) {
                    showMessageToast(resources.getString(R.string.jgsrfw));
                    return;
                }
                isSendSuccess = sendEquDataV2Util.sendEquNum43_20((byte) iLine1, (byte) iLine2);
                break;
        }
        // On a failed send the dialog stays open with its input kept so the user can retry. Each
        // invalid-input path returned earlier without sending.
        if (isSendSuccess) {
            showMessageToast(resources.getString(R.string.fsxxcg));
            dimDialog();
        }

    }

    /**
     * Shared short-toast helper; some handlers call Toast directly instead.
     */
    void showMessageToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Never reset, so once the page has resumed, every later switch change sends its command.
        isCreate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so any exception from unregistering is ignored and does not interrupt
            // destruction.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignored) {

        }

    }


    /**
     * A fresh dialog is built on every click. It is not pre-filled with the current count shown in
     * sendCountTv.
     */
    private void showEditTextDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("修改发送次数")
                .setPlaceholder("最大设置150")
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Accepts digits only (the keypad also offers + * # and -) up to 150. The byte
                    // cast below keeps that value in one unsigned byte, so 150 goes out as 0x96.
                    if (text != null && text.toString().matches("\\d{1,9}") && Integer.parseInt(text.toString()) <= 150) {
                        if (sendEquDataV2Util.sendEquNum43_23((byte) Integer.parseInt(text.toString()))) {
                            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                            // The dialog closes only on a successful send. A failed send leaves it
                            // open with the text kept, and without any toast.
                            dialog.dismiss();
                        }
                        return;
                    }
                    // Reached for empty, non-digit or over-150 input. The dialog stays open so the
                    // value can be corrected.
                    Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
                })
                .create(mCurrentDialogStyle);
        builder.show();
    }
}
