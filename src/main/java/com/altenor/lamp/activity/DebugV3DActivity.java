/*
 * A debug screen that sends test commands to a connected device through SendEquDataV3DUtil and
 * shows what the device sends back. A switch sends command 43_22 with 1 or 0 and keeps its state
 * in the atm_config preferences, keyed per AtmOsApplication.mac. Two rows request the main code
 * (44_05) and the software version (44_01), and a four-field dialog sends a new main code with
 * 43_04. Replies arrive as local broadcasts, and the receiver parses their byte payload into the
 * matching TextView. Switch changes are sent only after onResume sets isCreate.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.util.SendEquDataV3DUtil;

/**
 * 仪器的Debug测试界面
 */
public class DebugV3DActivity extends AppCompatActivity implements View.OnClickListener {

    Button btBack;
    TextView tvKeyBackLight;
    TextView tvMainCode;
    TextView tvSoftVersion;

    SwitchButton sbAjbg;

    RelativeLayout rlSettingMainCode;
    RelativeLayout rlGetSoftVersion;
    RelativeLayout rlGetMainCode;

    /**
     * Built once in initView and reused, so show and dismiss only toggle it and the typed values
     * stay in the four fields between openings.
     */
    AlertDialog inputDialog;
    Button btCancel;
    Button btOk;
    EditText etLine1;
    EditText etLine2;
    EditText etLine3;
    EditText etLine4;

    /**
     * Created in onCreate before initView runs, because the switch listener and every click
     * handler send through it.
     */
    SendEquDataV3DUtil sendEquDataV3DUtil;

    SharedPreferences sp;

