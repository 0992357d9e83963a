/*
 * Debug screen that sends requests through WriteLuxValueUtil and shows the replies. Row taps send
 * a request at once or open a dialog, and the dialog's checked input goes out as byte values. A
 * local broadcast receiver turns incoming byte packets into text and switch state. onCreate binds
 * the views, builds the first dialog, registers the receiver and then sends one status request.
 * The switch state is kept in SharedPreferences per AtmOsApplication.mac, and is only sent and
 * stored after onResume has set isCreate.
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
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.util.WriteLuxValueUtil;

/**
 * 调试模式
 */
public class DebugV1Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened in initView on the file atm_config. It holds the switch state under "debug_rtc"
     * followed by AtmOsApplication.mac, so each value of mac keeps its own setting.
     */
    SharedPreferences sp;

    //返回键
    Button btBack;
    //主机码设置跳转控件
    RelativeLayout rlSettingMainCode;
    //输入框对话框
    AlertDialog inputDialog;
    /**
     * Stays null until the first showZdy call. That call also binds etLineZdy1 to etLineZdy4 and
     * the two buttons of this dialog.
     */
    AlertDialog zdyDialog;
    //输入框组件
    TextView txLine1;
    TextView tvLine2;
    EditText etLine1;
    EditText etLine2;
    EditText etLineZdy1;
    EditText etLineZdy2;
    EditText etLineZdy3;
    EditText etLineZdy4;

    Button btCancelZdy;
    Button btOkZdy;

    Button btCancel;
    Button btOk;
    TextView sendCountTv;
    TextView tvHead;
    RelativeLayout rlZdyajld;
    RelativeLayout rlSzfscs;
    //主机码
    TextView tvMainCode;
    //软件版本
    TextView tvSoftVersion;
    //光照蓝牙数据
    TextView tvLightData;
    //判断弹窗上次打开类型，0-主机码
    int lastIndex = 0;
    /**
     * False until the first onResume, and nothing sets it back. The switch listener ignores every
     * change while it is false.
     */
    boolean isCreate = false;



    /**
     * Every request of this screen goes through it. Its send methods return a boolean, and the
     * callers treat true as success: that shows the success toast and lets a dialog close.
     */
    WriteLuxValueUtil writeLuxValueUtil;
    Resources resources;

    RelativeLayout rlGetMainCode;

    SwitchButton sbRTC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_v1);
        writeLuxValueUtil = new WriteLuxValueUtil(this);
        resources = this.getResources();
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Sent after initView, so the receiver is already registered when the reply comes in. That
        // reply starts 0x44 0x5F and fills both the switch and the send count.
        writeLuxValueUtil.sendEquNum44_5F();
    }

    //初始化控件
    void initView() {
        sp = getSharedPreferences("atm_config", MODE_PRIVATE);
        btBack = findViewById(R.id.btnBack);
        tvMainCode = findViewById(R.id.activity_debug_v2_maincode_tv);
        tvSoftVersion = findViewById(R.id.activity_debug_v2_softversion_tv);
        tvLightData = findViewById(R.id.activity_debug_v2_lightdata_tv);
        sendCountTv = findViewById(R.id.send_count_tv);
        rlSettingMainCode = findViewById(R.id.szzjm_rl);
        rlGetMainCode = findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlZdyajld = findViewById(R.id.zdyajld);
        rlSzfscs = findViewById(R.id.szfscs_rl);
        // Inflated without a parent as the view of inputDialog. The seven views looked up below
        // come from this layout, not from the activity's own layout.
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line, null);
        btCancel = layout.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = layout.findViewById(R.id.double_input_dialog_ok_bt);
        tvHead = layout.findViewById(R.id.double_input_dialog_head);
        txLine1 = layout.findViewById(R.id.double_input_dialog_one_tv);
        tvLine2 = layout.findViewById(R.id.double_input_dialog_two_tv);
        etLine1 = layout.findViewById(R.id.double_input_dialog_one_et);
        etLine2 = layout.findViewById(R.id.double_input_dialog_two_et);
        //初始化输入框
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog)
                .setView(layout)
                .create();
        sbRTC = findViewById(R.id.switch_button_rtc);
        sbRTC.setOnCheckedChangeListener((view, isChecked) -> {
            // Any callback before onResume sends nothing and stores nothing. This covers one that
            // the restoring setChecked below may trigger.
            if (!isCreate) return;
            if (writeLuxValueUtil.sendEquNum43_13(isChecked ? (byte) 1 : (byte) 0)) {
                showMessageToast(resources.getString(R.string.fsxxcg));
            }
            // The new state is stored with a synchronous commit, whether or not the send
            // succeeded.
            sp.edit().putBoolean("debug_rtc" + AtmOsApplication.mac, isChecked).commit();
        });
        // Restores the stored state. It defaults to off when no value exists for this mac.
        sbRTC.setChecked(sp.getBoolean("debug_rtc" + AtmOsApplication.mac, false));


        rlSettingMainCode.setOnClickListener(this);
        rlGetMainCode.setOnClickListener(this);
        rlZdyajld.setOnClickListener(this);
        rlSzfscs.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        initBroadcast();
    }

    //初始化广播
    void initBroadcast() {
        // Registered with the local manager, so only in-process broadcasts of the two actions
        // below reach it. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver,
                makeGattUpdateIntentFilter());
    }

    //广播过滤
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        //发送数据成功
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    //广播接收
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            //捕获到来自服务的广播
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // Every packet needs at least three bytes. Branches that read only up to index 2
                // therefore need no length check of their own.
                if (txValue.length < 3) {
                    return;
                }
                // The first two bytes pick the branch, and only the first match runs. For example,
                // 0x44 0x05 0x01 0xC8 shows "1,200", because & 0xff reads each byte as 0 to 255.
                if ((txValue[0] == 0x44) && (txValue[1] == 0x05) && txValue.length >= 4) {
                    tvMainCode.setText((txValue[2] & 0xff) + "," + (txValue[3] & 0xff));
                } else if ((txValue[0] == 0x44) && (txValue[1] == 0x19)) {
                    // Only 1 and 0 change the switch; any other value leaves it as it is.
                    if (txValue[2] == 1) {
                        sbRTC.setChecked(true);
                    } else if (txValue[2] == 0) {
                        sbRTC.setChecked(false);
                    }
                } else if ((txValue[0] == 0x44) && (txValue[1] == 0x14)) {
                    if (txValue.length >= 6) {
                        // Writes each of the four values as an unsigned decimal into the fields of
                        // the second dialog.
                        etLineZdy1.setText((txValue[2] & 0xff) + "");
                        etLineZdy2.setText((txValue[3] & 0xff) + "");
                        etLineZdy3.setText((txValue[4] & 0xff) + "");
                        etLineZdy4.setText((txValue[5] & 0xff) + "");
                    } else {
                        showMessageToast("获取按键数据错误，长度不符合，请排查硬件，或者再次获取。");
                    }
                } else if ((txValue[0] == 0x43) && (txValue[1] == 0x23)) {
                    sendCountTv.setText((txValue[2] & 0xff) + "");
                } else if ((txValue[0] == 0x44) && (txValue[1] == 0x5F) && txValue.length >= 4) {
                    if (txValue[2] == 1) {
                        sbRTC.setChecked(true);
                    } else if (txValue[2] == 0) {
                        sbRTC.setChecked(false);
                    }
                    sendCountTv.setText((txValue[3] & 0xff) + "");
                }
            }
            //发送数据成功
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {
            }
        }
    };

    //监听点击事件
    @Override
    public void onClick(View view) {
        // Buttons of both dialogs also arrive here, because initView and showZdy register this
        // activity as their click listener.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.activity_debug_v2_get_host_num_rl:
                getMainCode();
                break;
            case R.id.szzjm_rl:
                //主机码
                showDia(0);
                break;
            case R.id.double_input_dialog_cancel_zdy_bt:
                zdyDialog.dismiss();
                break;
            case R.id.double_input_dialog_cancel_bt:
                //关闭弹窗
                dimDialog();
                break;
            case R.id.zdyajld:
                //自定义按键灵敏度
                showZdy();
                break;
            case R.id.double_input_dialog_ok_zdy_bt:
                submitZdy();
                break;
            case R.id.double_input_dialog_ok_bt:
                //提交
                dialogSubmit();
                break;
            case R.id.szfscs_rl:
                //设置发送次数
                showEditTextDialog();
                break;
        }
    }

    //获取主机码
    void getMainCode() {
        // The toast shows only on a successful send. The 0x44 0x05 reply is written to tvMainCode
        // by the receiver.
        if (writeLuxValueUtil.sendEquNum44_05())
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
    }

    //显示主机码设置弹窗
    void showDia(int index) {
        // Labels are rewritten only when the requested type differs from lastIndex. With lastIndex
        // starting at 0 and only 0 passed in, the dialog opens with the labels from its layout.
        if (index == lastIndex) {
            inputDialog.show();
            return;
        }
        //0-主机码
        if (index == 0) {
            tvHead.setText(resources.getString(R.string.szzjm));
            txLine1.setText(resources.getString(R.string.zjm1));
            tvLine2.setText(resources.getString(R.string.zjm1));
            lastIndex = 0;
        }
        inputDialog.show();
    }

    //关闭对话框
    void dimDialog() {
        // Clearing the fields here makes every reopening start empty, both after cancel and after
        // a successful send.
        etLine1.setText("");
        etLine2.setText("");
        inputDialog.dismiss();
    }

    //显示自定义弹窗
    void showZdy() {
        // Built once and then reused. Field contents persist between openings until the receiver
        // or the user changes them.
        if (zdyDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.activity_debug_v2_line_4, null);
            btCancelZdy = layout.findViewById(R.id.double_input_dialog_cancel_zdy_bt);
            btOkZdy = layout.findViewById(R.id.double_input_dialog_ok_zdy_bt);
            etLineZdy1 = layout.findViewById(R.id.double_input_dialog_one_et);
            etLineZdy2 = layout.findViewById(R.id.double_input_dialog_two_et);
            etLineZdy3 = layout.findViewById(R.id.double_input_dialog_c_et);
            etLineZdy4 = layout.findViewById(R.id.double_input_dialog_d_et);
            //初始化输入框
            zdyDialog = new AlertDialog.Builder(this, R.style.mdialog)
                    .setView(layout)
                    .create();
            btOkZdy.setOnClickListener(this);
            btCancelZdy.setOnClickListener(this);
        }
        // Each opening requests the current four values. The 0x44 0x14 reply then fills the fields
        // while the dialog is showing.
        if (writeLuxValueUtil.sendEquNum44_14())
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        zdyDialog.show();
    }

    //弹窗提交
    void dialogSubmit() {
        // Empty fields are rejected before any parsing.
        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
            return;
        }
        //值
        // Text that is not a number of at most nine digits reads as -1, out of range.
        int one = etLine1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine1.getText().toString()) : -1;
        int two = etLine2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLine2.getText().toString()) : -1;
        boolean isOk = true;
        //主机码
        if (lastIndex == 0) {
            if (one < 0 || one > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            if (two < 0 || two > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            // Example: fields 12 and 200 pass the 0 to 255 check. They are sent as bytes 12 and
            // -56, and -56 has the same bits, 0xC8, as 200.
            isOk = writeLuxValueUtil.sendEquNum43_13((byte) 0x0D, (byte) one, (byte) two);
        }
        // After a failed send the dialog stays open and keeps its input.
        if (isOk) {
            showMessageToast(resources.getString(R.string.fsxxcg));
            dimDialog();
        }
    }

    //弹窗提交
    void submitZdy() {
        if (etLineZdy1.getText().toString().equals("")
                || etLineZdy2.getText().toString().equals("")
                || etLineZdy3.getText().toString().equals("")
                || etLineZdy4.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
            return;
        }
        //值
        // Text that is not a number of at most nine digits reads as -1, out of range.
        int one = etLineZdy1.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLineZdy1.getText().toString()) : -1;
        int two = etLineZdy2.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLineZdy2.getText().toString()) : -1;
        int three = etLineZdy3.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLineZdy3.getText().toString()) : -1;
        int four = etLineZdy4.getText().toString().matches("\\d{1,9}") ? Integer.parseInt(etLineZdy4.getText().toString()) : -1;

        // Each value must be 0 to 100. That range fits a signed byte, so the casts below keep
        // every value unchanged. A failure shows the same R.string.zjmfw message as the first
        // dialog.
        if (one < 0 || one > 100) {
            showMessageToast(resources.getString(R.string.zjmfw));
            return;
        }
        if (two < 0 || two > 100) {
            showMessageToast(resources.getString(R.string.zjmfw));
            return;
        }
        if (three < 0 || three > 100) {
            showMessageToast(resources.getString(R.string.zjmfw));
            return;
        }
        if (four < 0 || four > 100) {
            showMessageToast(resources.getString(R.string.zjmfw));
            return;
        }
        // The dialog closes only when the send reports success.
        boolean isOk = writeLuxValueUtil.sendEquNum43_14((byte) one, (byte) two, (byte) three, (byte) four);
        if (isOk) {
            showMessageToast(resources.getString(R.string.fsxxcg));
            zdyDialog.dismiss();
        }
    }

    //提示信息
    void showMessageToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Style passed to create for the send-count dialog.
     */
    int mCurrentDialogStyle = R.style.QMUI_Dialog;

    //编辑框弹窗
    private void showEditTextDialog() {
        // A new dialog is built on each call. The builder is captured so the confirm action can
        // read its edit text.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("修改发送次数")
                .setPlaceholder("最大设置150")
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Only digits pass (the keypad also offers + * # and -), and the 150 limit
                    // keeps the value within one unsigned byte for the cast below.
                    // The dialog stays open unless the send reports success.
                    if (text != null && text.toString().matches("\\d{1,9}") && Integer.parseInt(text.toString()) <= 150) {
                        // Example: 150 casts to the byte -106, bit pattern 0x96. The receiver
                        // reads such a count back as 150 with & 0xff.
                        if (writeLuxValueUtil.sendEquNum43_23((byte) Integer.parseInt(text.toString()))) {
                            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                        return;
                    }
                    // Reached on empty input, on any character other than digits, or on a value
                    // above 150. The dialog stays open.
                    Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
                })
                .create(mCurrentDialogStyle);
        builder.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // From here on, switch changes are sent and stored. The flag is set again on every resume.
        isCreate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is swallowed, so destruction goes on.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
    }
}
