/*
 * Edits brightness and colour temperature for nine numbered slots inside a scene group, saves them
 * to the local cache database and sends one group to the device. The slot buttons, the two input
 * fields and the save, send and cancel buttons all live in a dialog view inflated in initView. A
 * slot tap moves the highlight, sets lastGroup (0–8) and reloads the fields from sceneList.
 * sceneList is an in-memory copy of the stored rows that setListItem keeps in step with each
 * database write. sendData turns every row of the current group lastIndex into a SceneModel and
 * writes them through SendEquDataV3Util on a worker thread.
 */
package com.altenor.lamp.activity;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.util.SendEquDataV3Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SceneSettingV3Activity extends AppCompatActivity implements View.OnClickListener {

    Button btBack;       //返回按钮

    Button btLine1;
    Button btLine2;
    Button btLine3;
    Button btLine4;
    Button btLine5;
    Button btLine6;
    Button btLine7;
    Button btLine8;
    Button btLine9;
    Button btSetting;
    Button btOk;
    Button btNo;


    EditText etLight;  //亮度
    EditText etTemp; //色温

    AlertDialog inputDialog;

    /**
     * lastIndex is the scene group, starting at 7 and changed only by dialogShow. lastGroup is the
     * selected slot, where 0–8 map to btLine1–btLine9.
     */
    int lastIndex = 7;
    int lastGroup = 0;

    QMUITipDialog tipDialog;

    CacheTaskDb cacheDb;

    List<SceneSettingModel> sceneList;

    /**
     * This list is cleared and rebuilt on each send from the rows of the current group.
     */
    List<SceneModel> taskList = new LinkedList<>();

    SendEquDataV3Util sendEquDataV3Util;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting_v2);
        sendEquDataV3Util = new SendEquDataV3Util(this);
        // Must be set before initView, because the loading tip dialog built there reads its text
        // from resources.
        resources = getResources();
        // initView has to run first, because initData uses the slot buttons, the input fields and
        // cacheDb that it creates.
        initView();

        initData();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    void initData() {
        // Highlights the slot in lastGroup, which is slot 0 on first start, using the same colours
        // that updateItemBack applies.
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundColor(getResources().getColor(R.color.main));
        sceneList = new ArrayList<>();
        sceneList = cacheDb.queryAllSceneSetting();
        initDataET();
    }

    /**
     * Loads the first stored row matching both the group and the slot. For example, lastIndex 7
     * and lastGroup 2 match the row with groupId 7 and numid 2. When no row matches, the fields
     * keep whatever text they had.
     */
    void initDataET() {
        Optional<SceneSettingModel> first = Stream.of(sceneList)
                .filter(model -> model.getGroupId() == lastIndex && model.getNumid() == lastGroup)
                .findFirst();
        if (first.isPresent()) {
            etLight.setText(first.get().getLight());
            etTemp.setText(first.get().getTemperature());
        }
    }


    void initView() {
        cacheDb = new CacheTaskDb(this);
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        btBack = findViewById(R.id.activity_update_alarm_btnBack);//返回
        // The slot buttons and the fields are in this dialog view rather than the activity layout,
        // so they are looked up on the view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_scene_setting_v2_line, null);
        btLine1 = view.findViewById(R.id.activity_scene_setting_v2_line_1_bt);//0
        btLine2 = view.findViewById(R.id.activity_scene_setting_v2_line_2_bt);
        btLine3 = view.findViewById(R.id.activity_scene_setting_v2_line_3_bt);
        btLine4 = view.findViewById(R.id.activity_scene_setting_v2_line_4_bt);
        btLine5 = view.findViewById(R.id.activity_scene_setting_v2_line_5_bt);
        btLine6 = view.findViewById(R.id.activity_scene_setting_v2_line_6_bt);
        btLine7 = view.findViewById(R.id.activity_scene_setting_v2_line_7_bt);
        btLine8 = view.findViewById(R.id.activity_scene_setting_v2_line_8_bt);
        btLine9 = view.findViewById(R.id.activity_scene_setting_v2_line_9_bt);
        btSetting = view.findViewById(R.id.activity_scene_setting_v2_line_setting_bt);//保存场景组
        btOk = view.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
        btNo = view.findViewById(R.id.activity_scene_setting_v2_line_no_bt);

        etLight = view.findViewById(R.id.activity_scene_setting_v2_line_light_et);
        etTemp = view.findViewById(R.id.activity_scene_setting_v2_line_temp_et);
        inputDialog = new AlertDialog.Builder(SceneSettingV3Activity.this, R.style.mdialog).setView(view).create();
        // The dialog cannot be cancelled by back or an outside tap; it closes through the No
        // button or a successful send.
        inputDialog.setCancelable(false);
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
        btSetting.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btNo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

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
            case R.id.activity_scene_setting_v2_line_no_bt:
                inputDialog.dismiss();
                break;
            case R.id.activity_scene_setting_v2_line_setting_bt:
                setListItem();
                break;
            case R.id.activity_scene_setting_v2_line_ok_bt:
                sendData();

                break;
            case R.id.activity_update_alarm_btnBack://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the slot that is already selected does nothing. Otherwise the old slot is restored
     * to unselected colours, the new one is highlighted, and its stored values are loaded.
     */
    void updateItemBack(int num) {
        if (num == lastGroup) {
            return;
        } else {
            returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
            returnItemSelected(lastGroup).setBackgroundColor(getResources().getColor(R.color.cp_light_white));
            returnItemSelected(num).setTextColor(getResources().getColor(R.color.cp_light_white));
            returnItemSelected(num).setBackgroundColor(getResources().getColor(R.color.main));
            lastGroup = num;
            initDataET();
        }
    }

    /**
     * Maps slot 0–8 to its button. Any other value returns null.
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
            default:
                return null;
        }
    }

    /**
     * Either field may be empty. Brightness must be 1–9 digits and at most 100, and temperature
     * must be 1–9 digits between 100 and 6000, so "150" brightness or "50" temperature is rejected
     * while "2700" temperature passes. The nine-digit limit keeps parseInt below
     * Integer.MAX_VALUE.
     */
    void setListItem() {
        //添加或修改到本地数据库
        if (!etLight.getText().toString().equals("")) {
            if (!etLight.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etLight.getText().toString()) > 100) {
                Toast.makeText(SceneSettingV3Activity.this, resources.getString(R.string.ldcczdz), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!etTemp.getText().toString().equals("")) {
            if (!etTemp.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etTemp.getText().toString()) > 6000
                    || Integer.parseInt(etTemp.getText().toString()) < 100) {
                Toast.makeText(SceneSettingV3Activity.this, resources.getString(R.string.swfw) + " 100-6000", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // This is an upsert. If a row exists for this group and slot, its id is copied and the row
        // is updated and dropped from sceneList; otherwise a new row is inserted. In both cases
        // the new model is then added, so sceneList holds one entry per group and slot.
        Optional<SceneSettingModel> first = Stream.of(sceneList)
                .filter(model -> model.getGroupId() == lastIndex && model.getNumid() == lastGroup)
                .findFirst();
        SceneSettingModel model = new SceneSettingModel();
        model.setGroupId(lastIndex);
        model.setNumid(lastGroup);
        model.setLight(etLight.getText().toString());
        model.setTemperature(etTemp.getText().toString());
        if (first.isPresent()) {
            model.setId(first.get().getId());
            cacheDb.updateSceneSettingByGroupAndnum(model);
            sceneList.remove(first.get());
        } else {
            cacheDb.addSceneSetting(model);
        }

        sceneList.add(model);
        Toast.makeText(SceneSettingV3Activity.this, resources.getString(R.string.tjcg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Selects group position and loads its values for slot lastGroup before showing the dialog.
     */
    void dialogShow(int position) {
        if (lastIndex != position) {
            lastIndex = position;
            initDataET();
        } else {
            lastIndex = position;
        }
        //返回数据库数据

        initDataET();

        inputDialog.show();

    }

    /**
     * Each row of the current group becomes a SceneModel whose id is numid + 1, so slots 0–8 are
     * sent as 1–9. An empty brightness or temperature is sent as 1. For example, numid 2 with
     * brightness "" and temperature "3000" becomes id 3, light 1, temp 3000.
     */
    void sendData() {
        tipDialog.show();
        taskList.clear();
        Stream.of(sceneList)
                .filter(model -> model.getGroupId() == lastIndex)
                .forEach(model -> {
                    SceneModel sceneModel = new SceneModel();
                    sceneModel.setId(model.getNumid() + 1);
                    if (model.getLight().equals("")) {
                        sceneModel.setLight(1);
                    } else {
                        sceneModel.setLight(Integer.parseInt(model.getLight()));
                    }
                    if (model.getTemperature().equals("")) {
                        sceneModel.setTemp(1);
                    } else {
                        sceneModel.setTemp(Integer.parseInt(model.getTemperature()));
                    }
                    taskList.add(sceneModel);
                });

        // If the group has no stored rows, the loading dialog closes and a toast is shown without
        // contacting the device.
        if (taskList.size() <= 0) {
            tipDialog.dismiss();
            Toast.makeText(SceneSettingV3Activity.this, resources.getString(R.string.zsszytsj), Toast.LENGTH_SHORT).show();
            return;
        }
        // The write runs off the UI thread. showMessage posts its toast back to the UI thread, and
        // the input dialog is closed only when the write reports success.
        new Thread(() -> {
            if (sendEquDataV3Util.writeLuxValueV2_Num7(taskList, lastIndex, 1)) {
                showMessage(resources.getString(R.string.fsxxcg)); //发送成功
                inputDialog.dismiss();
            }

            // The loading dialog closes after the write whether it succeeded or not.
            tipDialog.dismiss(); //关闭加载提示框

        }).start();

    }

    void setModel(int mode) {
        // The toast appears only when the write reports success; a failed write shows nothing.
        if (sendEquDataV3Util.writeLuxValueV2_Num18(mode)) {
            Toast.makeText(this, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Posts the toast to the UI thread, so worker threads such as the one in sendData can call it.
     */
    void showMessage(String message) {
        runOnUiThread(() -> {
            Toast.makeText(SceneSettingV3Activity.this, message, Toast.LENGTH_SHORT).show();
        });

    }

}