    boolean isCreate = false;      //界面显示后才响应开关变化
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_v3d);
        resources = getResources();
        // Must come before initView, since restoring the switch there can reach the listener that
        // uses this helper.
        sendEquDataV3DUtil = new SendEquDataV3DUtil(this);
        initView();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    void initView() {
        sp = getSharedPreferences("atm_config", Context.MODE_PRIVATE);

        btBack = this.findViewById(R.id.btnBack);
        tvKeyBackLight = this.findViewById(R.id.activity_debug_v2_ajbgxs_tv);
        tvMainCode = this.findViewById(R.id.activity_debug_v2_maincode_tv);
        tvSoftVersion = this.findViewById(R.id.activity_debug_v2_softversion_tv);

        sbAjbg = this.findViewById(R.id.switch_button_ajbg);
        // If isCreate is false the change only moves the switch, and nothing is sent or saved.
        sbAjbg.setOnCheckedChangeListener((view, isChecked) -> {
            if (isCreate) {
                if (sendEquDataV3DUtil.sendEquNum43_22(isChecked ? (byte) 0x01 : (byte) 0x00)) {
                    Toast.makeText(DebugV3DActivity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                }
                // The state is saved even when the send returns false, so the stored value follows
                // the switch rather than the device.
                sp.edit().putBoolean("debug_ajbg" + AtmOsApplication.mac, isChecked).commit();
            }
        });
        // isCreate is still false here, so restoring the saved state from the previous session
        // sends no command to the device.
        sbAjbg.setChecked(sp.getBoolean("debug_ajbg" + AtmOsApplication.mac, false));

        rlSettingMainCode = this.findViewById(R.id.szzjm_rl);
        rlGetMainCode = this.findViewById(R.id.activity_debug_v2_get_host_num_rl);
        rlGetSoftVersion = this.findViewById(R.id.activity_debug_v2_get_soft_edi_rl);

        View inputDialogView = LayoutInflater.from(DebugV3DActivity.this).inflate(R.layout.activity_debug_v3d_line, null);
        btCancel = inputDialogView.findViewById(R.id.double_input_dialog_cancel_bt);
        btOk = inputDialogView.findViewById(R.id.double_input_dialog_ok_bt);
        etLine1 = inputDialogView.findViewById(R.id.double_input_dialog_1_et);
        etLine2 = inputDialogView.findViewById(R.id.double_input_dialog_2_et);
        etLine3 = inputDialogView.findViewById(R.id.double_input_dialog_3_et);
        etLine4 = inputDialogView.findViewById(R.id.double_input_dialog_4_et);
        // Uses the mdialog style. Its OK and Cancel buttons share this activity's onClick, which
        // tells them apart by view id.
        inputDialog = new AlertDialog.Builder(DebugV3DActivity.this, R.style.mdialog).setView(inputDialogView).create();


        tvKeyBackLight.setOnClickListener(this);
        rlSettingMainCode.setOnClickListener(this);
        rlGetSoftVersion.setOnClickListener(this);
        rlGetMainCode.setOnClickListener(this);

        btBack.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        initBroadcast();
    }

    void initBroadcast() {
        // LocalBroadcastManager delivers only broadcasts sent within this process. The receiver
        // stays registered until onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");   //设备发送数据成功
        return intentFilter;
    }

    /**
     * 透传接收
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A payload starts with a 0x44 header byte and then a sub-code byte. The rest depends
            // on the sub-code.
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {//处理发来的数据
                byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // A payload shorter than three bytes is ignored. A version reply must therefore
                // carry at least one character.
                if (txValue.length >= 3) {
                    // The main-code reply needs six bytes to read indices 2 to 5. For example,
                    // 0x44,0x05,0x0A,0x00,0x01,0xFF is shown as "10,0,1,255".
                    if (txValue.length >= 6 && (txValue[0] & 0xFF) == 0x44 && (txValue[1] & 0xFF) == 0x05) {  //显示主板号
                        tvMainCode.setText((txValue[2] & 0xFF) + "," + (txValue[3] & 0xFF) + "," + (txValue[4] & 0xFF) + "," + (txValue[5] & 0xFF));
                    } else if ((txValue[0] & 0xFF) == 0x44 && (txValue[1] & 0xFF) == 0x01) {
                        StringBuffer sbVersion = new StringBuffer("");
                        // Each byte from index 2 on becomes one character, masked to 0-255. For
                        // example, 0x44,0x01,0x56,0x31 displays "V1".
                        for (int i = 2; i < txValue.length; i++) {
                            sbVersion.append((char) (txValue[i] & 0xff));
                        }
                        tvSoftVersion.setText(sbVersion);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the back button, the three rows and both dialog buttons.
        // Any other id does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.activity_debug_v2_get_host_num_rl:
                getMainCode();
                break;
            case R.id.activity_debug_v2_get_soft_edi_rl:
                getSoftVersion();
                break;
            case R.id.szzjm_rl:
                showDia();
                break;
            case R.id.double_input_dialog_ok_bt:
                dialogSubmit();
                break;
            case R.id.double_input_dialog_cancel_bt:
                dimDialog();
                break;
        }
    }

    void getMainCode() {
        // The toast appears only when the helper returns true. A false return gives the user no
        // feedback.
        if (sendEquDataV3DUtil.sendEquNum44_05()) {
            Toast.makeText(DebugV3DActivity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    void getSoftVersion() {
        if (sendEquDataV3DUtil.sendEquNum44_01()) {
            Toast.makeText(DebugV3DActivity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    void showDia() {
        inputDialog.show();
    }

    void dimDialog() {
        inputDialog.dismiss();
    }

    void dialogSubmit() {
        // Checks all four fields for empty text before any parse, so an empty field shows a
        // message instead of reaching Integer.parseInt.
        if (etLine1.getText().toString().equals("") || etLine2.getText().toString().equals("") || etLine3.getText().toString().equals("") || etLine4.getText().toString().equals("")) {
            showMessageToast(resources.getString(R.string.bkysrkz));
        } else {
            int b1 = Integer.parseInt(etLine1.getText().toString());
            int b2 = Integer.parseInt(etLine2.getText().toString());
            int b3 = Integer.parseInt(etLine3.getText().toString());
            int b4 = Integer.parseInt(etLine4.getText().toString());
            // Each part of the main code must fit in an unsigned byte. For example, 256 or -1
            // stops here with a message, and nothing is sent.
            if (b1 < 0 || b1 > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            if (b2 < 0 || b2 > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            if (b3 < 0 || b3 > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            if (b4 < 0 || b4 > 255) {
                showMessageToast(resources.getString(R.string.zjmfw));
                return;
            }
            // Each value in 0-255 is cast to a signed byte with the same bit pattern. For example,
            // 200 becomes -56, which is 0xC8 on the wire.
            if (sendEquDataV3DUtil.sendEquNum43_04((byte) b1, (byte) b2, (byte) b3, (byte) b4)) {
                showMessageToast(resources.getString(R.string.fsxxcg));
                // The dialog closes only after a successful send. On a false return it stays open
                // with the input intact.
                dimDialog();
            }
        }
    }

    void showMessageToast(String str) {
        Toast.makeText(DebugV3DActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than in onCreate so that restoring the switch during creation has
        // already passed. From now on, user toggles are sent.
        isCreate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so the activity still finishes being
        // destroyed.
        try {
            LocalBroadcastManager.getInstance(DebugV3DActivity.this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignored) {
        }
    }
}
