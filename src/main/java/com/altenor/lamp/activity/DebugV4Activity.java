/*
 * Drives a device debug screen: switches, labels and rows send single commands through
 * SendEquDataV4Util, and a local broadcast receiver takes the device's replies and writes them
 * back into the screen. The three switches restore their state from per-device preferences keyed
 * by AtmOsApplication.mac, but they only send while isCreate is true, which onResume sets. One
 * input dialog serves three forms, and lastIndex records which form is showing so that
 * dialogSubmit picks the matching command. While the log dialog is open, isShowLog sends all
 * incoming bytes to it as text; otherwise replies are parsed by their first two bytes into main
 * code, software version or QR code.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.util.QRCodeUtil;
import com.altenor.lamp.util.SendEquDataV4Util;

/**
 * 调试模块
 */
public class DebugV4Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate with this activity as context; every send method returns true when the
     * command was handed off, and only then is success reported.
     */
    SendEquDataV4Util sendEquDataV4Util;//单片机发送
    Button btBack;//返回按钮
    TextView tvLogOpenOrClose;
    TextView tvSpeechModel;
    TextView tvjdqsn;
    TextView tvKeyBackLight;
    TextView tvMainCode;
    TextView tvSoftVersion;
    TextView tvLightData;
    RelativeLayout rlSettingMainCode, rlSettingMainCodeTwo, rlSettingSpaceAndTime;
    RelativeLayout rlGetMainCode, rlGetSoftVersion, rlGetLightData,rlCzsb,rlGetQrCode;

    RelativeLayout rlLogShow;//点击查看运行日志
    /**
     * Built once in initView and reused by showDia for all three forms; its views are the
     * etLine/tvLine fields below.
     */
    AlertDialog inputDialog;//共用的dialog布局
    AlertDialog qrCodeDialog;
    AlertDialog messageDialog;
    Button btOk;//dialog 确定
    Button btCancel;//dialog 取消
    Button mesNoTv;//dialog 取消


    /**
     * Index of the form last loaded into inputDialog (0 and 1 are the two main-code forms, 2 is
     * time and interval); dialogSubmit switches on it.
     */
    int lastIndex = 0;
    TextView tvHead, txLine1, tvLine2;
    EditText etLine1, etLine2;
    CacheTaskDb cacheDb;
    private Resources resources;
    SwitchButton sbLog,sbYjms,sbJdqsn,sbAjbg;



    /**
     * True only between showMessageDialog and the close click; while true the receiver appends raw
     * bytes to messageTextView instead of parsing replies.
     */
    boolean isShowLog = false;


    /**
     * Shared scratch buffer for the receiver; each use clears it first, so text from an earlier
     * packet never leaks into the next one.
     */
    StringBuffer strSB = new StringBuffer();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resources is assigned before initView runs, because initView builds tipDialog with
        // resources.getString and would fail on a null resources.
        setContentView(R.layout.activity_debug_v2);
        sendEquDataV4Util = new SendEquDataV4Util(this);
        resources = getResources();
        initView();
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // The QR code row is forced visible whatever visibility the layout gives it.
        rlGetQrCode.setVisibility(View.VISIBLE);


    }

    void initView() {

        // Assigned first because the switch setup below reads saved states from sp.
        sp = getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(DebugV4Activity.this);
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        btBack = findViewById(R.id.btnBack);//返回按钮
        tvLogOpenOrClose = findViewById(R.id.activity_debug_v2_logkg_tv);
        tvSpeechModel = findViewById(R.id.activity_debug_v2_jhyjms_tv);
        tvjdqsn = findViewById(R.id.activity_debug_v2_jdqsn_tv);
        tvKeyBackLight = findViewById(R.id.activity_debug_v2_ajbgxs_tv);

        tvMainCode = findViewById(R.id.activity_debug_v2_maincode_tv);
        tvSoftVersion = findViewById(R.id.activity_debug_v2_softversion_tv);
        tvLightData = findViewById(R.id.activity_debug_v2_lightdata_tv);


        rlLogShow = findViewById(R.id.activity_debug_v2_show_log_rl);
        rlGetQrCode = findViewById(R.id.get_qrcode_rl);
        rlCzsb = findViewById(R.id.czsb_rl);

        sbLog = findViewById(R.id.switch_button_log);
        sbYjms = findViewById(R.id.switch_button_yjms);
        sbJdqsn = findViewById(R.id.switch_button_jdqsn);
        sbAjbg = findViewById(R.id.switch_button_ajbg);

        // Checked sends 9 and unchecked sends 10, the same codes logOpenOrClose uses for open and
        // close; the state is saved even when the send fails.
        sbLog.setOnCheckedChangeListener((view, isChecked) -> {

            // setChecked below runs during onCreate, before onResume sets isCreate, so restoring
            // the saved state does not send a command to the device.
            if (isCreate) {
                int cmd = 10;
                if (isChecked) {
                    cmd = 9;
                }
                if (sendEquDataV4Util.sendEquNum44_09(cmd)) {//发送
                    Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                sp.edit().putBoolean("debug_log" + AtmOsApplication.mac, isChecked).commit();
            }

        });

        // Restores the switch with the device-specific key; it defaults to off when nothing has
        // been saved for this mac.
        sbLog.setChecked(sp.getBoolean("debug_log" + AtmOsApplication.mac, false));

        sbYjms.setOnCheckedChangeListener((view, isChecked) -> {

        });


        sbJdqsn.setOnCheckedChangeListener((view, isChecked) -> {

            if (isCreate) {


                // Checked maps to 0x01 and unchecked to 0x00; unlike the other two switches, the
                // new state is saved only when the send succeeds.
                if (sendEquDataV4Util.sendEquNum43_21(isChecked ? (byte) 0x01 : (byte) 0x00)) {//发送
                    Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                    sp.edit().putBoolean("debug_jdqsn" + AtmOsApplication.mac, isChecked).commit();
                }


            }

        });

        sbJdqsn.setChecked(sp.getBoolean("debug_jdqsn" + AtmOsApplication.mac, false));

        sbAjbg.setOnCheckedChangeListener((view, isChecked) -> {

            if (isCreate) {


                // This mapping is inverted: checked sends 0x00 and unchecked sends 0x01, and the
                // state is saved whether or not the send succeeds.
                if (sendEquDataV4Util.sendEquNum43_22(isChecked ? (byte) 0x00 : (byte) 0x01)) {//发送
                    Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                sp.edit().putBoolean("debug_ajbg" + AtmOsApplication.mac, isChecked).commit();


            }

        });

        sbAjbg.setChecked(sp.getBoolean("debug_ajbg" + AtmOsApplication.mac, false));


        rlSettingMainCode =  findViewById(R.id.szzjm_rl);
        rlSettingMainCodeTwo = findViewById(R.id.szzjm2_rl);
        rlSettingSpaceAndTime = findViewById(R.id.setting_time_space_rl);
        rlGetMainCode = findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlGetSoftVersion =  findViewById(R.id.activity_debug_v2_get_soft_edi_rl);
        rlGetLightData = findViewById(R.id.activity_debug_v2_get_light_data_rl);

        // Inflated with a null parent, so the dialog view takes its size from the AlertDialog that
        // hosts it.
        View v = LayoutInflater.from(DebugV4Activity.this).inflate(R.layout.activity_debug_v2_line, null);
        btCancel = v.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = v.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = v.findViewById(R.id.double_input_dialog_head);
        txLine1 = v.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = v.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = v.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = v.findViewById(R.id.double_input_dialog_two_et);

        // The OK and Cancel buttons inside this view use the activity as their listener, so their
        // clicks are handled in onClick with the other ids.
        inputDialog = new AlertDialog.Builder(DebugV4Activity.this, R.style.mdialog).setView(v).create();

        tvLogOpenOrClose.setOnClickListener(DebugV4Activity.this);
        tvSpeechModel.setOnClickListener(DebugV4Activity.this);
        tvjdqsn.setOnClickListener(DebugV4Activity.this);
        tvKeyBackLight.setOnClickListener(DebugV4Activity.this);
        rlSettingMainCode.setOnClickListener(DebugV4Activity.this);
        rlGetLightData.setOnClickListener(DebugV4Activity.this);
        rlGetSoftVersion.setOnClickListener(DebugV4Activity.this);
        rlGetMainCode.setOnClickListener(DebugV4Activity.this);
        rlSettingSpaceAndTime.setOnClickListener(DebugV4Activity.this);
        rlSettingMainCodeTwo.setOnClickListener(DebugV4Activity.this);

        rlCzsb.setOnClickListener(DebugV4Activity.this);
        btBack.setOnClickListener(DebugV4Activity.this);
        btOk.setOnClickListener(DebugV4Activity.this);
        btCancel.setOnClickListener(DebugV4Activity.this);
        rlLogShow.setOnClickListener(DebugV4Activity.this);
        rlGetQrCode.setOnClickListener(DebugV4Activity.this);
        // Registered as the last step of setup; onDestroy unregisters it.
        initBroadcast();
    }

    //初始化广播接收 注册广播
    void initBroadcast() {
        LocalBroadcastManager.getInstance(DebugV4Activity.this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    //订阅广播内容
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Only these two actions reach the receiver; the second one is accepted but handled with
        // an empty branch.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        // One handler for all clicks; each view id maps to a send, a dialog, or closing the
        // screen.
        switch (v.getId()) {

            case R.id.activity_debug_v2_logkg_tv://日志开关
                logOpenOrClose();
                break;
            case R.id.activity_debug_v2_jdqsn_tv:
                jdqsnFun();
                break;
            case R.id.activity_debug_v2_jhyjms_tv://激活语音模式
                if (sendEquDataV4Util.sendEquNum12()) {
                    Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.activity_debug_v2_ajbgxs_tv://按键背光显示
                keyBackLightShow();
                break;
            case R.id.szzjm_rl:
                // The index passed to showDia becomes lastIndex and later selects the command in
                // dialogSubmit.
                showDia(0);
                break;
            case R.id.szzjm2_rl:
                showDia(1);
                break;
            case R.id.setting_time_space_rl:
                showDia(2);
                break;
            case R.id.czsb_rl:
            {
                // The reset row asks for confirmation first; only the negative-styled action sends
                // the reset.
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
                builder.setTitle(resources.getString(R.string.reset_equipment))
                        .setMessage(resources.getString(R.string.qdsc))
                        .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                        .addAction(0,resources.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                            // Reset command; the toast shows only when the send succeeds.
                            if (sendEquDataV4Util.writeLuxValueV2_Num11()) {//发送
                                showMessageToast(resources.getString(R.string.fsxxcg));
                            }
                            // Cached fast-model records for the current mac are deleted whether or
                            // not the reset send succeeded.
                            cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                            dialog.dismiss();

                        })
                        .create(mCurrentDialogStyle).show();
            }
                break;
            case R.id.activity_debug_v2_get_host_num_rl://获取主机号
                getMainCode();
                break;
            case R.id.activity_debug_v2_get_soft_edi_rl://获取软件版本
                getSoftVersion();
                break;
            case R.id.btnBack://返回按钮
                finish();
                break;
            case R.id.activity_debug_v2_show_log_rl://查看运行日志
                showMessageDialog();
                break;
            case R.id.dialog_close:
                // The same dialog_close id also appears in the QR dialog, but that button has its
                // own lambda, so only the log dialog's close button reaches here; it clears the
                // log text and turns log routing off.
                messageTextView.setText("");
                isShowLog = false;
                messageDialog.dismiss();
                break;
            case R.id.double_input_dialog_cancel_bt://dialog 取消
                dimDialog();
                break;
            case R.id.double_input_dialog_ok_bt://dialog 提交
                dialogSubmit();
                break;
            case R.id.get_qrcode_rl:
                // Request the QR data; the loading tip stays up until the receiver gets the 0x44
                // 0x16 reply and dismisses it.
                if (sendEquDataV4Util.sendEquNum44_16()) {
                    tipDialog.show();
                }else {
                    showMessageToast(resources.getString(R.string.hqwemsb));
                }
                break;
        }
    }


    ImageView imageView;
    Button qrCodeNoTv;

    QMUITipDialog tipDialog;

    /**
     * Builds the dialog and its view once, on first use; later calls only replace the bitmap with
     * a new QR image from strQR and show it again.
     */
    void showQrCodeDialog(String strQR) {
        if (qrCodeDialog == null) {
            View v = LayoutInflater.from(DebugV4Activity.this).inflate(R.layout.qrcode_line, null);
            imageView = v.findViewById(R.id.image);
            qrCodeNoTv = v.findViewById(R.id.dialog_close);

            qrCodeDialog = new AlertDialog.Builder(DebugV4Activity.this, R.style.mdialog).setView(v).create();
            qrCodeNoTv.setOnClickListener(view -> qrCodeDialog.dismiss());
        }


        imageView.setImageBitmap(QRCodeUtil.createQRCode(strQR));
        qrCodeDialog.show();
    }

    TextView messageTextView;

    /**
     * isShowLog is set before the dialog is built, so replies that arrive now are routed to the
     * log view; messageTextView exists by the time the dialog is on screen.
     */
    void showMessageDialog() {
        this.isShowLog = true;
        if (messageDialog == null) {
            View v = LayoutInflater.from(DebugV4Activity.this).inflate(R.layout.fragment_textview_line, null);
            messageTextView = v.findViewById(R.id.double_input_dialog_one_tv);
            mesNoTv = v.findViewById(R.id.dialog_close);
            mesOkTv = v.findViewById(R.id.dialog_ok);

            messageDialog = new AlertDialog.Builder(DebugV4Activity.this, R.style.mdialog).setView(v).create();
            // Not cancelable, so the close button is the only way out, which keeps the isShowLog
            // reset in onClick from being skipped.
            messageDialog.setCancelable(false);

            // The OK button is hidden; this dialog only displays text.
            mesOkTv.setVisibility(View.GONE);

            mesNoTv.setOnClickListener(this);
        }


        messageDialog.show();
    }


    Button mesOkTv;


    //日志开关
    void logOpenOrClose() {
        // The state is read from the label text: when it shows the open string, 9 is sent and the
        // label becomes the close string. The label changes only after a successful send, so a
        // failed send leaves it unchanged and the next tap tries the same command again.
        if (tvLogOpenOrClose.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV4Util.sendEquNum44_09(9)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV4Util.sendEquNum44_09(10)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.open));
            }
        }
    }


    /**
     * Toggles by label like logOpenOrClose; when the label reads open it sends 0x00 and switches
     * the label, otherwise it sends 0x01.
     */
    void jdqsnFun() {
        if (tvjdqsn.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV4Util.sendEquNum43_21((byte) 0x00)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV4Util.sendEquNum43_21((byte) 0x01)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.open));
            }
        }
    }

    //键盘背光开关
    void keyBackLightShow() {
        // Label reading open sends 0x00 and shows the close label; otherwise it sends 0x01 and
        // shows open. The label changes only on a successful send.
        if (tvKeyBackLight.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV4Util.sendEquNum43_22((byte) 0x00)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV4Util.sendEquNum43_22((byte) 0x01)) {//发送
                Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.open));
            }
        }
    }


    //获取主机号 //第四代设备
    void getMainCode() {

        // Only sends the request; the answer arrives as a 0x44 0x05 packet in the receiver, which
        // fills tvMainCode.
        if (sendEquDataV4Util.sendEquNum44_05()) {
            Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }

    }


    //获取软件版本
    void getSoftVersion() {//第四代设备
        // The reply is a 0x44 0x01 packet; the receiver writes its text into tvSoftVersion.
        if (sendEquDataV4Util.sendEquNum44_01()) {
            Toast.makeText(DebugV4Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }


    }


    //切换轮询码，以及修改时间间隔
    void showDia(int index) {

        // When the same form is asked for again, its labels are already in place and the dialog is
        // shown as is; entered text cleared by dimDialog stays cleared.
        if (index == lastIndex) {
            inputDialog.show();
        } else {

            switch (index) {
                case 0:
                    tvHead.setText(resources.getString(R.string.szzjm));
                    txLine1.setText(resources.getString(R.string.zjm1));
                    tvLine2.setText(resources.getString(R.string.zjm1));
                    // Cases 0 and 1 use the same field labels and differ only in header and in the
                    // code dialogSubmit sends (13 or 19).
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

            inputDialog.show();
        }

    }


    /**
     * Clears both fields before dismissing so the next form opens empty; used for both Cancel and
     * a successful submit.
     */
    void dimDialog() {
        etLine1.setText("");
        etLine2.setText("");
        inputDialog.dismiss();
    }


    //提交按钮 开始发送数据
    void dialogSubmit() {

        // Both fields are required; an empty field shows a toast and nothing is sent.
        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
        } else {
            // Text that is not a number of at most nine digits reads as -1, out of range.
            int line1 = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
            int line2 = etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;


            boolean isSuccess = true;
            switch (lastIndex) {
                case 0:
                    // Main-code values must fit one unsigned byte, 0 to 255; the cast keeps the
                    // bits, so for example 200 is sent as (byte) -56, that is 0xC8.
                    if (line1 < 0 || line1 > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                        return;
                    }
                    if (line2 < 0 || line2 > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                        return;
                    }
                    // The first byte selects the target code: 13 for the first main code and 19
                    // for the second.
                    isSuccess = sendEquDataV4Util.sendEquNum43_13((byte) 13, (byte) line1, (byte) line2);
                    break;
                case 1:
                    if (line1 < 0 || line1 > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                        return;
                    }
                    if (line2 < 0 || line2 > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                        return;
                    }
                    isSuccess = sendEquDataV4Util.sendEquNum43_13((byte) 19, (byte) line1, (byte) line2);
                    break;
                case 2:
                    // Time must be 1 to 20 and interval 1 to 10; each out-of-range value has its
                    // own toast and returns with the dialog still open.
                    if (line1 < 1 || line1 > 20) {
                        showMessageToast(resources.getString(R.string.sjsrfw));
                        return;
                    }
                    if (line2 < 1 || line2 > 10) {
                        showMessageToast(resources.getString(R.string.jgsrfw));
                        return;
                    }

                    isSuccess = sendEquDataV4Util.sendEquNum43_20((byte) line1, (byte) line2);
                    break;
            }

            // On failure the dialog stays open with the input kept, so the user can try again.
            if (isSuccess) {//发送
                showMessageToast(resources.getString(R.string.fsxxcg));
                dimDialog();
            }
        }

    }


    //接收数据处理
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                // The reply bytes come from the EXTRA_DATA extra of the broadcast.
                byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                if (isShowLog) {
                    strSB.delete(0, strSB.length());
                    for (byte b : txValue) {
                        // Each byte is masked to 0 to 255 and turned into one char, so log text is
                        // read one byte per character with no multi-byte decoding.
                        strSB.append((char) (b & 0xFF));
                    }

                    // The new chunk is appended to what is already shown, so the log grows until
                    // the close button clears it.
                    messageTextView.setText(messageTextView.getText() + strSB.toString());
                } else {

                    // Packets shorter than three bytes are dropped before any reply type is
                    // checked.
                    if (txValue.length < 3) {
                        return;
                    }

                    // The first two bytes select the reply type; for 0x44 0x05 the next two bytes
                    // are shown as unsigned decimals, for example 0x0C and 0xFF give "12,255".
                    if (txValue[0] == 0x44 && txValue[1] == 0x05 && txValue.length >= 4) {
                        tvMainCode.setText((txValue[2] & 0xff) + "," + (txValue[3] & 0xff));
                    } else if (txValue[0] == 0x44 && txValue[1] == 0x01) {
                        // Version reply: every byte after the two header bytes becomes one
                        // character of the version string.
                        strSB.delete(0, strSB.length());
                        for (int i = 2; i < txValue.length; i++) {
                            strSB.append((char) (txValue[i] & 0xff));
                        }
                        tvSoftVersion.setText(strSB);
                    }else if (txValue[0] == 0x44 && txValue[1] == 0x16) {

                        // QR reply: builds a string from a fixed prefix, the two header bytes as
                        // hex ("4416"), then groups joined by ",,,": byte 2 as a char, bytes 3 to
                        // 5 as chars, and bytes 6 to 11 and 12 to 17 each as six colon-separated
                        // hex pairs.
                        StringBuffer qrCodeSB = new StringBuffer();

                        qrCodeSB.append("seastar");
                        qrCodeSB.append(String.format("%02X", txValue[0] & 0xff));
                        qrCodeSB.append(String.format("%02X", txValue[1] & 0xff));
                        qrCodeSB.append(",,,");
                        qrCodeSB.append((char) (txValue[2]&0xff));
                        qrCodeSB.append(",,,");
                        qrCodeSB.append((char) (txValue[3]&0xff));
                        qrCodeSB.append((char) (txValue[4]&0xff));
                        qrCodeSB.append((char) (txValue[5]&0xff));
                        qrCodeSB.append(",,,");
                        // %02X gives two upper-case hex digits, so 0x0A becomes "0A" and a group
                        // reads like "0A:1B:2C:3D:4E:5F".
                        qrCodeSB.append(String.format("%02X", txValue[6] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[7] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[8] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[9] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[10] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[11] & 0xff));
                        qrCodeSB.append(",,,");
                        qrCodeSB.append(String.format("%02X", txValue[12] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[13] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[14] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[15] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[16] & 0xff));
                        qrCodeSB.append(":");
                        qrCodeSB.append(String.format("%02X", txValue[17] & 0xff));

                        System.out.println("QRCODE--->"+qrCodeSB.toString());
                        // Shows the QR dialog first and then closes the loading tip opened by the
                        // QR row click, if it is still showing.
                        showQrCodeDialog(qrCodeSB.toString());
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                    }


                }


            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
            }
        }
    };


    void showMessageToast(String str) {
        Toast.makeText(DebugV4Activity.this, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * False until the first onResume; the switch listeners send only while it is true, so
     * restoring saved states during onCreate sends nothing.
     */
    boolean isCreate = false;


    @Override
    public void onResume() {
        super.onResume();
        isCreate = true;

    }

    /**
     * QMUI dialog style used when the reset confirmation is created.
     */
    int mCurrentDialogStyle = com.qmuiteam.qmui.R.style.QMUI_Dialog;


    /**
     * Preferences from the "atm_config" file; every switch key has AtmOsApplication.mac appended,
     * so each device keeps its own settings.
     */
    SharedPreferences sp;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and ignored, so destroying the activity does
        // not fail here.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {

        }
    }


}
