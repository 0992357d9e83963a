/*
 * A fragment that shows a three-page image carousel with position dots above a grid of menu items,
 * taken from the current user's "G04" menu, and turns taps on those items into Bluetooth sensor
 * commands and dialogs. onItemClick passes the tapped item's code to gotoPage. gotoPage connects
 * or disconnects the device held in the static EquipmentSensorActivity.mDevice, opens the
 * brightness and colour-temperature dialog, opens the group dialog, opens the rename dialog, or
 * starts DebugSensorActivity with a tag. Commands go out through SensorDataUtil. Group names and
 * "sensor_set_type" are read from the "atm_config" preferences, and the group names are keyed by
 * AtmOsApplication.mac. onCreateView must run before gotoPage, because it sets the inflater,
 * resources, menu list and loading dialog that gotoPage uses, and connection results come back
 * through onTypeClick.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugSensorActivity;
import com.altenor.lamp.activity.EquipmentSensorActivity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.SingleClick;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.util.CommonUtil;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.SensorDataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for both dialogs' buttons, the long-click listener for
 * the group buttons, the grid's item listener, the carousel's dot callback and the
 * connection-status listener.
 */
@SuppressLint("ValidFragment")
public class WorkTaskSensorFragment extends Fragment implements ToFragmentListener, View.OnClickListener,
        AdapterView.OnItemClickListener, DotChangeInterface, View.OnLongClickListener {

    /**
     * Labels for groups 1 to 15 at indices 0 to 14 and for ALL at index 15. initGroupNameItem and
     * updateGroupName overwrite them with saved names, and they fill both the brightness dialog's
     * spinner and the group buttons.
     */
    String[] groupNameIten = new String[]{"1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10", "11", "12", "13", "14", "15","ALL"};
    /**
     * Built again each time the brightness dialog opens, so the spinner always shows the current
     * group names.
     */
    ArrayAdapter<String> recvTaskUseradapter = null;
    /**
     * The list comes from the current user's menu map. Entries 0 and 1 must exist, because their
     * titles are overwritten here.
     */
    private List<UserMenu> menuList;
    private GridView gvMenus;
    private MyGridAdapter gridAdapter;
    private Resources resource;
    private Context ctx;
    CacheTaskDb cacheDb;
    private LayoutInflater inflater;
    private View rootView;
    SensorDataUtil sensorDataUtil;
    private AlertDialog inputDialog;
    private EditText lightEt;
    private EditText tempEt;
    Spinner spinner;
    private Button cancelBt;
    private Button setLightBt;
    private Button setTempBt;
    BluetoothManager bluetoothManager;
    private SharedPreferences sp;
    /**
     * Set from preferences in each onResume, with -1 when nothing is stored. A value of -1 lets
     * every M13-M17 and M132 page open; any other value opens only the page that matches it.
     */
    int SENSOR_SET_TYPE;
    // 组网UI
    Button btLine1;
    Button btLine2;
    Button btLine3;
    Button btLine4;
    Button btLine5;
    Button btLine6;
    Button btLine7;
    Button btLine8;
    Button btLine9;
    Button btLine10;
    Button btLine11;
    Button btLine12;
    Button btLine13;
    Button btLine14;
    Button btLine15;
    Button btLineAll;
    Button btOk;
    Button btNo;
    AlertDialog groupDialog;
    /**
     * The highlighted group: 0 to 14 for groups 1 to 15, or 254 for ALL, never 15. The group
     * dialog's OK button sends this value. It keeps its value while the dialog is closed, because
     * that dialog is built only once.
     */
    int lastGroup = 0;
    private LinearLayout dotLayout;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * lunBo reads indices 0 to 2, so this array needs at least three entries.
     */
    private int[] imgIds = new int[]{R.mipmap.lunbo1, R.mipmap.lunbo2,
            R.mipmap.lunbo4};
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Built only once and kept when the view is made again, so the carousel pages are not created
     * twice.
     */
    private List<IndexImageFragment> imageFragementList;
    private ViewPager mPager;
    private Handler handler = new Handler();
    private IndexImageFragmentAdapter adapter;
    // 修改设备名称Dialog
    QMUIDialog.EditTextDialogBuilder builder;
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;
    /**
     * A non-cancelable loading dialog shown while a connection is attempted; onTypeClick closes it
     * when status 1 or 2 arrives.
     */
    QMUITipDialog tipDialog;
    @SuppressLint("ValidFragment")
    public WorkTaskSensorFragment(Context ctx) {
        this.ctx = ctx;
        sensorDataUtil = new SensorDataUtil(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskSensorFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sensorDataUtil = new SensorDataUtil(ctx);
        }
    }

    /**
     * The order of steps matters: the loading dialog and resources come first, initViews sets sp
     * before initGroupNameItem reads it, menuList must be set before initData, and lunBo needs the
     * pager that initViews found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.connect_config_sensor, null);
        resource = getResources();
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zhengzaijiazai))
                .create();
        initViews();
        // The menu is looked up by the key "G04" on the current user.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G04");
        menuList.get(1).setTitle(resource.getString(R.string.set_light_temp));
        initData();
        // With an empty list the grid gets no adapter, and the item listener set below never
        // fires.
        if (menuList != null && menuList.size() > 0) {
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        lunBo();
        gvMenus.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Sets item 0's title by whether a device is held: dklj when it is, ljsb when it is not. These
     * are the same titles onTypeClick sets for status 1 and 2.
     */
    void initData() {
        if (EquipmentSensorActivity.mDevice != null) {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        }
    }

    private void initViews() {
        // Needs an attached activity. The same preferences hold sensor_set_type and the saved
        // group names.
        sp = getActivity().getSharedPreferences("atm_config",
                Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(ctx);
        mPager = rootView.findViewById(R.id.show_images);
        dotLayout = rootView.findViewById(R.id.layout_dot);
        gvMenus = rootView
                .findViewById(R.id.activity_main_worktask_gridview);
        bluetoothManager = (BluetoothManager) ctx
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // This adapter is checked by connectEquipment to decide between connecting and asking the
        // user to turn Bluetooth on.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        initGroupNameItem();
    }

    /**
     * The three image pages are built only on the first call. Later calls, on a view made again,
     * give the adapter and page listener to the new pager and refresh it. The dots are reset to
     * the first of three either way.
     */
    private void lunBo() {
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<IndexImageFragment>();
            for (int i = 0; i < 3; i++) {
                ImagePojo poj = new ImagePojo();
                poj.setImgurl("");
                poj.setUrl("");
                poj.setTitle("");
                poj.setType(0);
                poj.setResId(imgIds[i]);
                // Each page carries only its image resource; its text fields are empty and its
                // type is 0.
                IndexImageFragment fmImag = new IndexImageFragment(poj, getActivity());
                imageFragementList.add(fmImag);
            }
            // Child fragment manager, because the pages are fragments nested in this one.
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(),
                    imageFragementList);
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance()
                    .getOnPageChangeListener(this, 3, 2));
            mPager.setCurrentItem(0);
            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            // A new view brings a new pager, so the kept adapter and the listener must be attached
            // to it again.
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            adapter.notifyDataSetChanged();
        }
        addDotView(0, 3);
    }

    /**
     * Handles the brightness dialog's three buttons and the group dialog's eighteen buttons,
     * matched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_light_temp_v2_cancel_bt:
                inputDialog.dismiss();
                break;
            case R.id.input_light_temp_v2_light_bt:
                // An empty field is rejected before parsing; otherwise Integer.parseInt would
                // throw on "".
                if (lightEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrld), Toast.LENGTH_SHORT).show();
                } else {
                    int light = lightEt.length() > 9 ? -1 : Integer.parseInt(lightEt.getText().toString());
                    // Brightness is accepted only within 0..100 inclusive (a number of ten or more
                    // digits counts as -1). It is sent with the spinner position 0..15 as the group.
                    if (light <= 100 && light >= 0) {
                        sensorDataUtil.sendEquNum43_04(Integer.parseInt(lightEt.getText().toString()),
                                spinner.getSelectedItemPosition());
                    } else {
                        Toast.makeText(ctx, resource.getString(R.string.ldqzfw),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.input_light_temp_v2_temp_bt:
                if (tempEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrsw), Toast.LENGTH_SHORT).show();
                } else {
                    int temp = tempEt.length() > 9 ? -1 : Integer.parseInt(tempEt.getText()
                            .toString());
                    // Colour temperature is accepted only within 2700..6000 inclusive, for example
                    // 4000 (ten or more digits count as -1). It is sent with the spinner position
                    // as the group.
                    if (temp <= 6000 && temp >= 2700) {
                        sensorDataUtil.sendEquNum43_05(Integer.parseInt(tempEt.getText()
                                        .toString()),
                                spinner.getSelectedItemPosition());
                    } else {
                        Toast.makeText(ctx, resource.getString(R.string.swqzfw),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Group buttons only move the highlight; nothing is sent until OK is pressed.
            case R.id.fragment_work_task_v2_group_line_1_bt:
                updateItemBack(0);
                break;
            case R.id.fragment_work_task_v2_group_line_2_bt:
                updateItemBack(1);
                break;
            case R.id.fragment_work_task_v2_group_line_3_bt:
                updateItemBack(2);
                break;
            case R.id.fragment_work_task_v2_group_line_4_bt:
                updateItemBack(3);
                break;
            case R.id.fragment_work_task_v2_group_line_5_bt:
                updateItemBack(4);
                break;
            case R.id.fragment_work_task_v2_group_line_6_bt:
                updateItemBack(5);
                break;
            case R.id.fragment_work_task_v2_group_line_7_bt:
                updateItemBack(6);
                break;
            case R.id.fragment_work_task_v2_group_line_8_bt:
                updateItemBack(7);
                break;
            case R.id.fragment_work_task_v2_group_line_9_bt:
                updateItemBack(8);
                break;
            case R.id.fragment_work_task_v2_group_line_10_bt:
                updateItemBack(9);
                break;
            case R.id.fragment_work_task_v2_group_line_11_bt:
                updateItemBack(10);
                break;
            case R.id.fragment_work_task_v2_group_line_12_bt:
                updateItemBack(11);
                break;
            case R.id.fragment_work_task_v2_group_line_13_bt:
                updateItemBack(12);
                break;
            case R.id.fragment_work_task_v2_group_line_14_bt:
                updateItemBack(13);
                break;
            case R.id.fragment_work_task_v2_group_line_15_bt:
                updateItemBack(14);
                break;
            case R.id.fragment_work_task_v2_group_line_all_bt:
                // ALL is the value 254, not 15. returnItemSelected and updateGroupName use the
                // same convention.
                updateItemBack(254);
                break;
            case R.id.fragment_work_task_v2_group_line_ok_bt:
                // Sends the highlighted group and leaves the dialog open. A toast appears only
                // when the send returns true.
                if(sensorDataUtil.sendEquNum43_06(lastGroup)){
                    showMessage(resource.getString(R.string.fsxxcg));
                }
                break;
            case R.id.fragment_work_task_v2_group_line_no_bt:
                // Closes the dialog without sending; the highlight and lastGroup stay as they
                // were.
                groupDialog.dismiss();
                break;
        }
    }

    @Override
    public void onTypeClick(String type, int tes) { // tes: 1 已连接，2 未连接

        // Both statuses refresh item 0's title in the grid and close the loading dialog; any other
        // value is ignored.
        switch (tes) {
            case 1:
                menuList.get(0).setTitle(resource.getString(R.string.dklj));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing() ){
                    tipDialog.dismiss();
                }
                break;
            case 2:
                menuList.get(0).setTitle(resource.getString(R.string.ljsb));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing() ){
                    tipDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Binds each UserMenu to a recycled item view. The item and the id are simply the position.
     */
    private class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(
                        R.layout.activity_main_work_task_item, null);
            } else {
                view = convertView;
            }
            UserMenu userMenu = menuList.get(position);
            String imgno = userMenu.getImgNo();
            String NO = userMenu.getNo();
            // Looks up a drawable by the name from getImgNo in this package. getIdentifier returns
            // 0 when no drawable has that name.
            int resId = resource.getIdentifier(ctx.getPackageName() + ":drawable/"
                    + imgno, null, null);// 变成id
            ImageView img = view
                    .findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tv = view
                    .findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNumShow = view
                    .findViewById(R.id.activity_main_grid_item_tvNumShow);
            tv.setText(userMenu.getTitle());
            img.setImageResource(resId);
            // The tag holds the menu code, the same value gotoPage dispatches on.
            img.setTag(NO);
            return view;
        }
    }

    /**
     * Acts as a toggle. If a device is held, it asks the service to disconnect. Otherwise, with
     * Bluetooth on, it stores the device for AtmOsApplication.mac, shows the loading dialog and
     * connects, and onTypeClick later reports the result. With Bluetooth off it only starts the
     * system request to enable it, with request code 2; no connection follows from here.
     */
    void connectEquipment() {
        if (EquipmentSensorActivity.mDevice != null) {
            EquipmentSensorActivity.mService.disconnect();
        } else {
            if (mBluetoothAdapter.isEnabled() == true) {
                EquipmentSensorActivity.mDevice = BluetoothAdapter
                        .getDefaultAdapter()
                        .getRemoteDevice(AtmOsApplication.mac);
                tipDialog.show();
                tipDialog.setCancelable(false);
                EquipmentSensorActivity.mService.connect(AtmOsApplication.mac);
            } else {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
            }
        }
    }

    /**
     * Tapping the group that is already highlighted does nothing. Otherwise the old button gets
     * the white style back and the new one turns blue. For example, with lastGroup 0 a tap on the
     * fourth button gives btLine1 the white oval and btLine4 the blue one, and sets lastGroup to
     * 3.
     */
    void updateItemBack(int po) {
        if (po == lastGroup) {
            return;
        }
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
        returnItemSelected(po).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(po).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        lastGroup = po;
    }

    /**
     * Maps 0 to 14 to btLine1 through btLine15 and 254 to btLineAll; any other value gives null.
     * The buttons are null until the M06 dialog has been built.
     */
    Button returnItemSelected(int po) {
        Button bt = null;
        switch (po) {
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
            case 9:
                bt = btLine10;
                break;
            case 10:
                bt = btLine11;
                break;
            case 11:
                bt = btLine12;
                break;
            case 12:
                bt = btLine13;
                break;
            case 13:
                bt = btLine14;
                break;
            case 14:
                bt = btLine15;
                break;
            case 254:
                bt = btLineAll;
                break;
        }
        return bt;
    }

    void showMessage(String str) {
        // Posts to the UI thread so callers on any thread can show a message, through the host
        // activity kept in ctx, so it also works after the fragment is detached.
        ((Activity) ctx).runOnUiThread(() -> {
            Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
        });

    }

    @SingleClick
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dispatches on the code of the menu entry at the tapped position.
        gotoPage(menuList.get(i).getNo());
    }

    /**
     * The builder and its dialog are made on the first call and reused after that. On confirm, the
     * text is URL-encoded and its length checked, and the command is sent. Only a successful send
     * updates the cache, shows a toast and closes the dialog; a failed send leaves the dialog open
     * with no message.
     */
    private void showEditTextDialog() {
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + 13)
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                    .addAction(resource.getString(R.string.queding), (dialog, index) -> {
                        CharSequence text = builder.getEditText().getText();
                        String tex = "";
                        if (text != null && text.length() > 0) {
                            try {
                                // Encoding lengthens the text: a space becomes "+" and each
                                // non-ASCII byte becomes a three-character %XX escape. For
                                // example, "ab c" becomes "ab+c". The length check below applies
                                // to this encoded form.
                                tex = URLEncoder.encode(text + "", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if(CommonUtil.bleNameLength(tex)<15){
                                if(sensorDataUtil.sendEquNum43_1B(tex)){
                                    // The cache stores the raw text with the SensorName prefix,
                                    // not the encoded form that was sent.
                                    cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.SensorName+text);
                                    Toast.makeText(getActivity(), resource.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }else{
                                Toast.makeText(getActivity(), resource.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), resource.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                        }
                    }).create(mCurrentDialogStyle);
        }
        builder.show();
    }

    /**
     * Each menu code gets its own action, and codes not listed are ignored. M03 and M05 each send
     * a single command and show a toast when the send succeeds. The M13-M17 and M132 pages open
     * only when the stored sensor type is -1 or matches their own type.
     */
    public void gotoPage(String NO) {
        if (NO.equals("M01")) {
            connectEquipment();
        } else if (NO.equals("M02")) {
            // Uses the inflater saved in onCreateView, so this must not be called before the view
            // exists.
            View adduserLY = inflater.inflate(R.layout.input_light_temp_v2, null);
            lightEt = adduserLY
                    .findViewById(R.id.input_light_temp_v2_light_et);
            tempEt = adduserLY
                    .findViewById(R.id.input_light_temp_v2_temp_et);
            cancelBt = adduserLY
                    .findViewById(R.id.input_light_temp_v2_cancel_bt);
            spinner = adduserLY
                    .findViewById(R.id.activity_update_scene_v2_light_sp);
            setLightBt = adduserLY
                    .findViewById(R.id.input_light_temp_v2_light_bt);
            setTempBt = adduserLY
                    .findViewById(R.id.input_light_temp_v2_temp_bt);
            recvTaskUseradapter = new ArrayAdapter<String>(
                    ctx, R.layout.only_simple_spinner_item, groupNameIten);
            recvTaskUseradapter
                    .setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
            spinner.setAdapter(recvTaskUseradapter);
            // A new dialog with new views is built on every open, and lightEt, tempEt and spinner
            // are pointed at it before onClick reads them.
            inputDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(
                    adduserLY).create();
            cancelBt.setOnClickListener(this);
            setTempBt.setOnClickListener(this);
            setLightBt.setOnClickListener(this);
            inputDialog.show();
        }else if(NO.equals("M03")){
            if(sensorDataUtil.sendEquNum43_01()){
                showMessage(resource.getString(R.string.fsxxcg));
            }
        } else if(NO.equals("M05")){
            if(sensorDataUtil.sendEquNum43_17()){
                showMessage(resource.getString(R.string.fsxxcg));
            }

        } else if(NO.equals("M06")){
            // Built once and reused, so the button fields, labels and highlight persist between
            // openings. The initial highlight is applied here; after that only updateItemBack
            // changes it.
            if(groupDialog ==null) {
                View view = inflater.inflate(R.layout.fragment_work_task_sensor_group_line, null);
                btLine1 = view.findViewById(R.id.fragment_work_task_v2_group_line_1_bt);
                btLine2 = view.findViewById(R.id.fragment_work_task_v2_group_line_2_bt);
                btLine3 = view.findViewById(R.id.fragment_work_task_v2_group_line_3_bt);
                btLine4 = view.findViewById(R.id.fragment_work_task_v2_group_line_4_bt);
                btLine5 = view.findViewById(R.id.fragment_work_task_v2_group_line_5_bt);
                btLine6 = view.findViewById(R.id.fragment_work_task_v2_group_line_6_bt);
                btLine7 = view.findViewById(R.id.fragment_work_task_v2_group_line_7_bt);
                btLine8 = view.findViewById(R.id.fragment_work_task_v2_group_line_8_bt);
                btLine9 = view.findViewById(R.id.fragment_work_task_v2_group_line_9_bt);
                btLine10 = view.findViewById(R.id.fragment_work_task_v2_group_line_10_bt);
                btLine11 = view.findViewById(R.id.fragment_work_task_v2_group_line_11_bt);
                btLine12 = view.findViewById(R.id.fragment_work_task_v2_group_line_12_bt);
                btLine13 = view.findViewById(R.id.fragment_work_task_v2_group_line_13_bt);
                btLine14 = view.findViewById(R.id.fragment_work_task_v2_group_line_14_bt);
                btLine15 = view.findViewById(R.id.fragment_work_task_v2_group_line_15_bt);
                btLineAll = view.findViewById(R.id.fragment_work_task_v2_group_line_all_bt);
                btOk = view.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt);
                btNo = view.findViewById(R.id.fragment_work_task_v2_group_line_no_bt);
                groupDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(view).create();
                // Not cancelable, so only the NO button closes it.
                groupDialog.setCancelable(false);
                returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
                returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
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
                btOk.setOnClickListener(this);
                btNo.setOnClickListener(this);
                btLine1.setOnLongClickListener(this);
                btLine2.setOnLongClickListener(this);
                btLine3.setOnLongClickListener(this);
                btLine4.setOnLongClickListener(this);
                btLine5.setOnLongClickListener(this);
                btLine6.setOnLongClickListener(this);
                btLine7.setOnLongClickListener(this);
                btLine8.setOnLongClickListener(this);
                btLine9.setOnLongClickListener(this);
                btLine10.setOnLongClickListener(this);
                btLine11.setOnLongClickListener(this);
                btLine12.setOnLongClickListener(this);
                btLine13.setOnLongClickListener(this);
                btLine14.setOnLongClickListener(this);
                btLine15.setOnLongClickListener(this);
                btLineAll.setOnLongClickListener(this);
                // Labels come from the array that initGroupNameItem filled when the view was
                // created; index 15 is the ALL button.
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
            groupDialog.show();
        }else if(NO.equals("M07")){
            showEditTextDialog();
        }else if(NO.equals("M09")){
            Intent intent = new Intent(ctx, DebugSensorActivity.class);
            intent.putExtra("TAG", "M09");
            startActivity(intent);
        }else if(NO.equals("M13")){
            // When the stored type is neither -1 nor this page's type, a message names the current
            // mode through getModelName.
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==0){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M13");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }

        }else if(NO.equals("M132")){
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==5){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M132");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }

        }else if(NO.equals("M14")){
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==1){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M14");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }
        }else if(NO.equals("M15")){
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==2){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M15");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }
        }else if(NO.equals("M16")){
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==3){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M16");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }
        }else if(NO.equals("M17")){
            if(SENSOR_SET_TYPE ==-1 ||SENSOR_SET_TYPE ==4){
                Intent intent = new Intent(ctx, DebugSensorActivity.class);
                intent.putExtra("TAG", "M17");
                startActivity(intent);
            }else{
                showMessage(resource.getString(R.string.msbf)+getModelName());
            }
        }
    }

    /**
     * Builds one dot per page and marks the current one. For example, currentNum 1 with totalNum 3
     * gives dots off, on, off.
     */
    @Override
    public void addDotView(int currentNum, int totalNum) {
        // 先移除所有子View，防止圆点被重复添加
        dotLayout.removeAllViews();
        for (int dotNum = 0; dotNum < totalNum; dotNum++) {
            ImageView dot;
            if (dotNum == currentNum) {
                dot = LayoutUtil.getJztDot(getActivity(), true);
            } else {
                dot = LayoutUtil.getJztDot(getActivity(), false);
            }
            dotLayout.addView(dot);
        }
    }

    /**
     * The carousel's page listener calls back here through DotChangeInterface; this animates the
     * pager and redraws the dots.
     */
    @Override
    public void changeView(int toInt, int total) {
        mPager.setCurrentItem(toInt, true);
        addDotView(toInt, total);
    }

    /**
     * Jumps to the page without animation and leaves the dots unchanged.
     */
    private void scrollToPage(int toItem) {
        mPager.setCurrentItem(toItem, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a type changed on another screen applies when the user
        // returns.
        SENSOR_SET_TYPE = sp.getInt("sensor_set_type", -1);
    }

    /**
     * Maps types 0 to 5 to a mode label; any other value, including -1, gives "". For example,
     * with type 2 a tap on M13 shows msbf followed by the rgld string.
     */
    public String getModelName(){
        String str = "";
        switch (SENSOR_SET_TYPE){
            case 0:
                str ="单组恒照度";
                break;
            case 1:
                str = resource.getString(R.string.hwd);
                break;
            case 2:
                str = resource.getString(R.string.rgld);
                break;
            case 3:
                str = resource.getString(R.string.thld);
                break;
            case 4:
                str = resource.getString(R.string.yxclld);
                break;
            case 5:
                str = "多组恒照度";
                break;
        }
        return str;
    }

    @Override
    public void transportByte(byte[] data, int len) {

    }

    // 读取组名
    void initGroupNameItem() {
        // Each key is "groupName" followed by the MAC and the index. For example, index 3 reads
        // "groupName" + mac + "3" and defaults to "4". ALL is stored under 254 and defaults to
        // "ALL". The MAC in use when the view is created decides which names load.
        for (int i = 0; i < 15; i++) {
            groupNameIten[i] = sp.getString("groupName"+ AtmOsApplication.mac+ i, (i + 1) + "");
        }
        groupNameIten[15] = sp.getString("groupName"+ AtmOsApplication.mac+ 254, "ALL");
    }
    /**
     * Returning true consumes the long press, so the button's click does not also fire. Ids other
     * than the group buttons return false.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.fragment_work_task_v2_group_line_1_bt:
                updateGroupName(0);
                break;
            case R.id.fragment_work_task_v2_group_line_2_bt:
                updateGroupName(1);
                break;
            case R.id.fragment_work_task_v2_group_line_3_bt:
                updateGroupName(2);
                break;
            case R.id.fragment_work_task_v2_group_line_4_bt:
                updateGroupName(3);
                break;
            case R.id.fragment_work_task_v2_group_line_5_bt:
                updateGroupName(4);
                break;
            case R.id.fragment_work_task_v2_group_line_6_bt:
                updateGroupName(5);
                break;
            case R.id.fragment_work_task_v2_group_line_7_bt:
                updateGroupName(6);
                break;
            case R.id.fragment_work_task_v2_group_line_8_bt:
                updateGroupName(7);
                break;
            case R.id.fragment_work_task_v2_group_line_9_bt:
                updateGroupName(8);
                break;
            case R.id.fragment_work_task_v2_group_line_10_bt:
                updateGroupName(9);
                break;
            case R.id.fragment_work_task_v2_group_line_11_bt:
                updateGroupName(10);
                break;
            case R.id.fragment_work_task_v2_group_line_12_bt:
                updateGroupName(11);
                break;
            case R.id.fragment_work_task_v2_group_line_13_bt:
                updateGroupName(12);
                break;
            case R.id.fragment_work_task_v2_group_line_14_bt:
                updateGroupName(13);
                break;
            case R.id.fragment_work_task_v2_group_line_15_bt:
                updateGroupName(14);
                break;
            case R.id.fragment_work_task_v2_group_line_all_bt:
                updateGroupName(254);
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Builds a new dialog on each call. Confirming with empty text shows a toast and leaves the
     * dialog open.
     */
    void updateGroupName(int po){
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("更改组名")
                .setPlaceholder("在此输入名称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    if (!(text != null && text.length() > 0)) {
                        Toast.makeText(getActivity(), "请填入名称", Toast.LENGTH_SHORT).show();
                    }else{
                        // commit writes the value at once, under the same key that
                        // initGroupNameItem reads.
                        sp.edit().putString("groupName"+ AtmOsApplication.mac+ po, text.toString()).commit();
                        // Group 254 maps to slot 15; groups 0 to 14 use their own index.
                        if(po ==254){
                            groupNameIten[15] = text.toString();
                        }else{
                            groupNameIten[po] =text.toString();
                        }
                        // The button shows the new name at once, and the spinner shows it the next
                        // time the brightness dialog rebuilds its adapter.
                        returnItemSelected(po).setText(text.toString());
                        dialog.dismiss();
                    }
                }).create(mCurrentDialogStyle).show();
    }

}
