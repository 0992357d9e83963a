/*
 * Lets a user send debug and configuration commands to a device through SendEquDataV3Util and
 * shows the device's replies. Each switch sends an on/off command and saves its state in the
 * "atm_config" preferences under a key that ends with AtmOsApplication.mac, so each device keeps
 * its own settings. Clickable rows either send a query or open one shared input dialog, and that
 * dialog's values are range-checked before any command is built. Replies arrive as local
 * broadcasts carrying a byte array, and the receiver matches the first two bytes to fill the main
 * code, software version and send count views. isCreate stays false until onResume, so restoring
 * the switches during onCreate sends nothing.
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
import com.altenor.lamp.util.SendEquDataV3Util;

/*
    调试界面
 */
public class DebugV3Activity extends AppCompatActivity implements View.OnClickListener {

    TextView sendCountTv;//发送次数
    SwitchButton sbLog,sbYjms,sbJdqsn,sbAjbg,sbDdkg;
    TextView tvLogOpenOrClose,tvSpeechModel,tvjdqsn,tvKeyBackLight;//开关
    RelativeLayout rlSettingMainCode,rlSettingSpaceAndTime,rlGetLightData,rlCzsb,rlGetSoftVersion,rlGetMainCode,rlSettingMainCodeTwo,rlSzfscs;//布局
    TextView tvMainCode,tvSoftVersion,tvLightData;//显示用
    SharedPreferences sp;//缓存工具
    CacheTaskDb cacheDb;//本地缓存
    Button btOk,btCancel,btBack;//输入dialog的ok、取消按钮，返回按钮
    EditText etLine1,etLine2;//两个输入框
    /**
     * Built once in initView and shared by the three input modes; showDia rewrites its texts and
     * dimDialog clears and hides it.
     */
    AlertDialog inputDialog;
    /**
     * Holds 0, 1 or 2 as set by showDia, and dialogSubmit reads it to choose which command to
     * build from the two fields.
     */
    int lastIndex = 0;//当前正在设置的是哪一个？
    private Resources resources;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;//dialog 主题
    TextView tvHead, txLine1, tvLine2;//dialog 标题，输入框1前面的描述，输入框2前面的描述
    SendEquDataV3Util sendEquDataV3Util;//发送命令工具类
    /**
     * Guard for the switch listeners: it is false during onCreate and becomes true in onResume, so
     * only changes made after the screen is shown send commands and rewrite preferences.
     */
    boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_v3);
        resources = getResources();
        // Created before initView, because every listener and click handler wired there sends
        // through it, and onCreate uses it right after.
        sendEquDataV3Util = new SendEquDataV3Util(this);
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Sends the same command the send-count dialog uses, here with argument 0.
        sendEquDataV3Util.sendEquNum43_23((byte) 0);
    }

    /**
     * Binds views, restores four switches from preferences, builds the shared input dialog, routes
     * clicks to onClick and registers the receiver last.
     */
    void initView() {
        sp = getSharedPreferences("atm_config", Context.MODE_PRIVATE);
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
        rlCzsb = findViewById(R.id.czsb_rl);
        rlSzfscs = findViewById(R.id.szfscs_rl);
        sbLog = findViewById(R.id.switch_button_log);
        sbYjms = findViewById(R.id.switch_button_yjms);
        sbJdqsn = findViewById(R.id.switch_button_jdqsn);
        sbAjbg = findViewById(R.id.switch_button_ajbg);
        sbDdkg = findViewById(R.id.switch_diandong);

        // Sends 9 when checked and 10 when unchecked, the same values logOpenOrClose uses. The
        // toast appears only when the send returns true, but the preference is written whatever
        // the send returns.
        sbLog.setOnCheckedChangeListener((view, isChecked) -> {
            if(isCreate==false)return;
            if (sendEquDataV3Util.sendEquNum44_09(isChecked ? 9 : 10)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("debug_log" + AtmOsApplication.mac, isChecked).commit();
        });

        // Restores the saved state for this mac, default off; because isCreate is still false, any
        // listener call this triggers returns at once.
        sbLog.setChecked(sp.getBoolean("debug_log" + AtmOsApplication.mac, false));

        sbYjms.setOnCheckedChangeListener((view, isChecked) -> {

        });

        // Checked sends 1 and unchecked sends 0, stored under "debug_jdqsn" plus the mac.
        sbJdqsn.setOnCheckedChangeListener((view, isChecked) -> {
            if(isCreate==false)return;
            if (sendEquDataV3Util.sendEquNum43_15((byte) (isChecked ? 1 : 0))) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("debug_jdqsn" + AtmOsApplication.mac, isChecked).commit();
        });
        sbJdqsn.setChecked(sp.getBoolean("debug_jdqsn" + AtmOsApplication.mac, false));

        // Same pattern through sendEquNum43_16, stored under "debug_ajbg" plus the mac.
        sbAjbg.setOnCheckedChangeListener((view, isChecked) -> {
            if(isCreate==false)return;
            if (sendEquDataV3Util.sendEquNum43_16((byte) (isChecked ? 1 : 0))) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("debug_ajbg" + AtmOsApplication.mac, isChecked).commit();
        });
        sbAjbg.setChecked(sp.getBoolean("debug_ajbg" + AtmOsApplication.mac, false));


        // Same pattern through sendEquNum43_22, stored under "debug_dd" plus the mac.
        sbDdkg.setOnCheckedChangeListener((view, isChecked) -> {
            if(isCreate==false)return;
            if (sendEquDataV3Util.sendEquNum43_22((byte) (isChecked ? 1 : 0))) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("debug_dd" + AtmOsApplication.mac, isChecked).commit();
        });
        sbDdkg.setChecked(sp.getBoolean("debug_dd" + AtmOsApplication.mac, false));


        rlSettingMainCode = findViewById(R.id.szzjm_rl);
        rlSettingMainCodeTwo = findViewById(R.id.szzjm2_rl);
        rlSettingSpaceAndTime = findViewById(R.id.setting_time_space_rl);
        rlGetMainCode = findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlGetSoftVersion = findViewById(R.id.activity_debug_v2_get_soft_edi_rl);
        rlGetLightData = findViewById(R.id.activity_debug_v2_get_light_data_rl);
        //构建对话框基础样式
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line, null);
        // The dialog's buttons, title, labels and fields are looked up in the inflated view, not
        // in the activity layout, because they are not part of the activity's content view.
        btCancel = dialogView.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = dialogView.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = dialogView.findViewById(R.id.double_input_dialog_head);
        txLine1 = dialogView.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = dialogView.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = dialogView.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = dialogView.findViewById(R.id.double_input_dialog_two_et);
        //创建dialog
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(DebugV3Activity.this, R.style.mdialog);
        mBuilder.setView(dialogView);
        // Created once and reused by showDia for all three modes, so texts set for one mode stay
        // until showDia replaces them.
        inputDialog = mBuilder.create();
        //设置olick事件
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
        rlCzsb.setOnClickListener(this);
        rlSzfscs.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // Registered only after all views are bound, since the receiver writes into tvMainCode,
        // tvSoftVersion and sendCountTv.
        initBroadcast();
    }

    void initBroadcast() {
        // LocalBroadcastManager delivers only broadcasts sent within this app, on the main thread,
        // so onReceive can update views directly.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Static because it uses no instance state; onReceive acts only on the data action, and the
     * second action registered here is ignored.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }


    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // Every reply handled below needs at least a command byte, a sub-command byte and
                // one data byte, so shorter arrays are skipped.
                if (txValue.length < 3) return;
                // The non-short-circuit & evaluates all three tests, but index 3 is read only
                // inside the body after length >= 4 holds. Masking with 0xFF reads each byte as
                // unsigned: 0x44, 0x05, 0x0A, 0xC8 shows "10,200" instead of "10,-56".
                if (txValue[0] == 0x44 & txValue[1] == 5 & txValue.length >= 4) {//查询主机号
                    tvMainCode.setText((txValue[2] & 0xFF) + "," + (txValue[3] & 0xFF));
                } else if (txValue[0] == 0x44 & txValue[1] == 1) {
                    // Each byte from index 2 on becomes one char with the same code, so 0x31,
                    // 0x2E, 0x30 shows "1.0".
                    StringBuffer buf = new StringBuffer("");
                    for (int i = 2; i < txValue.length; i++) {
                        buf.append((char) (txValue[i] & 0xFF));
                    }
                    tvSoftVersion.setText(buf);
                } else if (txValue[0] == 0x43 & txValue[1] == 0x23) {
                    // Shows the third byte unsigned, so 0x96 displays "150" instead of "-106".
                    sendCountTv.setText((txValue[2] & 0xFF) + "");
                }
            }
        }
    };


    @Override
    public void onClick(View view) {
        // Dispatches by view id. The text labels, the rows, the back button and the shared
        // dialog's OK and Cancel buttons all arrive here.
        switch (view.getId()) {
            case R.id.activity_debug_v2_logkg_tv:
                logOpenOrClose();
                break;
            case R.id.activity_debug_v2_jhyjms_tv:
                // Sends the command only; no label or stored state changes.
                if (sendEquDataV3Util.sendEquNum12()) {
                    Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.activity_debug_v2_jdqsn_tv:
                jdqsnFun();
                break;
            case R.id.activity_debug_v2_ajbgxs_tv:
                keyBackLightShow();
                break;
            case R.id.activity_debug_v2_get_host_num_rl:
                getMainCode();
                break;
            case R.id.activity_debug_v2_get_soft_edi_rl:
                getSoftVersion();
                break;
            case R.id.szzjm_rl:
                showDia(0);
                break;
            case R.id.szzjm2_rl:
                showDia(1);
                break;
            case R.id.setting_time_space_rl:
                showDia(2);
                break;
            case R.id.double_input_dialog_cancel_bt:
                dimDialog();
                break;
            case R.id.double_input_dialog_ok_bt:
                dialogSubmit();
                break;
            //重置设备
            case R.id.czsb_rl:
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle(resources.getString(R.string.reset_equipment))
                        .setMessage(resources.getString(R.string.qdsc))
                        .addAction(resources.getString(R.string.quxiao), (dialog, index) -> {
                            dialog.dismiss();
                        })
                        .addAction(0, resources.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                            // The send's return value is ignored, so the cached fast models for
                            // this mac are deleted whether or not the command went out.
                            sendEquDataV3Util.writeLuxValueV2_Num11();
                            cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                            dialog.dismiss();

                        })
                        .create(mCurrentDialogStyle).show();
                break;
            case R.id.btnBack:
                // Finishing leads to onDestroy, which unregisters the receiver.
                finish();
                break;
            case R.id.szfscs_rl:
                showEditTextDialog();
                break;
            default:
                break;
        }
    }

    //日志开关
    void logOpenOrClose() {
        // The label shows the action to take. When it shows the open string, 9 is sent and the
        // label becomes the gb string; otherwise 10 is sent and it becomes the open string again.
        // The label changes only when the send returns true.
        if (tvLogOpenOrClose.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV3Util.sendEquNum44_09(9)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV3Util.sendEquNum44_09(10)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvLogOpenOrClose.setText(resources.getString(R.string.open));
            }
        }
    }

    //节电倾斜脑
    void jdqsnFun() {
        // Here the open label sends 0 and the other label sends 1, while the sbJdqsn switch sends
        // 1 when checked.
        if (tvjdqsn.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV3Util.sendEquNum43_15((byte) 0)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.gb));
            }
        } else {
            if (sendEquDataV3Util.sendEquNum43_15((byte) 1)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvjdqsn.setText(resources.getString(R.string.open));
            }
        }
    }

    //按键背光显示
    void keyBackLightShow() {
        // Same label-driven toggle as jdqsnFun, through sendEquNum43_16: the open label sends 0
        // and the other label sends 1.
        if (tvKeyBackLight.getText().equals(resources.getString(R.string.open))) {
            if (sendEquDataV3Util.sendEquNum43_16((byte) 0)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.gb));

            }
        } else {
            if (sendEquDataV3Util.sendEquNum43_16((byte) 1)) {
                Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                tvKeyBackLight.setText(resources.getString(R.string.open));
            }
        }
    }

    //获取主组码
    void getMainCode() {
        // Only sends the request; tvMainCode is filled later by the receiver's 0x44, 0x05 branch.
        if (sendEquDataV3Util.sendEquNum44_05()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    //获取软件版本号
    void getSoftVersion() {
        // Only sends the request; tvSoftVersion is filled later by the receiver's 0x44, 0x01
        // branch.
        if (sendEquDataV3Util.sendEquNum44_01()) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Texts are rewritten only when the requested mode differs from lastIndex, so repeating a mode
     * reshows the dialog with whatever it last held. Because lastIndex starts at 0, the first
     * request for mode 0 keeps the texts from the layout.
     */
    void showDia(int index) {
        if (index == lastIndex) {//如果点的和之前是同一个
            inputDialog.show();//直接显示
        } else {//不同
            if (index == 0) {
                tvHead.setText(resources.getString(R.string.szzjm));
                txLine1.setText(resources.getString(R.string.zjm1));
                // In modes 0 and 1, both input labels use the zjm1 string.
                tvLine2.setText(resources.getString(R.string.zjm1));
                lastIndex = 0;
            } else if (index == 1) {
                tvHead.setText(resources.getString(R.string.szzjm2));
                txLine1.setText(resources.getString(R.string.zjm1));
                tvLine2.setText(resources.getString(R.string.zjm1));
                lastIndex = 1;
            } else if (index == 2) {
                tvHead.setText(resources.getString(R.string.szsjhjg));
                txLine1.setText(resources.getString(R.string.sj));
                tvLine2.setText(resources.getString(R.string.jg));
                lastIndex = 2;
            }
            inputDialog.show();
        }
    }

    /**
     * Clearing both fields before dismissing makes the next showDia start empty; this runs on
     * Cancel and after a successful send.
     */
    void dimDialog() {
        etLine1.setText("");
        etLine2.setText("");
        inputDialog.dismiss();
    }

    void dialogSubmit() {
        // Empty input in either field only shows a toast and leaves the dialog open.
        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
        } else {
            boolean sendResult = false;
            // Text that is not a number of at most nine digits reads as -1, out of range.
            int etLine1Value = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
            int etLine2Value=etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;
            // Modes 0 and 1 differ only in the first byte passed to sendEquNum43_13, 13 or 19.
            switch (lastIndex){
                //设置组码1
                case 0:
                    // The range 0 to 255 fits one unsigned byte, and the cast keeps the bit
                    // pattern, so 200 is passed as (byte) -56, which is 0xC8. A rejected value
                    // leaves sendResult false, so the dialog stays open.
                    if (etLine1Value < 0 || etLine1Value > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                    }else if(etLine2Value<0||etLine2Value>255){
                        showMessageToast(resources.getString(R.string.zjmfw));
                    } else {
                        sendResult = sendEquDataV3Util.sendEquNum43_13((byte) 13, (byte) etLine1Value,(byte) etLine2Value);
                    }
                    break;
                //设置组码2
                case 1:
                    if (etLine1Value < 0 || etLine1Value > 255) {
                        showMessageToast(resources.getString(R.string.zjmfw));
                    }else if(etLine2Value<0||etLine2Value>255){
                        showMessageToast(resources.getString(R.string.zjmfw));
                    } else {
                        sendResult = sendEquDataV3Util.sendEquNum43_13((byte) 19, (byte) etLine1Value,(byte) etLine2Value);
                    }
                    break;
                //设置时间间隔
                case 2:
                    //时间超出1~20的范围
                    if (etLine1Value < 1 || etLine1Value > 20) {
                        showMessageToast(resources.getString(R.string.sjsrfw));
                        // Returning skips the success toast and keeps the dialog open with its
                        // input.
                        return;
                    }
                    //间隔超出1~10的范围
                    if (etLine2Value < 1 || etLine2Value > 10) {
                        showMessageToast(resources.getString(R.string.jgsrfw));
                        return;
                    }
                    // Both values are small positive numbers here, so the casts keep them
                    // unchanged: inputs 5 and 3 are passed as bytes 5 and 3.
                    sendResult = sendEquDataV3Util.sendEquNum43_20((byte) etLine1Value, (byte) etLine2Value);
                    break;
                default:
                    sendResult = true;
                    break;
            }
            // When the send returns false, nothing is shown and the dialog keeps its input.
            if (sendResult) {
                showMessageToast(resources.getString(R.string.fsxxcg));
                dimDialog();
            }
        }
    }

    void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set once and never cleared, so after the first resume every switch change sends its
        // command.
        isCreate =true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try keeps an exception from unregistering inside onDestroy; it is only printed.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showEditTextDialog() {
        // The OK action uses this builder to read the edit text's content at the moment it is
        // clicked.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("修改发送次数")
                .setPlaceholder("最大设置150")
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Only digits pass (the keypad also offers + * # and -), and the limit is
                    // checked before the byte cast. Values 0 to 150 keep their bit pattern, so 150
                    // is sent as (byte) -106, which is 0x96.
                    if (text != null && text.toString().matches("\\d{1,9}") && Integer.parseInt(text.toString()) <= 150) {
                        // The dialog closes only when the send returns true; otherwise it stays
                        // open with the text.
                        if (sendEquDataV3Util.sendEquNum43_23((byte) Integer.parseInt(text.toString()))) {
                            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    } else {
                        // Empty text, text that is not all digits, or a value over 150 shows this
                        // toast and keeps the dialog open.
                        Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
                    }
                })
                .create(mCurrentDialogStyle);
        builder.show();
    }

}
