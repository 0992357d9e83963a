/*
 * Fragment screen for choosing, setting up and naming up to eight scenes, with every device write
 * going through SendEquDataV3Util. Tapping a scene sends its number and, on success, marks it red
 * and stores it in clickIndex. A long press stores the scene's group id in lastIndex and its slot
 * 0-7 in fastModelIndex, then opens a popup whose entries act on that scene. onResume loads scene,
 * jdq and fast rows from CacheTaskDb into sceneList, jdqList and fastList, and edits are written
 * back to the database. transportByte takes bytes with a type code and, for types 1 and 4, updates
 * the fast flags.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.FastModel;
import com.altenor.lamp.model.JdqSettingModel;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.util.CurrencyUtil;
import com.altenor.lamp.util.SendEquDataV3Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is the click and long-click listener for every scene and dialog button, and onClick
 * and onLongClick tell the sources apart by view id. Each 6-button view shares a case with its
 * 8-button partner, so both reach the same scene number.
 */
@SuppressLint("ValidFragment")
public class SceneV3Fragment extends Fragment implements ToFragmentListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Built in the constructor or in onCreate, and used for every device write in this fragment.
     */
    SendEquDataV3Util sendEquDataV3Util;
    /**
     * btA-btH belong to the 8-button layout and btA6-btF6 to the 6-button layout used when
     * equipmentType is 1. Pairs such as btA and btA6 map to the same scene number in onClick and
     * onLongClick.
     */
    RelativeLayout btA, btB, btC, btD, btE, btF, btG, btH, btA6, btB6, btC6, btD6, btE6, btF6;
    /**
     * Buttons of inputDialog: btLine1-btLine14 and btLineAll select lastGroup, btSetting stores
     * the typed values, btOk sends the current group and btNo closes the dialog.
     */
    Button btOk, btNo, btSetting, btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10, btLine11, btLine12, btLine13, btLine14, btLineAll;
    /**
     * Light and temperature inputs of inputDialog; empty text is accepted and is sent as 254.
     */
    EditText etLight, etTemp;
    LayoutInflater inflater;
    List<SceneSettingModel> sceneList;
    /**
     * Scene-setting dialog shared by all groups; it is opened only from the long-press popup.
     */
    AlertDialog inputDialog;
    Resources resources;
    /**
     * Database behind the three lists; updateJdqSql, setListItem, transportByte and updateFastList
     * write to it.
     */
    CacheTaskDb cacheDb;
    /**
     * Scene labels (names ending in Tv) and fast indicators (btFast names) for both layouts. A-F
     * labels in the two layouts read the same v3name keys, and a scene's fast indicator is set in
     * both layouts at once.
     */
    TextView btATv, btBTv, btCTv, btDTv, btETv, btFTv, btGTv, btHTv, btFastA, btFastB, btFastC, btFastD, btFastE, btFastF, btFastG, btFastH, btA6Tv, btB6Tv, btC6Tv, btD6Tv, btE6Tv, btF6Tv, btFastA6, btFastB6, btFastC6, btFastD6, btFastE6, btFastF6;
    /**
     * Host context. It is cast to Activity wherever work is posted to the UI thread, so it must be
     * an Activity.
     */
    Context ctx;
    String[] groupNameIten;
    /**
     * 1 selects the 6-button layout in onCreateView; any other value keeps the 8-button layout.
     */
    int equipmentType;
    /**
     * lastIndex is the group id of the last long-pressed scene (7 until then) and fastModelIndex
     * is its slot 0-7 (999 before any long press). lastGroup is the selected dialog line (0, the
     * first line button, at start). switchValue holds the fast value last sent by sendFastModel.
     */
    int lastIndex = 7, fastModelIndex = 999, lastGroup = 0, switchValue;
    /**
     * The atm_config preferences, which hold the scene names under v3name keys and the line names
     * under groupName keys.
     */
    SharedPreferences sp;
    /**
     * Loading dialog shown during sends. After a fast toggle it stays open until transportByte
     * handles type 1.
     */
    QMUITipDialog tipDialog;
    /**
     * Reused buffer of SceneModel rows for the next write. sendData and sendDataList clear and
     * refill it, and sendDataList does so on a worker thread.
     */
    List<SceneModel> taskList = new LinkedList<>();
    /**
     * sbA-sbD mirror jdq rows 0-3 of the current group. switchScene flips the 8-button layout
     * between scenes A-D and E-H.
     */
    SwitchButton sbA, sbB, sbC, sbD, switchScene;
    Button jdqNo, jdqOk;
    /**
     * jdq rows keyed by groupId and numid; updateJdqSql moves the row it changes to the end of a
     * fresh list.
     */
    List<JdqSettingModel> jdqList;
    /**
     * Fast rows for slots 0-7 of AtmOsApplication.mac; switchValue 1 shows that slot's fast
     * indicator.
     */
    List<FastModel> fastList;
    /**
     * jdq dialog holding sbA-sbD, jdqOk and jdqNo; like inputDialog, it is built once and reused
     * for every group.
     */
    AlertDialog jdqDialog;
    /**
     * sceneMoreBt opens mNormalPopupMore, and allsetBt sends every cached group through
     * sendDataList.
     */
    Button sceneMoreBt, allsetBt;
    View v;
    /**
     * mNormalPopup is the long-press popup and mNormalPopupMore the menu behind sceneMoreBt. Each
     * is built once, on first use.
     */
    QMUIPopup mNormalPopup, mNormalPopupMore;
    /**
     * Entries of mNormalPopup. fastModel shows either the ksk or the ksg string, and that text is
     * read back later as the current fast state.
     */
    TextView tvJDQ, fastModel;
    /**
     * Dialog style passed to create() in showEditTextDialog.
     */
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Scene area background, which gets the 6-button image when equipmentType is 1.
     */
    FrameLayout frameLayout;
    /**
     * Scene number of the last successful tap in setModel, or 999 if none has succeeded yet.
     * sendFastModel compares it with fastModelIndex.
     */
    int clickIndex = 999;

    /**
     * Context and device type are passed through the constructor, which is why the ValidFragment
     * lint check is suppressed; the type also goes in the arguments for the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public SceneV3Fragment(Context ctx,int type) {
        this.ctx = ctx;
        sendEquDataV3Util = new SendEquDataV3Util(ctx);
        this.equipmentType = type;
        Bundle args = new Bundle();
        args.putInt("equipmentType", type);
        setArguments(args);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SceneV3Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx and its saved type. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV3Util = new SendEquDataV3Util(ctx);
            equipmentType = getArguments().getInt("equipmentType");
        }
    }

    /**
     * Inflates the layout and wires all views. For equipmentType 1 it swaps to the 6-button layout
     * and hides switchScene, whose A-D/E-H toggle only applies to the 8-button buttons. initViews
     * has just reset fastList to an empty list, so initFastTv hides every fast indicator here;
     * transportByte shows them again later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null root, so the XML root's layout parameters are not resolved against
        // a container.
        v = inflater.inflate(R.layout.fragment_scene_v3, null);
        resources = ctx.getResources();
        initViews();
        if (this.equipmentType==1){
            frameLayout.setBackgroundResource(R.mipmap.v3sceneback6);
            btA.setVisibility(View.GONE);
            btB.setVisibility(View.GONE);
            btC.setVisibility(View.GONE);
            btD.setVisibility(View.GONE);
            btA6.setVisibility(View.VISIBLE);
            btB6.setVisibility(View.VISIBLE);
            btC6.setVisibility(View.VISIBLE);
            btD6.setVisibility(View.VISIBLE);
            btE6.setVisibility(View.VISIBLE);
            btF6.setVisibility(View.VISIBLE);
            switchScene.setVisibility(View.GONE);
        }
        initFastTv();
        sendEquDataV3Util.sendEquNum44_18();
        return v;
    }

    //初始化
    private void initViews() {
        // sp must be assigned before initGroupNameItem, which reads the line names from it. Both
        // dialogs are built here before any data is loaded, and neither can be cancelled, so they
        // close only through code.
        sp=getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        jdqList = new LinkedList<>();
        fastList = new ArrayList<>();
        cacheDb = new CacheTaskDb(ctx);
        tipDialog = new QMUITipDialog.Builder(ctx).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resources.getString(R.string.zhengzaijiazai)).create();
        initGroupNameItem();
        // Inflated once and reused for every group; only the selected line and the field texts
        // change between uses.
        View viewLine = LayoutInflater.from(ctx).inflate(R.layout.activity_scene_setting_v2_14_line, null);
        btLine1 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_1_bt);
        btLine2 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_2_bt);
        btLine3 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_3_bt);
        btLine4 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_4_bt);
        btLine5 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_5_bt);
        btLine6 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_6_bt);
        btLine7 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_7_bt);
        btLine8 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_8_bt);
        btLine9 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_9_bt);
        btLine10 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_10_bt);
        btLine11 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_11_bt);
        btLine12 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_12_bt);
        btLine13 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_13_bt);
        btLine14 = viewLine.findViewById(R.id.activity_scene_setting_v2_line_14_bt);
        btLineAll = viewLine.findViewById(R.id.activity_scene_setting_v2_line_all_bt);
        btSetting = viewLine.findViewById(R.id.activity_scene_setting_v2_line_setting_bt);
        btOk = viewLine.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
        btNo = viewLine.findViewById(R.id.activity_scene_setting_v2_line_no_bt);
        etLight = viewLine.findViewById(R.id.activity_scene_setting_v2_line_light_et);
        etTemp = viewLine.findViewById(R.id.activity_scene_setting_v2_line_temp_et);
        inputDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(viewLine).create();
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
        if (AtmOsApplication.v3Version == 1) {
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
        View jdqView = LayoutInflater.from(ctx).inflate(R.layout.activity_jdq_setting_v3_line, null);
        jdqOk = jdqView.findViewById(R.id.activity_jdq_setting_v3_line_ok_bt);
        jdqNo = jdqView.findViewById(R.id.activity_jdq_setting_v3_line_no_bt);
        sbA = jdqView.findViewById(R.id.switch_button_a);
        sbB = jdqView.findViewById(R.id.switch_button_b);
        sbC = jdqView.findViewById(R.id.switch_button_c);
        sbD = jdqView.findViewById(R.id.switch_button_d);
        jdqDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(jdqView).create();
        jdqDialog.setCancelable(false);
        // Each switch writes only when its new state differs from the cached row. isUpdateSwitch
        // turns the listener into a no-op when the switch already matches, for example when
        // initJdqSwitch sets it from that same row.
        sbA.setOnCheckedChangeListener((view, isChecked) -> {
            if (isUpdateSwitch(isChecked,0)){
                updateJdqSql(0);
            }
        });
        sbB.setOnCheckedChangeListener((view, isChecked) -> {
            if (isUpdateSwitch(isChecked,1)){
                updateJdqSql(1);
            }
        });
        sbC.setOnCheckedChangeListener((view, isChecked) -> {
            if (isUpdateSwitch(isChecked,2)){
                updateJdqSql(2);
            }
        });
        sbD.setOnCheckedChangeListener((view, isChecked) -> {
            if (isUpdateSwitch(isChecked,3)){
                updateJdqSql(3);
            }
        });
        btA = v.findViewById(R.id.a_bt);
        btB = v.findViewById(R.id.b_bt);
        btC = v.findViewById(R.id.c_bt);
        btD = v.findViewById(R.id.d_bt);
        btE = v.findViewById(R.id.e_bt);
        btF = v.findViewById(R.id.f_bt);
        btG = v.findViewById(R.id.g_bt);
        btH = v.findViewById(R.id.h_bt);
        btATv = v.findViewById(R.id.a_tv);
        btBTv = v.findViewById(R.id.b_tv);
        btCTv = v.findViewById(R.id.c_tv);
        btDTv = v.findViewById(R.id.d_tv);
        btETv = v.findViewById(R.id.e_tv);
        btFTv = v.findViewById(R.id.f_tv);
        btGTv = v.findViewById(R.id.g_tv);
        btHTv = v.findViewById(R.id.h_tv);
        btFastA = v.findViewById(R.id.fast_a_tv);
        btFastB = v.findViewById(R.id.fast_b_tv);
        btFastC = v.findViewById(R.id.fast_c_tv);
        btFastD = v.findViewById(R.id.fast_d_tv);
        btFastE = v.findViewById(R.id.fast_e_tv);
        btFastF = v.findViewById(R.id.fast_f_tv);
        btFastG = v.findViewById(R.id.fast_g_tv);
        btFastH = v.findViewById(R.id.fast_h_tv);
        switchScene = v.findViewById(R.id.switch_scene);
        frameLayout=v.findViewById(R.id.center_scene_fl);
        btA6 = v.findViewById(R.id.a_6_bt);
        btB6 = v.findViewById(R.id.b_6_bt);
        btC6 = v.findViewById(R.id.c_6_bt);
        btD6 = v.findViewById(R.id.d_6_bt);
        btE6 = v.findViewById(R.id.e_6_bt);
        btF6 = v.findViewById(R.id.f_6_bt);
        btA6Tv = v.findViewById(R.id.a_6_tv);
        btB6Tv = v.findViewById(R.id.b_6_tv);
        btC6Tv = v.findViewById(R.id.c_6_tv);
        btD6Tv = v.findViewById(R.id.d_6_tv);
        btE6Tv = v.findViewById(R.id.e_6_tv);
        btF6Tv = v.findViewById(R.id.f_6_tv);
        btFastA6 = v.findViewById(R.id.fast_a_6_tv);
        btFastB6 = v.findViewById(R.id.fast_b_6_tv);
        btFastC6 = v.findViewById(R.id.fast_c_6_tv);
        btFastD6 = v.findViewById(R.id.fast_d_6_tv);
        btFastE6 = v.findViewById(R.id.fast_e_6_tv);
        btFastF6 = v.findViewById(R.id.fast_f_6_tv);

        // The switch shows either A-D or E-H. The new state (1 for E-H, 0 for A-D) is sent with
        // sendEquNum44_15 when v3Version is 2 or less and with sendEquNum43_21 otherwise. The
        // buttons change even if the send fails; only a successful send shows a toast.
        switchScene.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                btA.setVisibility(View.GONE);
                btB.setVisibility(View.GONE);
                btC.setVisibility(View.GONE);
                btD.setVisibility(View.GONE);
                btE.setVisibility(View.VISIBLE);
                btF.setVisibility(View.VISIBLE);
                btG.setVisibility(View.VISIBLE);
                btH.setVisibility(View.VISIBLE);
                if (AtmOsApplication.v3Version <= 2) {
                    if (sendEquDataV3Util.sendEquNum44_15((byte) 1)) {
                        Toast.makeText(ctx, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (sendEquDataV3Util.sendEquNum43_21((byte) 1)) {
                        Toast.makeText(ctx, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                btA.setVisibility(View.VISIBLE);
                btB.setVisibility(View.VISIBLE);
                btC.setVisibility(View.VISIBLE);
                btD.setVisibility(View.VISIBLE);
                btE.setVisibility(View.GONE);
                btF.setVisibility(View.GONE);
                btG.setVisibility(View.GONE);
                btH.setVisibility(View.GONE);
                if (AtmOsApplication.v3Version <= 2) {
                    if (sendEquDataV3Util.sendEquNum44_15((byte) 0)) {
                        Toast.makeText(ctx, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (sendEquDataV3Util.sendEquNum43_21((byte) 0)) {
                        Toast.makeText(ctx, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        sceneMoreBt=v.findViewById(R.id.alarm_clock_config_setting_tv);
        allsetBt=v.findViewById(R.id.allset_bt);
        // Names are read per letter. A-F use the same key for both layouts, so a rename in
        // showEditTextDialog shows in both.
        btATv.setText(sp.getString("v3nameA", "A"));
        btBTv.setText(sp.getString("v3nameB", "B"));
        btCTv.setText(sp.getString("v3nameC", "C"));
        btDTv.setText(sp.getString("v3nameD", "D"));
        btETv.setText(sp.getString("v3nameE", "E"));
        btFTv.setText(sp.getString("v3nameF", "F"));
        btGTv.setText(sp.getString("v3nameG", "G"));
        btHTv.setText(sp.getString("v3nameH", "H"));
        btA6Tv.setText(sp.getString("v3nameA", "A"));
        btB6Tv.setText(sp.getString("v3nameB", "B"));
        btC6Tv.setText(sp.getString("v3nameC", "C"));
        btD6Tv.setText(sp.getString("v3nameD", "D"));
        btE6Tv.setText(sp.getString("v3nameE", "E"));
        btF6Tv.setText(sp.getString("v3nameF", "F"));
        // Marks the starting line (lastGroup 0, the first line button) as selected, so
        // updateItemBack has a marked line to clear on the first change.
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        btA.setOnClickListener(this);
        btB.setOnClickListener(this);
        btC.setOnClickListener(this);
        btD.setOnClickListener(this);
        btE.setOnClickListener(this);
        btF.setOnClickListener(this);
        btG.setOnClickListener(this);
        btH.setOnClickListener(this);
        btA6.setOnClickListener(this);
        btB6.setOnClickListener(this);
        btC6.setOnClickListener(this);
        btD6.setOnClickListener(this);
        btE6.setOnClickListener(this);
        btF6.setOnClickListener(this);
        btA.setOnLongClickListener(this);
        btB.setOnLongClickListener(this);
        btC.setOnLongClickListener(this);
        btD.setOnLongClickListener(this);
        btE.setOnLongClickListener(this);
        btF.setOnLongClickListener(this);
        btG.setOnLongClickListener(this);
        btH.setOnLongClickListener(this);
        btA6.setOnLongClickListener(this);
        btB6.setOnLongClickListener(this);
        btC6.setOnLongClickListener(this);
        btD6.setOnLongClickListener(this);
        btE6.setOnLongClickListener(this);
        btF6.setOnLongClickListener(this);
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
        jdqOk.setOnClickListener(this);
        jdqNo.setOnClickListener(this);
        sceneMoreBt.setOnClickListener(this);
        allsetBt.setOnClickListener(this);
    }

    /**
     * Reloads scene, jdq and fast rows from CacheTaskDb, with fast rows limited to
     * AtmOsApplication.mac. It then refreshes the dialog inputs and jdq switches on the UI thread.
     * Called from onResume, so the lists are filled only once the fragment is resumed.
     */
    void initData() {
        sceneList = new ArrayList<>();
        sceneList = cacheDb.queryAllSceneSetting();
        fastList = cacheDb.queryAllFastModel(AtmOsApplication.mac);
        jdqList = cacheDb.queryAllJdqSetting();
        ((Activity) ctx).runOnUiThread(() -> {
            initDataET();
            initJdqSwitch();
        });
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

    /**
     * Sets sbA-sbD from the current group's jdq rows. A switch with no matching row keeps its
     * earlier state, for example from the group shown before.
     */
    void initJdqSwitch() {
        // numid < 4 keeps only rows that have a switch; returnSwitch gives null for any other
        // numid.
        Stream.of(jdqList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() < 4).forEach(value -> {
            if (value.getSwitchValue() == 0) {
                returnSwitch(value.getNumid()).setChecked(false);
            } else {
                returnSwitch(value.getNumid()).setChecked(true);
            }
        });
    }

    /**
     * Flips the cached switchValue of row (lastIndex, index): 0 becomes 1 and anything else
     * becomes 0. The row must exist, because get() throws on an empty Optional. If the database
     * update fails, a message is shown and the switch is set back to the state it had before the
     * flip.
     */
    void updateJdqSql(int index) {
        JdqSettingModel jdqModel = Stream.of(jdqList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() == index).findFirst().get();
        if (jdqModel.getSwitchValue() == 0) {
            jdqModel.setSwitchValue(1);
        } else {
            jdqModel.setSwitchValue(0);
        }
        if (cacheDb.updateJdqSettingByGroupAndnum(jdqModel)) {
            showMessage(resources.getString(R.string.gxcg));
            // Removes every entry for this pair and appends the changed model, leaving one entry
            // for it in a new list.
            jdqList = Stream.of(jdqList).filter(value -> value.getGroupId() != lastIndex || value.getNumid() != index).collect(Collectors.toList());
            jdqList.add(jdqModel);
        } else {
            showMessage(resources.getString(R.string.gxsb));
            if (jdqModel.getSwitchValue() == 0) {
                returnSwitch(index).setChecked(true);
            } else {
                returnSwitch(index).setChecked(false);
            }
        }
    }

    /**
     * Maps jdq numid 0-3 to sbA-sbD; any other index gives null.
     */
    SwitchButton returnSwitch(int index) {
        switch (index) {
            case 0:
                return sbA;
            case 1:
                return sbB;
            case 2:
                return sbC;
            case 3:
                return sbD;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_6_bt:
            case R.id.a_bt:
                setModel(0);
                break;
            case R.id.b_6_bt:
            case R.id.b_bt:
                setModel(1);
                break;
            case R.id.c_6_bt:
            case R.id.c_bt:
                setModel(2);
                break;
            case R.id.d_6_bt:
            case R.id.d_bt:
                setModel(3);
                break;
            case R.id.e_6_bt:
            case R.id.e_bt:
                setModel(4);
                break;
            case R.id.f_6_bt:
            case R.id.f_bt:
                setModel(5);
                break;
            case R.id.g_bt:
                setModel(6);
                break;
            case R.id.h_bt:
                setModel(7);
                break;
            case R.id.alarm_clock_config_setting_tv:
                initNormalPopupIfNeedMore();
                // Style and direction are set on every show, so they apply even though the popup
                // is built only once.
                mNormalPopupMore.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopupMore.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                mNormalPopupMore.show(view);
                break;
            case R.id.allset_bt:
                sendDataList(sceneList);
                break;
            case R.id.switch_button_a:
                System.out.println();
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
                // 254 is the ALL line. returnItemSelected and the stored scene rows use the same
                // value, and sendData turns it into id 255.
                updateItemBack(254);
                break;
            case R.id.activity_scene_setting_v2_line_no_bt:
                inputDialog.dismiss();
                break;
            case R.id.activity_scene_setting_v2_line_ok_bt:
                sendData();
                break;
            case R.id.activity_scene_setting_v2_line_setting_bt:
                setListItem();
                break;
            case R.id.activity_jdq_setting_v3_line_ok_bt:
                sendJdqData();
                break;
            case R.id.activity_jdq_setting_v3_line_no_bt:
                jdqDialog.dismiss();
                break;
        }
    }

    /**
     * Sends the cached lines of group lastIndex. Each id is numid plus 1, and an empty light or
     * temperature becomes 254: numid 0 with light "50" and temperature "" gives id 1, light 50,
     * temp 254. With v3Version 1, numid 9-13 are left out, matching the lines hidden in initViews.
     * The write runs on a worker thread; inputDialog closes only on success, while tipDialog
     * closes in every case.
     */
    void sendData() {
        tipDialog.show();
        taskList.clear();
        Stream.of(sceneList).filter(value -> value.getGroupId() == lastIndex).forEach(value -> {
            SceneModel model = new SceneModel();
            model.setId(value.getNumid() + 1);
            // An empty value was never set by the user and is sent as 254.
            if (value.getLight().equals("")) {
                model.setLight(254);
            } else {
                model.setLight(Integer.parseInt(value.getLight()));
            }
            if (value.getTemperature().equals("")) {
                model.setTemp(254);
            } else {
                model.setTemp(Integer.parseInt(value.getTemperature()));
            }
            if (AtmOsApplication.v3Version == 1 && (value.getNumid() == 9 || value.getNumid() == 10|| value.getNumid() == 11|| value.getNumid() == 12|| value.getNumid() == 13)) {

            } else {
                taskList.add(model);
            }
        });
        // No rows for this group, or only excluded ones: nothing is sent, and a toast is shown
        // instead.
        if (taskList.size() <= 0) {
            tipDialog.dismiss();
            Toast.makeText(ctx, resources.getString(R.string.zsszytsj), Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            if (sendEquDataV3Util.writeLuxValueV2_Num7(taskList, lastIndex, AtmOsApplication.v3Version)) {
                showMessage(resources.getString(R.string.fsxxcg));
                inputDialog.dismiss();
            }
            tipDialog.dismiss();
        }).start();
    }

    /**
     * Sends all jdq rows of the current group through writeLuxValueV2_Num29 on a worker thread.
     * The jdq dialog closes only on success; the loading dialog closes in every case.
     */
    void sendJdqData() {
        tipDialog.show();
        new Thread(() -> {
            if (sendEquDataV3Util.writeLuxValueV2_Num29(Stream.of(jdqList).filter(j -> j.getGroupId() == lastIndex).collect(Collectors.toList()), lastIndex)) {
                showMessage(resources.getString(R.string.fsxxcg));
                jdqDialog.dismiss();
            }
            tipDialog.dismiss();
        }).start();
    }

    /**
     * Checks and stores the typed values for (lastIndex, lastGroup) without sending them. Empty
     * fields pass; otherwise light must be 0-100 and temperature 2700-6000, so "150" or "2000"
     * gets a toast. Text longer than 9 characters fails before parseInt runs, so parseInt never
     * receives a number too large for an int.
     */
    void setListItem() {
        if (!etLight.getText().toString().equals("") && (etLight.length() > 9 || Integer.parseInt((etLight.getText().toString())) > 100 || Integer.parseInt((etLight.getText().toString())) < 0)) {
            Toast.makeText(ctx, resources.getString(R.string.ldqzfw), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!etTemp.getText().toString().equals("") && (etTemp.length() > 9 || Integer.parseInt((etTemp.getText().toString())) > 6000 || Integer.parseInt((etTemp.getText().toString())) < 2700)) {
            Toast.makeText(ctx, resources.getString(R.string.swqzfw), Toast.LENGTH_SHORT).show();
            return;
        }
        // Looked up first so that its database id carries over to the new model and the old object
        // can be removed from sceneList.
        Optional<SceneSettingModel> modelOpt = Stream.of(sceneList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() == lastGroup).findFirst();
        SceneSettingModel model = new SceneSettingModel();
        model.setGroupId(lastIndex);
        model.setNumid(lastGroup);
        model.setLight(etLight.getText().toString());
        model.setTemperature(etTemp.getText().toString());
        if (modelOpt.isPresent()) {
            model.setId(modelOpt.get().getId());
            cacheDb.updateSceneSettingByGroupAndnum(model);
            sceneList.remove(modelOpt.get());
        } else {
            cacheDb.addSceneSetting(model);
        }
        sceneList.add(model);
        Toast.makeText(ctx, resources.getString(R.string.tjcg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the inputs for the current group and line before showing, because the same dialog
     * view serves every group.
     */
    void dialogShow() {
        initDataET();
        inputDialog.show();
    }

    /**
     * Sets the switches from the current group's rows before showing, because the same dialog
     * serves every group.
     */
    void jdqDialogShow() {
        initJdqSwitch();
        jdqDialog.show();
    }

    /**
     * Moves the selected look from line lastGroup to group and reloads the inputs for the new
     * line. Selecting the line that is already selected does nothing. group must be 0-13 or 254,
     * because returnItemSelected gives null for any other value.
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
     * Sends scene number 0-7 on the calling thread. Only on success does it record clickIndex and
     * recolour the labels; on failure the screen stays unchanged.
     */
    void setModel(int model) {
        if (sendEquDataV3Util.writeLuxValueV2_Num18(model)) {
            clickIndex=model;
            updateSceneBack(model);
            Toast.makeText(ctx, resources.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paints the chosen scene's label red and the others in its half white. In the 8-button
     * layout, scenes 0-3 reset A-D and scenes 4-7 reset E-H, leaving the other half as it was. In
     * the 6-button layout, scenes 0-5 reset all six labels, while 6 and 7 change only G and H.
     */
    void updateSceneBack(int model) {
        switch (model) {
            case 0:
                btATv.setTextColor(Color.RED);
                btBTv.setTextColor(Color.WHITE);
                btCTv.setTextColor(Color.WHITE);
                btDTv.setTextColor(Color.WHITE);
                btA6Tv.setTextColor(Color.RED);
                btB6Tv.setTextColor(Color.WHITE);
                btC6Tv.setTextColor(Color.WHITE);
                btD6Tv.setTextColor(Color.WHITE);
                btE6Tv.setTextColor(Color.WHITE);
                btF6Tv.setTextColor(Color.WHITE);
                break;
            case 1:
                btATv.setTextColor(Color.WHITE);
                btBTv.setTextColor(Color.RED);
                btCTv.setTextColor(Color.WHITE);
                btDTv.setTextColor(Color.WHITE);
                btA6Tv.setTextColor(Color.WHITE);
                btB6Tv.setTextColor(Color.RED);
                btC6Tv.setTextColor(Color.WHITE);
                btD6Tv.setTextColor(Color.WHITE);
                btE6Tv.setTextColor(Color.WHITE);
                btF6Tv.setTextColor(Color.WHITE);
                break;
            case 2:
                btATv.setTextColor(Color.WHITE);
                btBTv.setTextColor(Color.WHITE);
                btCTv.setTextColor(Color.RED);
                btDTv.setTextColor(Color.WHITE);
                btA6Tv.setTextColor(Color.WHITE);
                btB6Tv.setTextColor(Color.WHITE);
                btC6Tv.setTextColor(Color.RED);
                btD6Tv.setTextColor(Color.WHITE);
                btE6Tv.setTextColor(Color.WHITE);
                btF6Tv.setTextColor(Color.WHITE);
                break;
            case 3:
                btATv.setTextColor(Color.WHITE);
                btBTv.setTextColor(Color.WHITE);
                btCTv.setTextColor(Color.WHITE);
                btDTv.setTextColor(Color.RED);
                btA6Tv.setTextColor(Color.WHITE);
                btB6Tv.setTextColor(Color.WHITE);
                btC6Tv.setTextColor(Color.WHITE);
                btD6Tv.setTextColor(Color.RED);
                btE6Tv.setTextColor(Color.WHITE);
                btF6Tv.setTextColor(Color.WHITE);
                break;
            case 4:
                btETv.setTextColor(Color.RED);
                btFTv.setTextColor(Color.WHITE);
                btGTv.setTextColor(Color.WHITE);
                btHTv.setTextColor(Color.WHITE);
                btA6Tv.setTextColor(Color.WHITE);
                btB6Tv.setTextColor(Color.WHITE);
                btC6Tv.setTextColor(Color.WHITE);
                btD6Tv.setTextColor(Color.WHITE);
                btE6Tv.setTextColor(Color.RED);
                btF6Tv.setTextColor(Color.WHITE);
                break;
            case 5:
                btETv.setTextColor(Color.WHITE);
                btFTv.setTextColor(Color.RED);
                btGTv.setTextColor(Color.WHITE);
                btHTv.setTextColor(Color.WHITE);
                btA6Tv.setTextColor(Color.WHITE);
                btB6Tv.setTextColor(Color.WHITE);
                btC6Tv.setTextColor(Color.WHITE);
                btD6Tv.setTextColor(Color.WHITE);
                btE6Tv.setTextColor(Color.WHITE);
                btF6Tv.setTextColor(Color.RED);
                break;
            case 6:
                btETv.setTextColor(Color.WHITE);
                btFTv.setTextColor(Color.WHITE);
                btGTv.setTextColor(Color.RED);
                btHTv.setTextColor(Color.WHITE);
                break;
            case 7:
                btETv.setTextColor(Color.WHITE);
                btFTv.setTextColor(Color.WHITE);
                btGTv.setTextColor(Color.WHITE);
                btHTv.setTextColor(Color.RED);
                break;
        }
    }

    Button returnItemSelected(int group) {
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
            case 254:
                return btLineAll;
        }
        return null;
    }

    /**
     * Posts a toast to the UI thread, so the worker threads in sendData, sendJdqData,
     * sendFastModel and sendDataList can report results.
     */
    void showMessage(String msg) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A-D set lastIndex to 7-10 and E-H set it to 23-26, with fastModelIndex 0-7 in the same
     * order, so E gives 23 and 4. initNormalPopupIfNeed must run first because it creates tvJDQ
     * and fastModel. Only A-D make those two entries visible; E-H leave their visibility as it
     * was. Returning true consumes the long press, so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.a_6_bt:
            case R.id.a_bt:
                lastIndex = 7;
                fastModelIndex = 0;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                tvJDQ.setVisibility(View.VISIBLE);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.b_6_bt:
            case R.id.b_bt:
                lastIndex = 8;
                fastModelIndex = 1;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                tvJDQ.setVisibility(View.VISIBLE);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.c_6_bt:
            case R.id.c_bt:
                lastIndex = 9;
                fastModelIndex = 2;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                tvJDQ.setVisibility(View.VISIBLE);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.d_6_bt:
            case R.id.d_bt:
                lastIndex = 10;
                fastModelIndex = 3;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                tvJDQ.setVisibility(View.VISIBLE);
                fastModel.setVisibility(View.VISIBLE);
                updateFastButtonUI();
                return true;
            case R.id.e_6_bt:
            case R.id.e_bt:
                lastIndex = 23;
                fastModelIndex = 4;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                updateFastButtonUI();
                return true;
            case R.id.f_6_bt:
            case R.id.f_bt:
                lastIndex = 24;
                fastModelIndex = 5;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                updateFastButtonUI();
                return true;
            case R.id.g_bt:
                lastIndex = 25;
                fastModelIndex = 6;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                updateFastButtonUI();
                return true;
            case R.id.h_bt:
                lastIndex = 26;
                fastModelIndex = 7;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(view);
                updateFastButtonUI();
                return true;
        }
        return false;
    }

    /**
     * Builds the long-press popup once as a vertical list of entries. They open inputDialog, open
     * the jdq dialog, open the rename dialog and toggle fast mode. Each listener reads lastIndex
     * or fastModelIndex when tapped, so one popup serves every scene.
     */
    private void initNormalPopupIfNeed() {
        if (mNormalPopup == null) {
            mNormalPopup = QMUIPopups.popup(ctx);
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int p = QMUIDisplayHelper.dp2px(getContext(), 15);
            linearLayout.setPadding(p, p, p, p);
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tv.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1.0f);
            tv.setBackgroundResource(R.drawable.white_hui);
            tv.setPadding(0, 0, 0, 0);
            tv.setText(resources.getString(R.string.szfz));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(tv);

            // One LayoutParams object with a top margin is shared by the last three entries to
            // space each from the one above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layoutParams.setMargins(0, p, 0, 0);

            tvJDQ = new TextView(getContext());
            tvJDQ.setLayoutParams(layoutParams);
            tvJDQ.setBackgroundResource(R.drawable.white_hui);
            tvJDQ.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1.0f);
            tvJDQ.setText(resources.getString(R.string.szjdq));
            tvJDQ.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(tvJDQ);

            TextView tvChangeName = new TextView(getContext());
            tvChangeName.setLayoutParams(layoutParams);
            tvChangeName.setBackgroundResource(R.drawable.white_hui);
            tvChangeName.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1.0f);
            tvChangeName.setText(resources.getString(R.string.ggmc));
            tvChangeName.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(tvChangeName);

            fastModel = new TextView(getContext());
            fastModel.setLayoutParams(layoutParams);
            fastModel.setBackgroundResource(R.drawable.white_hui);
            fastModel.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1.0f);
            fastModel.setText(resources.getString(R.string.ksg));
            fastModel.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(fastModel);
            mNormalPopup.view(linearLayout);
            // The scene dialog is refused while the fast entry shows the ksk string, which
            // updateFastButtonUI sets when this slot's fast row has switchValue 1.
            tv.setOnClickListener(view -> {
                if (fastModel.getText().equals(resources.getString(R.string.ksk))) {
                    showMessage("设置场景参数请先关闭快速!");
                    return;
                }
                dialogShow();
            });
            // jdq rows are handled only for slots 0-3 (A-D); higher slots get a message instead.
            tvJDQ.setOnClickListener(view -> {
                if (fastModelIndex > 3) {
                    showMessage("继电器设置仅支持A-D按键");
                    return;
                }
                jdqDialogShow();
            });
            fastModel.setOnClickListener(view -> {
                sendFastModel();
            });
            tvChangeName.setOnClickListener(view -> {
                showEditTextDialog();
            });
        }
    }

    /**
     * Builds the more menu once: a scroll view with a single entry that sends the preset list from
     * CurrencyUtil.getJYZM through sendDataList, the same path allset_bt uses for the cached rows.
     */
    private void initNormalPopupIfNeedMore() {
        if (mNormalPopupMore == null) {
            mNormalPopupMore = QMUIPopups.popup(getContext());
            ScrollView scrollView=new ScrollView(getContext());
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.addView(linearLayout);

            int p = QMUIDisplayHelper.dp2px(getContext(), 15);
            linearLayout.setPadding(p, p, p, p);
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tv.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1.0f);
            tv.setBackgroundResource(R.drawable.white_hui);
            tv.setPadding(0, 0, 0, 0);
            tv.setText("教育照明");
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(tv);
            mNormalPopupMore.view(scrollView);
            tv.setOnClickListener(view->{
                sendDataList(CurrencyUtil.getJYZM());
            });
        }
    }

    /**
     * Returns true when the switch state differs from cached row (lastIndex, index): checked while
     * stored 0, or unchecked while stored non-zero. Example: stored 1 with isChecked true gives
     * false, so nothing is written. The row must exist, as in updateJdqSql.
     */
    boolean isUpdateSwitch(boolean isChecked,int index){
        JdqSettingModel jdqModel = Stream.of(jdqList).filter(value -> value.getGroupId() == lastIndex && value.getNumid() == index).findFirst().get();
        if (isChecked){
            if (jdqModel.getSwitchValue() == 0) {
                return true;
            }
        }else{
            if (jdqModel.getSwitchValue() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the ksk string when slot fastModelIndex has a row with switchValue 1, and ksg
     * otherwise, including when there is no row. The popup and sendFastModel read this text back
     * as the fast state.
     */
    void updateFastButtonUI(){
        ((Activity) ctx).runOnUiThread(() -> {
            Optional<FastModel> optionalFastList = Stream.of(fastList).filter(value -> value.getGroupId() == fastModelIndex).findFirst();
            if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                fastModel.setText(resources.getString(R.string.ksk));
            } else {
                fastModel.setText(resources.getString(R.string.ksg));
            }
        });
    }

    /**
     * Toggles fast mode for slot fastModelIndex. Switching on (entry not showing ksk) needs a
     * successful tap on this same scene: clickIndex 999 or another slot gets a toast and stops.
     * Switching off has no such check. The value sent is the opposite of the shown state and is
     * kept in switchValue for transportByte. On success tipDialog opens, and transportByte closes
     * it for type 1.
     */
    void sendFastModel() {
        if (!fastModel.getText().equals(resources.getString(R.string.ksk))){
            if (clickIndex==999){
                Toast.makeText(ctx, resources.getString(R.string.qxszcj), Toast.LENGTH_SHORT).show();
                return;
            }
            if (fastModelIndex!=clickIndex){
                Toast.makeText(ctx,resources.getString(R.string.ksmsydqcjbf), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        new Thread(() -> {
            if (fastModel.getText().equals(resources.getString(R.string.ksk))) {
                switchValue = 0;
            } else {
                switchValue = 1;
            }
            if (sendEquDataV3Util.sendEquNum43_28(switchValue, fastModelIndex)) {
                ((Activity) ctx).runOnUiThread(() -> tipDialog.show());
            } else {
                showMessage(resources.getString(R.string.fsxxsb));
            }
        }).start();
    }

    /**
     * Renames the long-pressed scene. A name of 1-4 characters is saved under the v3name key
     * picked by lastIndex (7 for A through 26 for H) and shown on each layout's label where one
     * exists. commit writes it synchronously before the dialog closes. Longer or empty input shows
     * a toast and leaves the dialog open.
     */
    private void showEditTextDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle(resources.getString(R.string.xgcjmc))
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    if (text != null && text.length() > 0&&text.length()<5) {
                        SharedPreferences.Editor editor=sp.edit();
                        switch (lastIndex){
                            case 7:
                                editor.putString("v3nameA",text+"");
                                btATv.setText(text+"");
                                btA6Tv.setText(text+"");
                                break;
                            case 8:
                                editor.putString("v3nameB",text+"");
                                btBTv.setText(text+"");
                                btB6Tv.setText(text+"");
                                break;
                            case 9:
                                editor.putString("v3nameC",text+"");
                                btCTv.setText(text+"");
                                btC6Tv.setText(text+"");
                                break;
                            case 10:
                                editor.putString("v3nameD",text+"");
                                btDTv.setText(text+"");
                                btD6Tv.setText(text+"");
                                break;
                            case 23:
                                editor.putString("v3nameE",text+"");
                                btETv.setText(text+"");
                                btE6Tv.setText(text+"");
                                break;
                            case 24:
                                editor.putString("v3nameF",text+"");
                                btFTv.setText(text+"");
                                btF6Tv.setText(text+"");
                                break;
                            case 25:
                                editor.putString("v3nameG",text+"");
                                btGTv.setText(text+"");
                                break;
                            case 26:
                                editor.putString("v3nameH",text+"");
                                btHTv.setText(text+"");
                                break;
                        }
                        editor.commit();
                        dialog.dismiss();
                    } else if (text != null && text.length() >4) {
                        Toast.makeText(getActivity(), resources.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), resources.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    /**
     * Refills the lists each time the fragment resumes, so rows changed while it was away are
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();

    }

    /**
     * Sends up to eight groups in turn on one worker thread, refilling taskList each time and
     * using the same id, 254 and v3Version rules as sendData. The first failed write breaks the
     * loop with i below 8; otherwise i reaches 8 and success is shown, even if nothing was sent.
     * Example: a failure at i 2 (group 9) leaves groups 7 and 8 written and shows the failure
     * toast.
     */
    void sendDataList(List<SceneSettingModel> scenseList){
        tipDialog.show();
        new Thread(() -> {
            int i;
            for (i = 0; i < 8; i++) {
                taskList.clear();
                int group=groupIndex(i);
                // This local list hides the field sceneList inside the lambda and holds only the
                // rows of one group.
                List<SceneSettingModel> sceneList=Stream.of(scenseList).filter(value -> value.getGroupId() == group).collect(Collectors.toList());
                // groupIndex gives 7, 8, 9, 10, 23, 24, 25, 26. Every group with rows in the list
                // is written: all eight for the stored list, and the six groups 7-24 that the
                // preset list holds. A group with no rows is skipped and is no failure.
                if (!sceneList.isEmpty()){
                    Stream.of(sceneList).forEach(value -> {
                        SceneModel model = new SceneModel();
                        model.setId(value.getNumid() + 1);
                        if (value.getLight().equals("")) {
                            model.setLight(254);
                        } else {
                            model.setLight(Integer.parseInt(value.getLight()));
                        }
                        if (value.getTemperature().equals("")) {
                            model.setTemp(254);
                        } else {
                            model.setTemp(Integer.parseInt(value.getTemperature()));
                        }
                        if (AtmOsApplication.v3Version == 1 && (value.getNumid() == 9 || value.getNumid() == 10|| value.getNumid() == 11|| value.getNumid() == 12|| value.getNumid() == 13)) {

                        } else {
                            taskList.add(model);
                        }
                    });
                    if (!sendEquDataV3Util.writeLuxValueV2_Num7(taskList, group, AtmOsApplication.v3Version)) break;
                }
            }
            if (i >= 8) {
                showMessage(resources.getString(R.string.fsxxcg));
            } else {
                showMessage(resources.getString(R.string.fsxxsb));
            }
            // inputDialog is closed even when the call came from allset_bt or the more popup.
            inputDialog.dismiss();
            tipDialog.dismiss();
        }).start();
    }

    void initGroupNameItem() {
        if (AtmOsApplication.v3Version == 1) {
            groupNameIten = new String[10];
        } else {
            groupNameIten = new String[15];
        }
        for (int i = 0; i < 9; i++) {
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, "" + (i + 1));
        }
        if (AtmOsApplication.v3Version == 1) {
            groupNameIten[9] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        } else {
            for (int i = 9; i < 14; i++) {
                groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, "" + (i + 1));
            }
            groupNameIten[14] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        }
    }

    /**
     * Left empty; this fragment reacts only to transportByte.
     */
    @Override
    public void onTypeClick(String mac, int command) {

    }

    /**
     * Type 1 completes a sendFastModel request: it closes the loading dialog, flips the row of
     * slot fastModelIndex (or adds a row with the value just sent), saves it and refreshes the
     * popup text and indicators. Type 4 overwrites all eight slots from bytes[2]. Other types are
     * ignored.
     */
    @Override
    public void transportByte(byte[] bytes, int type) {
        if (type == 1) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            // Relies on fastModelIndex still naming the slot that sendFastModel sent.
            Optional<FastModel> optionalFastList = Stream.of(fastList).filter(value -> value.getGroupId() == fastModelIndex).findFirst();
            FastModel fastModel;
            if (optionalFastList.isPresent()) {
                fastModel = optionalFastList.get();
                fastList.remove(fastModel);
                if (fastModel.getSwitchValue() == 0) {
                    fastModel.setSwitchValue(1);
                } else {
                    fastModel.setSwitchValue(0);
                }
                cacheDb.updateFastModelById(fastModel);
            } else {
                fastModel = new FastModel();
                fastModel.setSwitchValue(switchValue);
                fastModel.setMac(AtmOsApplication.mac);
                fastModel.setGroupId(fastModelIndex);
                cacheDb.addFastModel(fastModel);
            }
            fastList.add(fastModel);
            updateFastButtonUI();
            initFastTv();
            showMessage(resources.getString(R.string.gxcg));

        } else if (type == 4) {
            // & 0xff turns the signed byte into 0-255, so only its eight bits are shifted. Bit i
            // holds slot 7 - i: for 0x81 (binary 10000001), i 0 turns slot 7 (H) on, i 7 turns
            // slot 0 (A) on, and all others are off.
            int fast = bytes[2] & 0xff;
            for (int i = 0; i < 8; i++) {
                updateFastList(7 - i, (fast >> i) % 2);
            }
            // reloaded so rows added above carry their ids for later updates
            fastList = cacheDb.queryAllFastModel(AtmOsApplication.mac);
            initFastTv();
        }
    }

    /**
     * Shows the fast indicator of each slot 0-7 whose row has switchValue 1, and hides it
     * otherwise, including when there is no row. Slots 0-5 drive the indicator in both layouts; 6
     * and 7 only drive G and H.
     */
    void initFastTv() {
        for (int i = 0; i < 8; i++) {
            // Copied to an effectively final local so the filter lambda can use it.
            int index = i;
            Optional<FastModel> optionalFastList = Stream.of(fastList).filter(value -> value.getGroupId() == index).findFirst();
            switch (i) {
                case 0:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastA.setVisibility(View.VISIBLE);
                        btFastA6.setVisibility(View.VISIBLE);
                    } else {
                        btFastA.setVisibility(View.GONE);
                        btFastA6.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastB.setVisibility(View.VISIBLE);
                        btFastB6.setVisibility(View.VISIBLE);
                    } else {
                        btFastB.setVisibility(View.GONE);
                        btFastB6.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastC.setVisibility(View.VISIBLE);
                        btFastC6.setVisibility(View.VISIBLE);
                    } else {
                        btFastC.setVisibility(View.GONE);
                        btFastC6.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastD.setVisibility(View.VISIBLE);
                        btFastD6.setVisibility(View.VISIBLE);
                    } else {
                        btFastD.setVisibility(View.GONE);
                        btFastD6.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastE.setVisibility(View.VISIBLE);
                        btFastE6.setVisibility(View.VISIBLE);
                    } else {
                        btFastE.setVisibility(View.GONE);
                        btFastE6.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastF.setVisibility(View.VISIBLE);
                        btFastF6.setVisibility(View.VISIBLE);
                    } else {
                        btFastF.setVisibility(View.GONE);
                        btFastF6.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastG.setVisibility(View.VISIBLE);
                    } else {
                        btFastG.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    if (optionalFastList.isPresent() && optionalFastList.get().getSwitchValue() == 1) {
                        btFastH.setVisibility(View.VISIBLE);
                    } else {
                        btFastH.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Sets slot index to flag. An existing row is updated by id, otherwise a new row is added for
     * AtmOsApplication.mac. The old list entry is removed before the new one is added, so the list
     * keeps one entry per slot.
     */
    void updateFastList(int index, int flag) {
        FastModel fast;
        Optional<FastModel> optionalFastList = Stream.of(fastList).filter(value -> value.getGroupId() == index).findFirst();
        if (optionalFastList.isPresent()) {
            fast = optionalFastList.get();
            fastList.remove(fast);
            fast.setSwitchValue(flag);
            cacheDb.updateFastModelById(fast);
        } else {
            fast = new FastModel();
            fast.setSwitchValue(flag);
            fast.setMac(AtmOsApplication.mac);
            fast.setGroupId(index);
            cacheDb.addFastModel(fast);
        }
        fastList.add(fast);
    }

    /**
     * Maps loop position 0-7 to the group ids that onLongClick stores in lastIndex: 0-3 give 7-10
     * and 4-7 give 23-26, so groupIndex(5) is 24. Any other value gives 0.
     */
    int groupIndex(int group) {
        int index = 0;
        switch (group) {
            case 0:
                index = 7;
                break;
            case 1:
                index = 8;
                break;
            case 2:
                index = 9;
                break;
            case 3:
                index = 10;
                break;
            case 4:
                index = 23;
                break;
            case 5:
                index = 24;
                break;
            case 6:
                index = 25;
                break;
            case 7:
                index = 26;
                break;
        }
        return index;
    }
}
