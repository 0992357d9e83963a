/*
 * Lets the user set up and trigger lighting scenes on the connected device. The eight scene cards
 * work two ways. A tap sends a scene-select command and marks that card's name in red. A long
 * press picks the card's scene id and opens a popup with two items: one opens the per-line
 * brightness/temperature dialog, the other toggles the card's fast mode. Line settings are stored
 * in CacheTaskDb and mirrored in sceneList. The dialog's OK button sends every saved line of the
 * current scene to the device. Fast-mode changes are confirmed by a local broadcast from the
 * device link, which flips the stored switch state in fastList and the database and refreshes the
 * popup label.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.FastModel;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.util.SendEquDataV4Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles clicks for the back button, the cards and every dialog button itself, and long clicks
 * for the cards. The fields below are shared state that these handlers read and change.
 */
public class SceneSettingV4Activity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private AtmOsApplication atmApp;
    TextView tvGroupNameA, tvGroupNameB, tvGroupNameC, tvGroupNameD, tvGroupNameE, tvGroupNameF, tvGroupNameG, tvGroupNameH;

    Button btBack, btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLineAll;

    Button btSetting, btOk, btNo;

    EditText etLight, etTemp;

    AlertDialog inputDialog;

    CardView cvGroupA, cvGroupB, cvGroupC, cvGroupD, cvGroupE, cvGroupF, cvGroupG, cvGroupH;

    /**
     * Scene id that line settings are saved and sent under. It starts at 7, the same value a long
     * press on card A sets, so the dialog has a scene before any card is long-pressed.
     */
    int lastIndex = 7;
    /**
     * Selected line in the input dialog: 0 to 8 for the nine line buttons, or 254 for the All
     * button. Used together with lastIndex as the key for scene settings.
     */
    int lastGroup = 0;

    //数据库缓存
    CacheTaskDb cacheDb;
    SharedPreferences sp;

    QMUIPopup mOpPopup;

    TextView fastModel;

    /**
     * Rebuilt on each sendData call and handed to the sending thread as the command list.
     */
    List<SceneModel> taskList = new LinkedList<>();
    /**
     * In-memory copy of all saved scene settings. setListItem keeps it in step with the database
     * so lookups need no query.
     */
    List<SceneSettingModel> sceneList;

    /**
     * Fast-mode rows stored for the current AtmOsApplication.mac, looked up by card index through
     * getGroupId.
     */
    List<FastModel> fastList;

    private Resources resources;

    SendEquDataV4Util sendEquDataV4Util;

    QMUITipDialog tipDialog;
    /**
     * 999 means no card has been activated by a tap yet. Otherwise it holds the index, 0 to 7, of
     * the card whose name is shown in red.
     */
    int clickIndex = 999;
    /**
     * Card index, 0 to 7, set by the last long press. It stays at 999 until a card is
     * long-pressed.
     */
    int fastModelIndex = 999;
    /**
     * Switch value stored for a card that has no fastList entry yet when the device confirms: the
     * state sendFastModel last sent.
     */
    int switchValue;

    /**
     * Picks how many line names initGroupNameItem loads: 10 slots when 1, 15 otherwise.
     */
    int version = 1;
    /**
     * Labels for the line buttons. With version 1, index 9 holds the label for the All button.
     */
    String[] groupNameIten;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters. initView must run before initData because initData needs cacheDb
        // and the line buttons that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting_v2);
        sendEquDataV4Util = new SendEquDataV4Util(this);
        resources = this.getResources();
        atmApp = (AtmOsApplication) getApplication();
        atmApp.addActivity(this);
        initView();
        initData();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


    }

    void initData() {
        // Shows the first line button (lastGroup 0) as selected when the screen opens.
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);

        sceneList = cacheDb.queryAllSceneSetting();
        // Only fast-mode rows for the current device mac are loaded.
        fastList=cacheDb.queryAllFastModel(AtmOsApplication.mac);
        initDataET();

    }


    void initDataET() {
        Optional<SceneSettingModel> optional = Stream.of(sceneList).filter(model -> model.getGroupId() == lastIndex && model.getNumid() == lastGroup).findFirst();
        if (optional.isPresent()) {
            etLight.setText(optional.get().getLight());
            etTemp.setText(optional.get().getTemperature());
        } else {
            etLight.setText("");
            etTemp.setText("");
        }
    }

    void initView() {
        // sp must be assigned before initGroupNameItem runs below, because that method reads the
        // saved line names from it.
        sp = getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(this);
        sceneList = new ArrayList<>();
        fastList = new ArrayList<>();

        tvGroupNameA = findViewById(R.id.group_a_name_tv);
        tvGroupNameB = findViewById(R.id.group_b_name_tv);
        tvGroupNameC = findViewById(R.id.group_c_name_tv);
        tvGroupNameD = findViewById(R.id.group_d_name_tv);
        tvGroupNameE = findViewById(R.id.group_e_name_tv);
        tvGroupNameF = findViewById(R.id.group_f_name_tv);
        tvGroupNameG = findViewById(R.id.group_g_name_tv);
        tvGroupNameH = findViewById(R.id.group_h_name_tv);

        // Loading tip shared by sendData and sendFastModel. For fast mode it stays visible until
        // the device reply is handled in the receiver.
        this.tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resources.getString(R.string.zhengzaijiazai)).create();

        cvGroupA = findViewById(R.id.group_a_cv);
        cvGroupB = findViewById(R.id.group_b_cv);
        cvGroupC = findViewById(R.id.group_c_cv);
        cvGroupD = findViewById(R.id.group_d_cv);
        cvGroupE = findViewById(R.id.group_e_cv);
        cvGroupF = findViewById(R.id.group_f_cv);
        cvGroupG = findViewById(R.id.group_g_cv);
        cvGroupH = findViewById(R.id.group_h_cv);

        btBack = findViewById(R.id.activity_update_alarm_btnBack);


        initGroupNameItem();

        // The line buttons, the inputs and the setting/OK/cancel buttons all live in this inflated
        // layout. That layout is the content of inputDialog.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_scene_setting_v2_line, null);
        btLine1 = view.findViewById(R.id.activity_scene_setting_v2_line_1_bt);
        btLine2 = view.findViewById(R.id.activity_scene_setting_v2_line_2_bt);
        btLine3 = view.findViewById(R.id.activity_scene_setting_v2_line_3_bt);
        btLine4 = view.findViewById(R.id.activity_scene_setting_v2_line_4_bt);
        btLine5 = view.findViewById(R.id.activity_scene_setting_v2_line_5_bt);
        btLine6 = view.findViewById(R.id.activity_scene_setting_v2_line_6_bt);
        btLine7 = view.findViewById(R.id.activity_scene_setting_v2_line_7_bt);
        btLine8 = view.findViewById(R.id.activity_scene_setting_v2_line_8_bt);
        btLine9 = view.findViewById(R.id.activity_scene_setting_v2_line_9_bt);
        btLineAll = view.findViewById(R.id.activity_scene_setting_v2_line_all_bt);
        btSetting = view.findViewById(R.id.activity_scene_setting_v2_line_setting_bt);
        btOk = view.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
        btNo = view.findViewById(R.id.activity_scene_setting_v2_line_no_bt);

        etLight = view.findViewById(R.id.activity_scene_setting_v2_line_light_et);
        etTemp = view.findViewById(R.id.activity_scene_setting_v2_line_temp_et);

        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
        // The dialog cannot be cancelled, so it only closes through the cancel button or a
        // successful send in sendData.
        inputDialog.setCancelable(false);

        btLine1.setText(groupNameIten[0]);
        btLine2.setText(groupNameIten[1]);
        btLine3.setText(groupNameIten[2]);
        btLine4.setText(groupNameIten[3]);
        btLine5.setText(groupNameIten[4]);
        btLine6.setText(groupNameIten[5]);
        btLine7.setText(groupNameIten[6]);
        btLine8.setText(groupNameIten[7]);
        btLine9.setText(groupNameIten[8]);
        // The All button label comes from slot 9, which with version 1 holds the name stored under
        // key 254.
        btLineAll.setText(groupNameIten[9]);


        btBack.setOnClickListener(this);
        btLine1.setOnClickListener(this);
        btLine2.setOnClickListener(this);
        btLine3.setOnClickListener(this);
        btLine4.setOnClickListener(this);
        btLine5.setOnClickListener(this);
        btLine6.setOnClickListener(this);
        btLine7.setOnClickListener(this);
        btLine8.setOnClickListener(this);
        btLine9.setOnClickListener(this);
        btLineAll.setOnClickListener(this);
        btSetting.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btNo.setOnClickListener(this);

        cvGroupA.setOnClickListener(this);
        cvGroupB.setOnClickListener(this);
        cvGroupC.setOnClickListener(this);
        cvGroupD.setOnClickListener(this);
        cvGroupE.setOnClickListener(this);
        cvGroupF.setOnClickListener(this);
        cvGroupG.setOnClickListener(this);
        cvGroupH.setOnClickListener(this);

        cvGroupA.setOnLongClickListener(this);
        cvGroupB.setOnLongClickListener(this);
        cvGroupC.setOnLongClickListener(this);
        cvGroupD.setOnLongClickListener(this);
        cvGroupE.setOnLongClickListener(this);
        cvGroupF.setOnLongClickListener(this);
        cvGroupG.setOnLongClickListener(this);
        cvGroupH.setOnLongClickListener(this);


        // The receiver stays registered until onDestroy.
        initBroadcast();
    }

    void initBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Handles data coming back from the device link. A reply is treated as a fast-mode
     * confirmation only when it has at least 3 bytes and starts with the two bytes checked below.
     * Any other data is ignored.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                if (txValue.length >= 3) {

                    if (txValue[0] == 0x43 && txValue[1] == 0x1C) {
                        // A confirmation ends the wait that sendFastModel started by showing the
                        // tip.
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }

                        FastModel fastModel;
                        // The switch is changed for the card that was long-pressed last
                        // (fastModelIndex), not for a card named in the reply.
                        Optional<FastModel> optional = Stream.of(fastList).filter(model -> model.getGroupId() == fastModelIndex).findFirst();
                        if (optional.isPresent()) {
                            fastModel = optional.get();
                            // If the card already has a row, the switch is flipped and the
                            // database row is updated. For example, a stored 0 becomes 1, so
                            // updateFastButtonUI then shows the ksk label. If there is no row yet,
                            // a new one is created from switchValue, the state sendFastModel sent.
                            fastList.remove(fastModel);
                            if (fastModel.getSwitchValue() == 0) {
                                fastModel.setSwitchValue(1);
                            } else {
                                fastModel.setSwitchValue(0);
                            }
                            cacheDb.updateFastModelById(fastModel);
                        } else {
                            fastModel=new FastModel();
                            fastModel.setSwitchValue(switchValue);
                            fastModel.setMac(AtmOsApplication.mac);
                            fastModel.setGroupId(fastModelIndex);
                            cacheDb.addFastModel(fastModel);
                        }
                        fastList.add(fastModel);
                        // reloaded so a row added above carries its id for later updates
                        fastList = cacheDb.queryAllFastModel(AtmOsApplication.mac);
                        updateFastButtonUI();
                        showMessage(resources.getString(R.string.gxcg));
                    }
                }
            } else if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {

            }
        }
    };

    /**
     * Receives both the device-data action and the send-result action that the receiver checks.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.activity_update_alarm_btnBack:
                finish();
                break;
            case R.id.group_a_cv:
                // A tap on a card activates its scene right away. Cards A to H map to indexes 0 to
                // 7.
                setModel(0);

                break;
            case R.id.group_b_cv:
                setModel(1);
                break;
            case R.id.group_c_cv:
                setModel(2);
                break;
            case R.id.group_d_cv:
                setModel(3);
                break;
            case R.id.group_e_cv:
                setModel(4);
                break;
            case R.id.group_f_cv:
                setModel(5);
                break;
            case R.id.group_g_cv:
                setModel(6);
                break;
            case R.id.group_h_cv:
                setModel(7);
                break;
            case R.id.activity_scene_setting_v2_line_1_bt:
                updateItemBack(0);
                break;
            case R.id.activity_scene_setting_v2_line_2_bt:
                updateItemBack(1);
                break;
            case R.id.activity_scene_setting_v2_line_3_bt:
                updateItemBack(2);
                break;
            case R.id.activity_scene_setting_v2_line_4_bt:
                updateItemBack(3);
                break;
            case R.id.activity_scene_setting_v2_line_5_bt:
                updateItemBack(4);
                break;
            case R.id.activity_scene_setting_v2_line_6_bt:
                updateItemBack(5);
                break;
            case R.id.activity_scene_setting_v2_line_7_bt:
                updateItemBack(6);
                break;
            case R.id.activity_scene_setting_v2_line_8_bt:
                updateItemBack(7);
                break;
            case R.id.activity_scene_setting_v2_line_9_bt:
                updateItemBack(8);
                break;
            case R.id.activity_scene_setting_v2_line_all_bt:
                // 254 is the line id used for All, the same value returnItemSelected and the name
                // key use.
                updateItemBack(254);
                break;
            case R.id.activity_scene_setting_v2_line_setting_bt:
                setListItem();
                break;
            case R.id.activity_scene_setting_v2_line_ok_bt:
                sendData();

                break;
            case R.id.activity_scene_setting_v2_line_no_bt:
                inputDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the selected style from the old line button to the new one, then reloads the inputs
     * for the new line. Tapping the line that is already selected does nothing. The old button
     * must be restyled before lastGroup is overwritten, or its highlight would stay.
     */
    void updateItemBack(int group) {
        if (group == lastGroup) return;
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
        returnItemSelected(group).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(group).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        lastGroup = group;
        initDataET();
    }

    /**
     * Maps a line id to its button: 0 to 8 give line buttons 1 to 9, and 254 gives the All button.
     * Any other value returns null, so callers only pass those ids.
     */
    Button returnItemSelected(int group) {
        Button bt;
        switch (group) {
            case 0:
                bt = btLine1;
                break;
            case 1:
                bt = btLine2;
                break;
            case 2:
                bt = btLine3;
                break;
            case 3:
                bt = btLine4;
                break;
            case 4:
                bt = btLine5;
                break;
            case 5:
                bt = btLine6;
                break;
            case 6:
                bt = btLine7;
                break;
            case 7:
                bt = btLine8;
                break;
            case 8:
                bt = btLine9;
                break;
            case 254:
                bt = btLineAll;
                break;
            default:
                bt = null;
                break;
        }

        return bt;
    }

    /**
     * Validates both inputs and then saves them for the current scene and line. An empty field is
     * allowed and is stored as an empty string, which sendData later sends as 254. A non-empty
     * field must be 1 to 9 digits. The length limit keeps parseInt within int range. Brightness
     * must be 0 to 100 and temperature 2700 to 6000. For example, "150" for brightness shows the
     * range toast and nothing is saved.
     */
    void setListItem() {
        if (!etLight.getText().toString().equals("") && (!etLight.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etLight.getText().toString()) > 100 || Integer.parseInt(etLight.getText().toString()) < 0)) {

            Toast.makeText(this, resources.getString(R.string.liangdu) + resources.getString(R.string.szfw) + " 0-100", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!etTemp.getText().toString().equals("") && (!etTemp.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etTemp.getText().toString()) > 6000 || Integer.parseInt(etTemp.getText().toString()) < 2700)) {
            Toast.makeText(this, resources.getString(R.string.sewen) + resources.getString(R.string.szfw) + " 2700-6000", Toast.LENGTH_SHORT).show();
            return;
        }


        // An existing row for this scene and line keeps its database id and is updated. Otherwise
        // a new row is added. In both cases the list ends with the new object as the only entry
        // for that key.
        Optional<SceneSettingModel> optional = Stream.of(sceneList).filter(model -> model.getGroupId() == lastIndex && model.getNumid() == lastGroup).findFirst();
        SceneSettingModel sceneSettingModel = new SceneSettingModel();
        sceneSettingModel.setGroupId(lastIndex);
        sceneSettingModel.setNumid(lastGroup);
        sceneSettingModel.setLight(etLight.getText().toString());
        sceneSettingModel.setTemperature(etTemp.getText().toString());
        if (optional.isPresent()) {
            sceneSettingModel.setId(optional.get().getId());
            cacheDb.updateSceneSettingByGroupAndnum(sceneSettingModel);
            sceneList.remove(optional.get());
        } else {
            cacheDb.addSceneSetting(sceneSettingModel);
        }
        sceneList.add(sceneSettingModel);
        Toast.makeText(this, resources.getString(R.string.szcg), Toast.LENGTH_SHORT).show();
    }


    /**
     * Sets the scene before refreshing the inputs, so the dialog opens with that scene's saved
     * values.
     */
    void dialogShow(int i) {
        lastIndex = i;
        initDataET();
        inputDialog.show();
    }


    /**
     * Builds one command entry per saved line of the current scene. The loading tip is shown once
     * there is something to send.
     */
    void sendData() {
        taskList.clear();
        Stream.of(sceneList).filter(model -> model.getGroupId() == lastIndex).forEach(setting -> {
            SceneModel sceneModel = new SceneModel();
            sceneModel.setId(setting.getNumid() + 1);
            if (setting.getLight().equals("")) {
                sceneModel.setLight(254);
            } else {
                sceneModel.setLight(Integer.parseInt(setting.getLight()));
            }
            if (setting.getTemperature().equals("")) {
                sceneModel.setTemp(254);
            } else {
                sceneModel.setTemp(Integer.parseInt(setting.getTemperature()));
            }
            if (setting.getNumid() != 9 && setting.getNumid() != 10 && setting.getNumid() != 11 && setting.getNumid() != 12 && setting.getNumid() != 13) {
                taskList.add(sceneModel);
            }
        });

        if (taskList.size() <= 0) {
            Toast.makeText(this, resources.getString(R.string.zsszytsj), Toast.LENGTH_SHORT).show();
            return;
        }

        tipDialog.show();
        // The write runs off the UI thread. The result toast goes through showMessage, and the
        // loading tip is dismissed whether or not the write succeeds.
        new Thread(() -> {
            if (sendEquDataV4Util.writeLuxValueV2_Num7(taskList, lastIndex)) {
                showMessage(resources.getString(R.string.fsxxcg));
                inputDialog.dismiss();
            }
            tipDialog.dismiss();
        }).start();
    }

    /**
     * Sends the scene-select command for card index 0 to 7 synchronously on the UI thread. Only
     * when the call returns true does it move the red name highlight from clickIndex to this card,
     * record the card and show the toast. On failure the screen is left unchanged.
     */
    void setModel(int index) {
        if (sendEquDataV4Util.writeLuxValueV2_Num18(index)) {
            if (clickIndex != 999)
                selectSelectedTextView(clickIndex).setTextColor(resources.getColor(R.color.main));
            selectSelectedTextView(index).setTextColor(resources.getColor(R.color.color_red));
            clickIndex = index;
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the toast to the UI thread, so the sending threads can call it.
     */
    void showMessage(final String msg) {
        runOnUiThread(() -> Toast.makeText(SceneSettingV4Activity.this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Asks the device to toggle fast mode for the long-pressed card. The current popup label
     * decides the direction. When it shows ksk the command sends 0, otherwise it sends 1. Turning
     * it on is only allowed after a card has been activated by a tap, and only for that same card.
     * Turning it off skips both checks.
     */
    void sendFastModel() {
        if (!fastModel.getText().equals(resources.getString(R.string.ksk))) {
            if (clickIndex == 999) {
                Toast.makeText(this, resources.getString(R.string.qxszcj), Toast.LENGTH_SHORT).show();
                return;
            }

            if (fastModelIndex != clickIndex) {
                Toast.makeText(this, resources.getString(R.string.ksmsydqcjbf), Toast.LENGTH_SHORT).show();
                return;
            }

        }

        new Thread(() -> {
            int switchState = 1;
            if (fastModel.getText().equals(resources.getString(R.string.ksk))) {
                switchState = 0;
            }
            // Saved for the receiver, which uses it when this card has no fast-mode row yet.
            switchValue = switchState;
            if (sendEquDataV4Util.sendEquNum43_28(switchState, fastModelIndex)) {
                // The tip is shown only if the command was sent. It stays up until the receiver
                // gets the confirmation.
                runOnUiThread(() -> tipDialog.show());
            }
        }).start();
    }


    /**
     * Each card sets two things. The first is the scene id for line settings: A to D give 7 to 10,
     * and E to H give 23 to 26. The second is the card index 0 to 7 for fast mode. Then the shared
     * popup is shown above the card with its fast-mode label refreshed. Returning true consumes
     * the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {


            case R.id.group_a_cv:
                lastIndex = 7;
                fastModelIndex = 0;
                initNormalPopupIfNeed();

                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                updateFastButtonUI();
                return true;
            case R.id.group_b_cv:
                lastIndex = 8;
                fastModelIndex = 1;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                updateFastButtonUI();
                return true;
            case R.id.group_c_cv:
                lastIndex = 9;
                fastModelIndex = 2;
                initNormalPopupIfNeed();

                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                updateFastButtonUI();

                return true;
            case R.id.group_d_cv:
                lastIndex = 10;
                fastModelIndex = 3;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                updateFastButtonUI();

                return true;
            case R.id.group_e_cv:
                lastIndex = 23;
                fastModelIndex = 4;
                initNormalPopupIfNeed();
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);

                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_f_cv:
                lastIndex = 24;
                fastModelIndex = 5;
                initNormalPopupIfNeed();

                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_g_cv:
                lastIndex = 25;
                fastModelIndex = 6;
                initNormalPopupIfNeed();

                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_h_cv:
                lastIndex = 26;
                fastModelIndex = 7;
                initNormalPopupIfNeed();

                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(view);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the popup once and reuses it for every card. Its fast-mode item is the fastModel
     * TextView, so that view exists only after the first long press. Items use 15dp padding and
     * are separated by a 30dp margin.
     */
    private void initNormalPopupIfNeed() {
        if (mOpPopup == null) {
            mOpPopup = QMUIPopups.popup(this);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(this, 15);
            linearLayout.setPadding(padding, padding, padding, padding);

            TextView setting = new TextView(this);
            setting.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setting.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            setting.setPadding(0, 0, 0, 0);
            setting.setText(resources.getString(R.string.zsz));
            setting.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(setting);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, padding * 2, 0, 0);

            fastModel = new TextView(this);
            fastModel.setLayoutParams(layoutParams);
            fastModel.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            fastModel.setText(resources.getString(R.string.ksg));
            fastModel.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(fastModel);
            mOpPopup.view(linearLayout);

            // Opens the dialog for the scene set by the long press, keeping the line that was last
            // selected.
            setting.setOnClickListener(view -> {
                initDataET();
                inputDialog.show();
            });
            fastModel.setOnClickListener(view -> {
                sendFastModel();
            });
        }
    }


    /**
     * Sets the popup label from the stored switch of the long-pressed card: ksk when the value is
     * 1, and ksg when it is 0 or the card has no row. It runs on the UI thread because the
     * receiver path also calls it.
     */
    void updateFastButtonUI() {
        runOnUiThread(() -> {
            Optional<FastModel> optional = Stream.of(fastList).filter(model -> model.getGroupId() == fastModelIndex).findFirst();
            if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                fastModel.setText(resources.getString(R.string.ksk));
            } else {
                fastModel.setText(resources.getString(R.string.ksg));
            }

        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Maps a card index 0 to 7 to that card's name view, or returns null for any other value,
     * including the 999 "none" marker.
     */
    TextView selectSelectedTextView(int index) {
        TextView textView;
        switch (index) {
            case 0:
                textView = tvGroupNameA;
                break;
            case 1:
                textView = tvGroupNameB;
                break;
            case 2:
                textView = tvGroupNameC;
                break;
            case 3:
                textView = tvGroupNameD;
                break;
            case 4:
                textView = tvGroupNameE;
                break;
            case 5:
                textView = tvGroupNameF;
                break;
            case 6:
                textView = tvGroupNameG;
                break;
            case 7:
                textView = tvGroupNameH;
                break;
            default:
                textView = null;
                break;
        }
        return textView;
    }

    void initGroupNameItem() {
        if (version == 1) {
            groupNameIten = new String[10];
        } else {
            groupNameIten = new String[15];
        }


        for (int i = 0; i < 9; i++) {
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
        }

        if (version == 1) {

            groupNameIten[9] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        } else {
            for (int i = 9; i < 14; i++) {
                groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
            }
            groupNameIten[14] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        }

    }


}
