/*
 * Lets the user set per-line brightness and colour temperature for eight scene cards, apply a
 * scene, rename cards and switch a per-card fast mode, sending each change to the connected device
 * through SendEquDataV2Util. Scene values live in sceneList and fast-mode states in fastList; each
 * mirrors rows in CacheTaskDb, and every edit writes the database and the list together. A tap on
 * a card applies that scene, while a long press selects the card (lastIndex, fastModelIndex) and
 * opens a popup whose entries open the line editor, the rename dialog or the fast-mode toggle.
 * Device replies arrive as local broadcasts and are matched on their first two bytes to close the
 * loading dialog and commit fast-mode state. Inside the editor, line buttons set lastGroup, which
 * together with lastIndex selects the scene entry shown and saved.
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
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.FastModel;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.util.SendEquDataV2Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as both click and long-click listener for its own views: onClick routes line buttons,
 * editor buttons, the back button and card taps, while onLongClick handles only the eight cards.
 */
public class SceneSettingV2Activity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    Button btBack;
    CacheTaskDb cacheDb;
    private AtmOsApplication atmApp;
    private Resources resources;
    SharedPreferences sp;
    /**
     * Sends every device command; its boolean results decide whether setModel, sendData and
     * sendFastModel update the UI afterwards.
     */
    SendEquDataV2Util sendEquDataV2Util;


    /**
     * Scene cards A to H; their order 0 to 7 is the card index used by setModel,
     * selectSelectedTextView, initFastTv and the groupId of fastList rows.
     */
    CardView cvGroupA, cvGroupB, cvGroupC, cvGroupD, cvGroupE, cvGroupF, cvGroupG, cvGroupH;
    //卡片模式名称
    TextView tvGroupNameA, tvGroupNameB, tvGroupNameC, tvGroupNameD, tvGroupNameE, tvGroupNameF, tvGroupNameG, tvGroupNameH;

    /**
     * The line buttons and btSetting, btOk and btNo all belong to the inflated editor dialog view,
     * not to the activity layout, so they are looked up on that view.
     */
    Button btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10, btLine11, btLine12, btLine13, btLine14, btLineAll, btSetting, btOk, btNo;
    EditText etLight, etTemp;

    //通用变量
    String[] groupNameIten;
    /**
     * Scene entries keyed by groupId (the card value held in lastIndex) and numid (the line index
     * held in lastGroup); setListItem keeps one entry per key.
     */
    List<SceneSettingModel> sceneList;
    /**
     * Fast-mode rows keyed by card index 0 to 7; a row with switchValue 1 makes initFastTv show
     * that card's marker.
     */
    List<FastModel> fastList;
    /**
     * Line editor dialog built in initView and reused for every card.
     */
    AlertDialog inputDialog;

    /**
     * Card value chosen by the last long press: 7, 8, 9, 10 for cards A to D and 23 to 26 for E to
     * H; it starts on card A's value.
     */
    int lastIndex = 7;
    /**
     * Selected line: 0 to 13 for buttons 1 to 14, or 254 for the all button; it starts on the
     * first line.
     */
    int lastGroup = 0;

    /**
     * Taken from the launching Intent, defaulting to 0; 1 or 2 give fixed card names, and only 0
     * adds the rename entry to the popup.
     */
    int equipmentType;

    /**
     * fastModel is the popup's toggle entry and its text is the shown fast-mode state; the other
     * eight are the per-card markers handled by initFastTv.
     */
    TextView fastModel, aFastTv, bFastTv, cFastTv, dFastTv, eFastTv, fFastTv, gFastTv, hFastTv;


    /**
     * Cleared and rebuilt by each sendData call, then handed to the device writer on a worker
     * thread.
     */
    List<SceneModel> taskList = new LinkedList<SceneModel>();

    /**
     * Shared loading dialog: shown around device writes and closed by the worker thread or by a
     * reply in the receiver.
     */
    QMUITipDialog tipDialog;

    /**
     * 999 means no scene has been applied yet; sendFastModel refuses to turn fast mode on until
     * setModel replaces it.
     */
    int clickIndex = 999;//当前选中的分组
    /**
     * Stays 999 until the first long press; it is also the groupId that the 0x43 0x1C reply writes
     * into fastList.
     */
    int fastModelIndex = 999;//快速模式选择分组是哪个
    /**
     * Written by sendFastModel just before its command and read back by the 0x43 0x1C reply
     * handler, so it holds the value last sent.
     */
    int switchValue;

    int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting_v2);
        sendEquDataV2Util = new SendEquDataV2Util(this);
        resources = getResources();
        atmApp = (AtmOsApplication) this.getApplication();
        atmApp.addActivity(this);

        // initView must run first because it creates cacheDb and the editor buttons that initData
        // highlights and fills.
        initView();
        initData();
        // Runs after initData so it reads the fast-mode rows loaded from the database, not the
        // empty placeholder list.
        initFastTv();
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // The receiver is registered before the fast-mode query goes out, so the reply to that
        // query is handled.
        initBroadcast();
        sendEquDataV2Util.sendEquNum44_18();//查询快速模式指令
    }

    /**
     * Highlights the default line button, then replaces the empty lists from initView with every
     * stored scene setting and with this device's fast-mode rows before filling the inputs.
     */
    void initData() {
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);

        sceneList = cacheDb.queryAllSceneSetting();
        fastList = cacheDb.queryAllFastModel(AtmOsApplication.mac);

        initDataET();
    }

    void initDataET() {
        Optional<SceneSettingModel> optional = Stream.of(sceneList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() == lastGroup).findFirst();

        if (optional.isPresent()) {
            etLight.setText(optional.get().getLight());
            etTemp.setText(optional.get().getTemperature());
        } else {
            etLight.setText("");
            etTemp.setText("");
        }

    }

    void initView() {
        cacheDb = new CacheTaskDb(this);
        sp = this.getSharedPreferences("atm_config", Context.MODE_PRIVATE);

        // Read before initGroupNameItem, because the label array size and the hidden buttons
        // depend on it.
        version = sp.getInt("V2Version" + AtmOsApplication.mac, -1);

        initGroupNameItem();


        // Placeholders, so that lookups made before initData finds stored data run over empty
        // lists.
        sceneList = new ArrayList<>();
        fastList = new ArrayList<>();


        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();

        cvGroupA = findViewById(R.id.group_a_cv);
        cvGroupB = findViewById(R.id.group_b_cv);
        cvGroupC = findViewById(R.id.group_c_cv);
        cvGroupD = findViewById(R.id.group_d_cv);
        cvGroupE = findViewById(R.id.group_e_cv);
        cvGroupF = findViewById(R.id.group_f_cv);
        cvGroupG = findViewById(R.id.group_g_cv);
        cvGroupH = findViewById(R.id.group_h_cv);

        tvGroupNameA = findViewById(R.id.group_a_name_tv);
        tvGroupNameB = findViewById(R.id.group_b_name_tv);
        tvGroupNameC = findViewById(R.id.group_c_name_tv);
        tvGroupNameD = findViewById(R.id.group_d_name_tv);
        tvGroupNameE = findViewById(R.id.group_e_name_tv);
        tvGroupNameF = findViewById(R.id.group_f_name_tv);
        tvGroupNameG = findViewById(R.id.group_g_name_tv);
        tvGroupNameH = findViewById(R.id.group_h_name_tv);

        btBack = findViewById(R.id.activity_update_alarm_btnBack);

        // Fixed names for types 1 and 2; every other type shows names saved by the rename dialog,
        // or the default text when a key is missing.
        equipmentType = getIntent().getIntExtra("equipmentType", 0);
        if (equipmentType == 1 || equipmentType == 2) {
            tvGroupNameA.setText("阅读模式");
            tvGroupNameB.setText("影院模式");
            tvGroupNameC.setText("温暖模式");
            tvGroupNameD.setText("夜灯模式");
            tvGroupNameE.setText("起床模式");
            tvGroupNameF.setText("睡眠模式");
            tvGroupNameG.setText("护眼模式");
            tvGroupNameH.setText("休闲模式");
        } else {
            tvGroupNameA.setText(sp.getString("v2nameA", "情景模式"));
            tvGroupNameB.setText(sp.getString("v2nameB", "情景模式"));
            tvGroupNameC.setText(sp.getString("v2nameC", "情景模式"));
            tvGroupNameD.setText(sp.getString("v2nameD", "情景模式"));
            tvGroupNameE.setText(sp.getString("v2nameE", "情景模式"));
            tvGroupNameF.setText(sp.getString("v2nameF", "情景模式"));
            tvGroupNameG.setText(sp.getString("v2nameG", "情景模式"));
            tvGroupNameH.setText(sp.getString("v2nameH", "情景模式"));
        }


        // The editor is a separate inflated view used as the dialog content, so its views come
        // from that view and exist before the dialog is ever shown.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_scene_setting_v2_14_line, null);
        btLine1 = view.findViewById(R.id.activity_scene_setting_v2_line_1_bt);
        btLine2 = view.findViewById(R.id.activity_scene_setting_v2_line_2_bt);
        btLine3 = view.findViewById(R.id.activity_scene_setting_v2_line_3_bt);
        btLine4 = view.findViewById(R.id.activity_scene_setting_v2_line_4_bt);
        btLine5 = view.findViewById(R.id.activity_scene_setting_v2_line_5_bt);
        btLine6 = view.findViewById(R.id.activity_scene_setting_v2_line_6_bt);
        btLine7 = view.findViewById(R.id.activity_scene_setting_v2_line_7_bt);
        btLine8 = view.findViewById(R.id.activity_scene_setting_v2_line_8_bt);
        btLine9 = view.findViewById(R.id.activity_scene_setting_v2_line_9_bt);
        btLine10 = view.findViewById(R.id.activity_scene_setting_v2_line_10_bt);
        btLine11 = view.findViewById(R.id.activity_scene_setting_v2_line_11_bt);
        btLine12 = view.findViewById(R.id.activity_scene_setting_v2_line_12_bt);
        btLine13 = view.findViewById(R.id.activity_scene_setting_v2_line_13_bt);
        btLine14 = view.findViewById(R.id.activity_scene_setting_v2_line_14_bt);
        btLineAll = view.findViewById(R.id.activity_scene_setting_v2_line_all_bt);
        btSetting = view.findViewById(R.id.activity_scene_setting_v2_line_setting_bt);
        btOk = view.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
        btNo = view.findViewById(R.id.activity_scene_setting_v2_line_no_bt);
        etLight = view.findViewById(R.id.activity_scene_setting_v2_line_light_et);
        etTemp = view.findViewById(R.id.activity_scene_setting_v2_line_temp_et);
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(view).create();
        // Not cancelable, so it closes only through btNo or after a successful send.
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
        // In the ten-slot layout groupNameIten has only indexes 0 to 9, so buttons 10 to 14 are
        // hidden and index 9 holds the all label; with fifteen slots the all label is index 14.
        if (version == 1) {
            btLine10.setVisibility(View.GONE);
            btLine11.setVisibility(View.GONE);
            btLine12.setVisibility(View.GONE);
            btLine13.setVisibility(View.GONE);
            btLine14.setVisibility(View.GONE);
            btLineAll.setText(groupNameIten[9]);
        } else {
            btLine9.setText(groupNameIten[8]);
            btLine10.setText(groupNameIten[9]);
            btLine11.setText(groupNameIten[10]);
            btLine12.setText(groupNameIten[11]);
            btLine13.setText(groupNameIten[12]);
            btLine14.setText(groupNameIten[13]);
            btLineAll.setText(groupNameIten[14]);
        }


        aFastTv = findViewById(R.id.fast_a_tv);
        bFastTv = findViewById(R.id.fast_b_tv);
        cFastTv = findViewById(R.id.fast_c_tv);
        dFastTv = findViewById(R.id.fast_d_tv);
        eFastTv = findViewById(R.id.fast_e_tv);
        fFastTv = findViewById(R.id.fast_f_tv);
        gFastTv = findViewById(R.id.fast_g_tv);
        hFastTv = findViewById(R.id.fast_h_tv);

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
        btLine10.setOnClickListener(this);
        btLine11.setOnClickListener(this);
        btLine12.setOnClickListener(this);
        btLine13.setOnClickListener(this);
        btLine14.setOnClickListener(this);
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

        // A long press on a card opens the popup; a short tap applies the scene instead.
        cvGroupA.setOnLongClickListener(this);
        cvGroupB.setOnLongClickListener(this);
        cvGroupC.setOnLongClickListener(this);
        cvGroupD.setOnLongClickListener(this);
        cvGroupE.setOnLongClickListener(this);
        cvGroupF.setOnLongClickListener(this);
        cvGroupG.setOnLongClickListener(this);
        cvGroupH.setOnLongClickListener(this);
    }

    /**
     * For each card index 0 to 7, finds its fastList row and shows the card's marker only when the
     * row exists with switchValue 1; a missing row hides the marker.
     */
    void initFastTv() {
        for (int i = 0; i < 8; i++) {
            int groupId = i;
            Optional<FastModel> optional = Stream.of(fastList).filter(value -> value.getGroupId() == groupId).findFirst();
            switch (i) {
                case 0:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        aFastTv.setVisibility(View.VISIBLE);
                    } else {
                        aFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        bFastTv.setVisibility(View.VISIBLE);
                    } else {
                        bFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        cFastTv.setVisibility(View.VISIBLE);
                    } else {
                        cFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        dFastTv.setVisibility(View.VISIBLE);
                    } else {
                        dFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        eFastTv.setVisibility(View.VISIBLE);
                    } else {
                        eFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        fFastTv.setVisibility(View.VISIBLE);
                    } else {
                        fFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        gFastTv.setVisibility(View.VISIBLE);
                    } else {
                        gFastTv.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    if (optional.isPresent() && optional.get().getSwitchValue() == 1) {
                        hFastTv.setVisibility(View.VISIBLE);
                    } else {
                        hFastTv.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Uses the app-local broadcast bus; onDestroy removes the same receiver.
     */
    void initBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Matches incoming device data and a send-result action; only the data action changes anything
     * in onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK");
        return intentFilter;
    }

    /**
     * Runs for each matching local broadcast and dispatches on the first two bytes of the payload.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.sportsage.log.shwite.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("EXTRA_DATA");
                // At least three bytes are required because the 0x44 0x18 branch reads the third
                // byte.
                if (txValue.length >= 3) {
                    // Commits the pending fast-mode state: fastModelIndex and switchValue, as last
                    // set by a long press and sendFastModel, go into fastList and the database,
                    // then the popup text and card markers are refreshed.
                    if (txValue[0] == 0x43 && txValue[1] == 0x1C) {
                        if (tipDialog.isShowing())
                            tipDialog.dismiss();
                        updateFastList(fastModelIndex, switchValue);
                        updateFastButtonUI();
                        showMessage(resources.getString(R.string.gxcg));
                        initFastTv();
                    } else if (txValue[0] == 0x44 && txValue[1] == 0x18) {
                        // one bit per group, highest bit is group 0
                        int groupBits = txValue[2] & 0xff;
                        for (int i = 0; i < 8; i++) {
                            // The & 0xff keeps the value in 0 to 255, so % 2 yields only 0 or 1;
                            // for example, 0b10000001 gives 1 for i=0 (group 7) and for i=7 (group
                            // 0), and 0 for the rest.
                            int switchValue = (groupBits >> i) % 2;
                            updateFastList(7 - i, switchValue);
                        }
                        // reloaded so rows added above carry their ids for later updates
                        fastList = cacheDb.queryAllFastModel(AtmOsApplication.mac);
                        initFastTv();
                    } else if (txValue[0] == 0x43 && txValue[1] == 0x12) {
                        if (tipDialog.isShowing())
                            tipDialog.dismiss();
                    }
                }
            }
            if (action.equals("com.sportsage.log.shwite.DEVICE_SEND_DATA_RESULT_OK")) {

            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case R.id.activity_scene_setting_v2_line_10_bt:
                updateItemBack(9);
                break;
            case R.id.activity_scene_setting_v2_line_11_bt:
                updateItemBack(10);
                break;
            case R.id.activity_scene_setting_v2_line_12_bt:
                updateItemBack(11);
                break;
            case R.id.activity_scene_setting_v2_line_13_bt:
                updateItemBack(12);
                break;
            case R.id.activity_scene_setting_v2_line_14_bt:
                updateItemBack(13);
                break;
            case R.id.activity_scene_setting_v2_line_all_bt:
                // 254 marks the all button, matching the index that returnItemSelected maps to
                // btLineAll.
                updateItemBack(254);
                break;


            case R.id.activity_scene_setting_v2_line_setting_bt:

                // Saves the inputs for the current card and line to sceneList and the database
                // only; nothing is sent to the device.
                setListItem();

                break;
            case R.id.activity_scene_setting_v2_line_ok_bt:
                // Sends every saved line of the current card in one write.
                sendData();
                break;
            case R.id.activity_scene_setting_v2_line_no_bt:

                // Closing without sending keeps the saved entries in sceneList and the database.
                inputDialog.dismiss();
                break;
            case R.id.activity_update_alarm_btnBack:
                finish();
                break;
            // Card taps pass the card index 0 to 7, not the card value that long presses put in
            // lastIndex.
            case R.id.group_a_cv://情景模式1
                setModel(0);
                break;
            case R.id.group_b_cv://情景模式2
                setModel(1);
                break;
            case R.id.group_c_cv://情景模式3
                setModel(2);
                break;
            case R.id.group_d_cv://情景模式4
                setModel(3);
                break;
            case R.id.group_e_cv://情景模式5
                setModel(4);
                break;
            case R.id.group_f_cv://情景模式6
                setModel(5);
                break;
            case R.id.group_g_cv://情景模式7
                setModel(6);
                break;
            case R.id.group_h_cv://情景模式8
                setModel(7);
                break;


        }
    }

    void updateItemBack(int lastGroup) {
        if (lastGroup == this.lastGroup) return;
        returnItemSelected(this.lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(this.lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);


        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);

        this.lastGroup = lastGroup;
        initDataET();
    }

    /**
     * Maps a line index to its button: 0 to 13 give buttons 1 to 14, 254 gives the all button, and
     * any other index gives null.
     */
    Button returnItemSelected(int index) {
        Button button = null;
        switch (index) {
            case 0:
                button = btLine1;
                break;
            case 1:
                button = btLine2;
                break;
            case 2:
                button = btLine3;
                break;
            case 3:
                button = btLine4;
                break;
            case 4:
                button = btLine5;
                break;
            case 5:
                button = btLine6;
                break;
            case 6:
                button = btLine7;
                break;
            case 7:
                button = btLine8;
                break;
            case 8:
                button = btLine9;
                break;
            case 9:
                button = btLine10;
                break;
            case 10:
                button = btLine11;
                break;
            case 11:
                button = btLine12;
                break;
            case 12:
                button = btLine13;
                break;
            case 13:
                button = btLine14;
                break;
            case 254:
                button = btLineAll;
                break;
        }
        return button;
    }

    /**
     * Validates both inputs, then inserts or replaces the entry for the current card (lastIndex)
     * and line (lastGroup); an empty field passes validation and is saved as empty.
     */
    void setListItem() {
        if (!etLight.getText().toString().equals("")) {
            // The 1 to 9 digit pattern rejects signs and letters and keeps parseInt within int
            // range; for example, "150" passes the pattern but fails the 100 limit.
            if (!etLight.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etLight.getText().toString()) > 100 || Integer.parseInt(etLight.getText().toString()) < 0) {
                Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.liangdu) + resources.getString(R.string.szfw) + " 0-100", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!etTemp.getText().toString().equals("")) {
            // Accepted colour temperature is 2700 to 6000, so "2500" is refused with the range
            // message and nothing is saved.
            if (!etTemp.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etTemp.getText().toString()) > 6000 || Integer.parseInt(etTemp.getText().toString()) < 2700) {
                Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.sewen) + resources.getString(R.string.szfw) + " 2700-6000", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        Optional<SceneSettingModel> optional = Stream.of(sceneList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() == lastGroup).findFirst();
        SceneSettingModel sceneSettingModel = new SceneSettingModel();
        sceneSettingModel.setGroupId(lastIndex);
        sceneSettingModel.setNumid(lastGroup);
        sceneSettingModel.setLight(etLight.getText().toString());
        sceneSettingModel.setTemperature(etTemp.getText().toString());

        // For an existing key, the new object takes the old id, the row is updated and the old
        // object is swapped out, so the list keeps one entry per card and line.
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
     * Switches to the given card value, reloads the inputs for it and opens the editor.
     */
    void dialogShow(int lastIndex) {
        this.lastIndex = lastIndex;
        initDataET();
        inputDialog.show();
    }

    void sendData() {
        taskList.clear();

        // This first check looks across all cards and fails only when no saved entry anywhere has
        // a light or temperature value.
        Optional<SceneSettingModel> optional = Stream.of(sceneList)
                .filter(value -> !value.getLight().equals("") || !value.getTemperature().equals(""))
                .findFirst();
        if (optional.isPresent() == false) {
            showMessage(resources.getString(R.string.zsszytsj));
            return;
        }

        Stream.of(sceneList)
                .filter(value -> value.getGroupId() == lastIndex)
                .forEach(t -> {
                    SceneModel sceneModel = new SceneModel();
                    sceneModel.setId(t.getNumid() + 1);
                    if (t.getLight().equals("")) {
                        sceneModel.setLight(254);
                    } else {
                        sceneModel.setLight(Integer.parseInt(t.getLight()));
                    }
                    if (t.getTemperature().equals("")) {
                        sceneModel.setTemp(254);
                    } else {
                        sceneModel.setTemp(Integer.parseInt(t.getTemperature()));
                    }

                    if (version == 1) {
                        if (!(t.getNumid() == 9 || t.getNumid() == 10 || t.getNumid() == 11 || t.getNumid() == 12 || t.getNumid() == 13)) {
                            taskList.add(sceneModel);
                        }
                    } else
                        taskList.add(sceneModel);
                });
        // Empty when the current card has no saved lines, or only lines dropped above.
        if (taskList.size() <= 0) {
            Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.zsszytsj), Toast.LENGTH_SHORT).show();
            return;
        }

        tipDialog.show();
        // The device write runs off the UI thread; the editor closes only when the write reports
        // success, and the loading dialog is closed either way.
        new Thread(() -> {
            if (sendEquDataV2Util.writeLuxValueV2_Num7(taskList, lastIndex, version)) {
                showMessage(resources.getString(R.string.fsxxcg));
                inputDialog.dismiss();
            }
            tipDialog.dismiss();
        }).start();

    }


    /**
     * Sends the card index; only on success does it restore the previous card name's colour, mark
     * the new one red, record it in clickIndex and show the loading dialog. On failure no state
     * changes.
     */
    void setModel(int clickIndex) {
        if (sendEquDataV2Util.writeLuxValueV2_Num18(clickIndex)) {
            //改变卡片的状态，也就是修改卡片的颜色
            if (this.clickIndex != 999) {
                selectSelectedTextView(this.clickIndex).setTextColor(resources.getColor(R.color.main));
            }
            selectSelectedTextView(clickIndex).setTextColor(resources.getColor(R.color.color_red));


            this.clickIndex = clickIndex;
            Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            tipDialog.show();
        }
    }

    /**
     * Posts the toast to the UI thread, so worker threads and the receiver can call it.
     */
    void showMessage(final String message) {
        runOnUiThread(() ->
                Toast.makeText(SceneSettingV2Activity.this, message, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * The popup text reads ksk while the long-pressed card's fast mode is on, so a tap with that
     * text turns it off with no further checks.
     */
    void sendFastModel() {
        if (!fastModel.getText().equals(resources.getString(R.string.ksk))) {
            // Turning on needs a scene applied by a card tap, and that card must be the
            // long-pressed one; for example, tap card C (clickIndex 2), then long-press C
            // (fastModelIndex 2).
            if (clickIndex == 999) {
                Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.qxszcj), Toast.LENGTH_SHORT).show();
                return;
            }
            if (fastModelIndex != clickIndex) {
                Toast.makeText(SceneSettingV2Activity.this, resources.getString(R.string.ksmsydqcjbf), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // switchValue goes into the field rather than a local because the reply handler reads it;
        // the loading dialog is shown only when the command reports success.
        new Thread(() -> {
            if (fastModel.getText().equals(resources.getString(R.string.ksk))) {
                this.switchValue = 0;
            } else {
                this.switchValue = 1;
            }
            if (sendEquDataV2Util.sendEquNum43_28(switchValue, fastModelIndex)) {
                runOnUiThread(() -> tipDialog.show());
            }
        }).start();
    }


    /**
     * Each card sets its card value in lastIndex and its index 0 to 7 in fastModelIndex before the
     * popup is built or shown, because the popup entries act on both. Returning true consumes the
     * press, so the tap action does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.group_a_cv://区域1
                lastIndex = 7;
                fastModelIndex = 0;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                updateFastButtonUI();
                return true;
            case R.id.group_b_cv://区域2
                lastIndex = 8;
                fastModelIndex = 1;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                updateFastButtonUI();
                return true;
            case R.id.group_c_cv://区域3
                lastIndex = 9;
                fastModelIndex = 2;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                updateFastButtonUI();
                return true;
            case R.id.group_d_cv://区域4
                lastIndex = 10;
                fastModelIndex = 3;
                initNormalPopupIfNeed();
                fastModel.setVisibility(View.VISIBLE);
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                updateFastButtonUI();
                return true;
            case R.id.group_e_cv://区域5
                lastIndex = 23;
                fastModelIndex = 4;
                initNormalPopupIfNeed();
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_f_cv://区域6
                lastIndex = 24;
                fastModelIndex = 5;
                initNormalPopupIfNeed();
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_g_cv://区域7
                lastIndex = 25;
                fastModelIndex = 6;
                initNormalPopupIfNeed();
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.group_h_cv://区域8
                lastIndex = 26;
                fastModelIndex = 7;
                initNormalPopupIfNeed();
                mOpPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mOpPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mOpPopup.show(v);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
        }

        // Any other view leaves the long press unhandled.
        return false;
    }

    /**
     * Built on the first long press, so fastModel stays null until then.
     */
    QMUIPopup mOpPopup;

    /**
     * Builds the popup only once: a settings entry, an optional rename entry and the fast-mode
     * entry, stacked vertically with 15 dp padding.
     */
    private void initNormalPopupIfNeed() {
        if (mOpPopup == null) {
            mOpPopup = QMUIPopups.popup(this);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(this, 15);
            linearLayout.setPadding(padding, padding, padding, padding);

            TextView settingTv = new TextView(this);
            settingTv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            settingTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            settingTv.setPadding(0, 0, 0, 0);
            settingTv.setText(resources.getString(R.string.zsz));
            settingTv.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(settingTv);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Shared by the rename and fast-mode entries, giving each a 30 dp gap above it.
            lp.setMargins(0, padding * 2, 0, 0);//4个参数按顺序分别是左上右下


            // The rename entry is added only when equipmentType is 0.
            if (equipmentType == 0) {
                TextView groupNameBt = new TextView(this);
                groupNameBt.setLayoutParams(lp);
                groupNameBt.setBackgroundResource(R.drawable.white_hui);
                groupNameBt.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
                groupNameBt.setText(resources.getString(R.string.ggmc));
                linearLayout.addView(groupNameBt);
                groupNameBt.setOnClickListener(v -> {
                    showEditTextDialog();
                });
            }


            // Its text is set by updateFastButtonUI and read by sendFastModel and the settings
            // entry to decide what a tap does.
            fastModel = new TextView(this);
            fastModel.setLayoutParams(lp);
            fastModel.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            fastModel.setText(resources.getString(R.string.ksk));
            fastModel.setBackgroundResource(R.drawable.white_hui);
            linearLayout.addView(fastModel);

            mOpPopup.view(linearLayout);

            // Editing scene values is refused while the shown fast-mode state is ksk; otherwise
            // the editor opens for the long-pressed card.
            settingTv.setOnClickListener(view -> {
                if (fastModel.getText().equals(resources.getString(R.string.ksk))) {
                    showMessage("设置场景参数请先关闭快速!");
                } else {
                    initDataET();
                    inputDialog.show();
                }
            });
            fastModel.setOnClickListener(view ->
                    sendFastModel()
            );
        }
    }

    /**
     * Shows ksk when the long-pressed card's row has switchValue 1, and ksg otherwise, including
     * when no row exists. The work is posted to the UI thread so the receiver and other callers
     * can use it.
     */
    void updateFastButtonUI() {
        runOnUiThread(() -> {
            Optional<FastModel> optional = Stream.of(fastList).filter(value -> value.getGroupId() == fastModelIndex).findFirst();
            if (optional.isPresent()) {
                if (optional.get().getSwitchValue() == 1) {
                    fastModel.setText(resources.getString(R.string.ksk));
                } else {
                    fastModel.setText(resources.getString(R.string.ksg));
                }
            } else {
                fastModel.setText(resources.getString(R.string.ksg));
            }
        });
    }


    /**
     * Maps a card index 0 to 7 to its name label and returns null for anything else; setModel only
     * passes 0 to 7.
     */
    TextView selectSelectedTextView(int index) {
        TextView textView = null;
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


        }
        return textView;
    }


    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Renames the card last long-pressed, chosen by its card value in lastIndex.
     */
    private void showEditTextDialog() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(resources.getString(R.string.xgcjmc))
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Accepts 1 to 4 characters; 5 or more shows the too-long message, and an
                    // empty field shows the enter-name prompt with the dialog left open.
                    if (text != null && text.length() > 0 && text.length() < 5) {
                        SharedPreferences.Editor editor = sp.edit();
                        switch (lastIndex) {
                            case 7:
                                // Stored with the card's letter prefix, so input "Read" is saved
                                // as "A.Read" and that is what initView loads next time, while the
                                // label shows "Read" now.
                                editor.putString("v2nameA", "A." + text);
                                tvGroupNameA.setText(text + "");
                                break;
                            case 8:
                                editor.putString("v2nameB", "B." + text);
                                tvGroupNameB.setText(text + "");
                                break;
                            case 9:
                                editor.putString("v2nameC", "C." + text);
                                tvGroupNameC.setText(text + "");
                                break;
                            case 10:
                                editor.putString("v2nameD", "D." + text);
                                tvGroupNameD.setText(text + "");
                                break;
                            case 23:
                                editor.putString("v2nameE", "E." + text);
                                tvGroupNameE.setText(text + "");
                                break;
                            case 24:
                                editor.putString("v2nameF", "F." + text);
                                tvGroupNameF.setText(text + "");
                                break;
                            case 25:
                                editor.putString("v2nameG", "G." + text);
                                tvGroupNameG.setText(text + "");
                                break;
                            case 26:
                                editor.putString("v2nameH", "H." + text);
                                tvGroupNameH.setText(text + "");
                                break;
                        }

                        // commit writes synchronously before the dialog closes; a lastIndex
                        // outside the eight card values commits an unchanged editor and still
                        // closes the dialog.
                        editor.commit();

                        dialog.dismiss();
                    } else if (text != null && text.length() > 4) {
                        showMessage(resources.getString(R.string.cccd));
                    } else {
                        showMessage(resources.getString(R.string.qsrmc));
                    }
                })
                .create(mCurrentDialogStyle).show();
    }


    /**
     * Inserts or updates the row for a card index: an existing row is updated by its id and moved
     * to the end of the list, and a missing one is inserted with this device's MAC and appended,
     * so the list holds one row per groupId.
     */
    void updateFastList(int groupId, int switchValue) {
        Optional<FastModel> fastMOptional = Stream.of(fastList).filter(value -> value.getGroupId() == groupId).findFirst();
        FastModel fastModel;
        if (fastMOptional.isPresent()) {
            fastModel = fastMOptional.get();
            fastList.remove(fastMOptional.get());
            fastModel.setSwitchValue(switchValue);
            cacheDb.updateFastModelById(fastModel);
        } else {
            fastModel = new FastModel();
            fastModel.setSwitchValue(switchValue);
            fastModel.setMac(AtmOsApplication.mac);
            fastModel.setGroupId(groupId);
            cacheDb.addFastModel(fastModel);
        }
        fastList.add(fastModel);
    }

    /**
     * Loads line labels saved per MAC and index, such as key "groupName" + mac + 0 defaulting to
     * "1". The all label uses suffix 254, defaults to "ALL", and lands at index 9 or 14 depending
     * on the layout.
     */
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

    /**
     * Any exception from unregistering is ignored, so teardown carries on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {

        }
    }

}
