/*
 * Runs one screen of the lamp app: a menu grid of device actions above a three-page image carousel
 * with dot indicators. A tap on a grid cell goes through onItemClick to gotoPage, which picks the
 * action by the menu's no code. Actions include connect or disconnect, brightness and
 * colour-temperature entry, group selection and renaming, device naming, reset, cache
 * initialisation, the debug screen, scene or timer queries, and on/off. Commands go out through
 * SendEquDataV3Util. Replies come back through the ToFragmentListener callbacks: onTypeClick
 * reports connection state and firmware version, and transportByte decodes scene and timer records
 * into a text log and three model lists, which the message dialog's save button writes into
 * CacheTaskDb on a worker thread. State is shared through the static EquipmentV3Activity.mDevice
 * and mService, AtmOsApplication.mac and v3Version, and the "atm_config" preferences, which hold
 * the per-MAC version and group names.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.span.QMUIBlockSpaceSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugV3Activity;
import com.altenor.lamp.activity.EquipmentV3Activity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.BytesUtil;
import com.altenor.lamp.util.CommonUtil;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.SendEquDataV3Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WorkTaskV3Fragment extends Fragment implements ToFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener, DotChangeInterface, View.OnLongClickListener {

    /**
     * Menu entries for the grid, taken from the current user's "G03" list. Entry 0's title tracks
     * the connection state and entry 1's title is replaced when the view is built.
     */
    List<UserMenu> menuList;
    GridView gvMenus;
    /**
     * Shown in the grid; notifyDataSetChanged is called on it whenever entry 0's title changes, so
     * it must exist before any connection callback arrives.
     */
    MyGridAdapter gridAdapter;//菜单的adapter
    Resources resource;
    Context ctx;
    View v;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    LayoutInflater inflater;
    /**
     * 首页的焦点图
     */
    ViewPager mPager;

    /**
     * 焦点图上的点点的布局
     */
    LinearLayout dotLayout;
    IndexImageFragmentAdapter adapter;
    List<IndexImageFragment> imageFragementList;
    FragmentManager fragmentManager;
    /**
     * Group labels shown in the spinner and on the group buttons. initGroupNameItem replaces this
     * array with 10 entries for version 1 and 15 otherwise. The last entry is always the ALL slot,
     * stored in preferences under suffix "254".
     */
    String[] groupNameIten = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "ALL"};
    ArrayAdapter<String> recvTaskUseradapter = null;
    AlertDialog inputDialog;
    EditText tempEt, lightEt;
    Button cancelBt, setTempBt, setLightBt;
    /**
     * Buttons of the group dialog, assigned only when that dialog is first built in gotoPage.
     * Buttons 1 to 14 stand for positions 0 to 13 and btLineAll for position 254, the same mapping
     * returnItemSelected uses.
     */
    Button btNo, btOk, btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10, btLine11, btLine12, btLine13, btLine14, btLineAll;
    LinearLayout llJdqsn;
    SwitchButton sbJdqsn;
    /**
     * Position of the highlighted group button: 0 to 13, or 254 for ALL. Starting at 0 makes
     * button 1 highlighted when the dialog is first built, and the OK button sends this value.
     */
    int lastGroup = 0;
    AlertDialog groupDialog;
    Spinner spinner;
    /**
     * Device-name dialog builder, created on first use in showEditTextDialog and reused after
     * that.
     */
    QMUIDialog.EditTextDialogBuilder builder;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Kept in the arguments bundle as well, so onCreate can restore it when the framework
     * re-creates the fragment.
     */
    int equipmentType;
    //焦点图显示数组
    int[] imgIds = new int[]{R.mipmap.lunbo1, R.mipmap.lunbo2, R.mipmap.lunbo4};
    /**
     * Loading indicator shown while connecting, querying and saving. It is dismissed by the
     * connection callbacks, by the first reply text in setMesTev, and by the worker threads.
     */
    QMUITipDialog tipDialog;
    CacheTaskDb cacheDb;
    TextView messageTextView;
    AlertDialog messageDialog;
    Button mesCloseTv, mesSaveTv;
    /**
     * The delayed tasks posted in onTypeClick run on the looper of the thread that constructed
     * this fragment.
     */
    Handler handler = new Handler();
    //    情景返回列表
    List<SceneSettingModel> sceneList = new ArrayList<>();
    //    闹钟返回列表
    List<V2AlarmModel> taskList = new ArrayList<>();
    /**
     * Timed scene entries decoded from reply types 0x12 and 0x13; cleared together with taskList
     * by M11.
     */
    List<SceneSqlModel> sceneSqlModels = new ArrayList<>();
    /**
     * 0 for a scene query and 1 for a timer query. showMesDialog sets it, and the save thread
     * reads it at click time to choose what to store.
     */
    int sceneOrClock;
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;
    SendEquDataV3Util sendEquDataV3Util;
    /**
     * In-memory copy of the cached scene settings, loaded in initViews and reloaded before each
     * scene save so matching uses the current rows.
     */
    List<SceneSettingModel> sceneSettingModels = new ArrayList<>();
    SharedPreferences sp;

    /**
     * Direct construction path: ctx and the command helper are set at once, and the type is also
     * put into the arguments so a framework re-creation through the empty constructor can recover
     * it.
     */
    public WorkTaskV3Fragment(Context ctx, int equipmentType) {
        this.ctx = ctx;
        sendEquDataV3Util = new SendEquDataV3Util(ctx);
        this.equipmentType = equipmentType;
        Bundle args = new Bundle();
        args.putInt("equipmentType", equipmentType);
        setArguments(args);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskV3Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx and its saved type. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is null only when the fragment came from the empty constructor. The fragment manager
        // then restores the arguments bundle written in the other constructor, so getArguments
        // holds "equipmentType".
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV3Util = new SendEquDataV3Util(ctx);
            equipmentType = getArguments().getInt("equipmentType");
        }
    }

    /**
     * 建立视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because the dialogs opened later from gotoPage inflate their layouts with this
        // inflater.
        this.inflater = inflater;
        v = inflater.inflate(R.layout.connect_config_v3, null);
        // Must be set before initViews, initData and the grid adapter, which all read strings and
        // ids through it.
        resource = getResources();
        // Binds the pager, dots and grid before lunBo and setAdapter use them, and loads the
        // Bluetooth adapter and cached scene settings.
        initViews();
        // The grid shows exactly this list, in this order. Entry 1's title is overwritten with the
        // light/temperature label, so the list needs at least two entries here.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G03");
        menuList.get(1).setTitle(resource.getString(R.string.set_light_temp));
        // Sets entry 0's title from the connection that exists at build time; onTypeClick keeps it
        // current afterwards.
        initData();
        if (menuList != null && menuList.size() > 0) {
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }

        // Runs after initViews, since it needs mPager and dotLayout.
        lunBo();

        // Item clicks reach onItemClick, which resolves the action by menu code rather than by
        // grid position.
        gvMenus.setOnItemClickListener(this);
        return v;
    }

    void initData() {
        // EquipmentV3Activity.mDevice is static and is set in gotoPage before connecting. Non-null
        // means a device was chosen and connected, so entry 0 shows the dklj string; otherwise it
        // shows ljsb.
        if (EquipmentV3Activity.mDevice != null) {//当蓝牙设备建立连接的时候
            menuList.get(0).setTitle(resource.getString(R.string.dklj));//状态栏显示已连接
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));//否则显示断开
        }
    }

    private void initViews() {

        // Private preferences holding the cached firmware version per MAC ("V2Version"+mac) and
        // the group names per MAC and slot ("groupName"+mac+index).
        sp = getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        //焦点图所用控件
        mPager = v.findViewById(R.id.show_images);
        dotLayout = v.findViewById(R.id.layout_dot);
        gvMenus = v.findViewById(R.id.activity_main_worktask_gridview);
        // Local cache used for scene settings, alarms, timed scenes, equipment names and reset
        // data.
        cacheDb = new CacheTaskDb(ctx);

        // Built non-cancelable so a connect attempt cannot be dismissed by touch;
        // showMessageDialog later turns cancel on for the query flow.
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zhengzaijiazai))
                .create();
        tipDialog.setCancelable(false);
        // The adapter is used by the M01 action to check whether Bluetooth is enabled before
        // connecting.
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Initial copy of cached scene settings; the scene save path reloads it before matching.
        sceneSettingModels = cacheDb.queryAllSceneSetting();


    }

    /**
     * 初始化轮播图
     */
    private void lunBo() {
        //初始化焦点图
        if (imageFragementList == null) {
            // First build: creates the three image pages and the adapter. When onCreateView runs
            // again on the same fragment instance, the else branch keeps the existing pages and
            // adapter and only binds them to the newly inflated pager.
            imageFragementList = new ArrayList<>();
            //添加本地图片
            for (int i = 0; i < 3; i++) {
                // Each page holds only a local drawable from imgIds; the URL, image URL and title
                // are left empty and the type is 0.
                ImagePojo imagePojo = new ImagePojo();
                imagePojo.setImgurl("");
                imagePojo.setUrl("");
                imagePojo.setTitle("");
                imagePojo.setType(0);
                imagePojo.setResId(imgIds[i]);
                IndexImageFragment frag = new IndexImageFragment(imagePojo, getActivity());
                imageFragementList.add(frag);
            }
            // Uses the child fragment manager because the image pages live inside this fragment.
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);
            mPager.setAdapter(adapter);
            // 设置监听，主要是设置点点的背景
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3,
                    2));
            // 设置ViewPager的默认项
            mPager.setCurrentItem(0);
            // Adds the dimension page_margin in pixels between neighbouring pages.
            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            adapter.notifyDataSetChanged();
        }

        // Draws three dots with the first one active, matching the pager, which starts at item 0.
        addDotView(0, 3);
    }

    @Override
    public void onClick(View v) {
        // One handler serves three dialogs: the group dialog buttons, the light/temperature dialog
        // buttons, and the message dialog's close button. Group buttons map to positions 0 to 13,
        // and ALL maps to 254.
        int id = v.getId();
        if (id == R.id.fragment_work_task_v2_group_line_1_bt) {
            updateItemBack(0);
        } else if (id == R.id.fragment_work_task_v2_group_line_2_bt) {
            updateItemBack(1);
        } else if (id == R.id.fragment_work_task_v2_group_line_3_bt) {
            updateItemBack(2);
        } else if (id == R.id.fragment_work_task_v2_group_line_4_bt) {
            updateItemBack(3);
        } else if (id == R.id.fragment_work_task_v2_group_line_5_bt) {
            updateItemBack(4);
        } else if (id == R.id.fragment_work_task_v2_group_line_6_bt) {
            updateItemBack(5);
        } else if (id == R.id.fragment_work_task_v2_group_line_7_bt) {
            updateItemBack(6);
        } else if (id == R.id.fragment_work_task_v2_group_line_8_bt) {
            updateItemBack(7);
        } else if (id == R.id.fragment_work_task_v2_group_line_9_bt) {
            updateItemBack(8);
        } else if (id == R.id.fragment_work_task_v2_group_line_10_bt) {
            updateItemBack(9);
        } else if (id == R.id.fragment_work_task_v2_group_line_11_bt) {
            updateItemBack(10);
        } else if (id == R.id.fragment_work_task_v2_group_line_12_bt) {
            updateItemBack(11);
        } else if (id == R.id.fragment_work_task_v2_group_line_13_bt) {
            updateItemBack(12);
        } else if (id == R.id.fragment_work_task_v2_group_line_14_bt) {
            updateItemBack(13);
        } else if (id == R.id.fragment_work_task_v2_group_line_no_bt) {
            // Closing keeps lastGroup as it is, so reopening the dialog shows the same selection
            // highlighted.
            groupDialog.dismiss();
        } else if (id == R.id.fragment_work_task_v2_group_line_ok_bt) {
            // Sends the highlighted group with the fixed second argument 6. The dialog stays open,
            // so several groups can be sent in a row.
            sendEquDataV3Util.writeLuxValueV2(lastGroup, 6);
        } else if (id == R.id.fragment_work_task_v2_group_line_all_bt) {
            updateItemBack(254);
        } else if (id == R.id.input_light_temp_v2_cancel_bt) {
            // The light/temperature dialog is created anew on every M02 tap, so dismissing it
            // discards its fields.
            inputDialog.dismiss();
        } else if (id == R.id.dialog_close) {
            // Clearing the log matters because setMesTev appends; without it, the next query's
            // records would follow the previous ones.
            messageTextView.setText("");
            messageDialog.dismiss();
        } else if (id == R.id.input_light_temp_v2_temp_bt) {
            if (tempEt.getText().toString().equals("")) {
                Toast.makeText(ctx, resource.getString(R.string.qsrsw), Toast.LENGTH_SHORT).show();
                return;
            }
            // Inputs of ten or more characters become -1 before parsing, which keeps parseInt away
            // from values too large for an int. Examples: "3000" passes the range check; "12345"
            // and "1000" are rejected with the swqzfw toast.
            int temp = tempEt.length() > 9 ? -1 : Integer.parseInt(tempEt.getText().toString());
            // Accepted colour temperature is 2700 to 6000 inclusive (ten or more digits count as
            // -1); outside that range nothing is sent. The spinner position is the group: 0..8 for
            // the named groups, then the ALL slot.
            if (temp > 6000 || temp < 2700) {
                Toast.makeText(ctx, resource.getString(R.string.swqzfw), Toast.LENGTH_SHORT).show();
                return;
            }
            // The value is parsed again from the field and sent with the spinner position as the
            // group and the stored version. When v3Version is 1 the spinner has 10 entries;
            // otherwise it has 15.
            sendEquDataV3Util.sendEquNum43_05(Integer.parseInt(tempEt.getText().toString()), spinner.getSelectedItemPosition(), AtmOsApplication.v3Version);//发送色温命令
        } else if (id == R.id.input_light_temp_v2_light_bt) {
            // An empty field shows a toast and sends nothing.
            if (lightEt.getText().toString().equals("")) {
                Toast.makeText(ctx, resource.getString(R.string.qsrld), Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: "100" is accepted, while "101" and "-5" are rejected; ten or more
            // characters become -1 and are rejected too.
            int light = lightEt.length() > 9 ? -1 : Integer.parseInt(lightEt.getText().toString());
            // Brightness must be 0 to 100 inclusive; ten or more digits count as -1.
            if (light > 100 || light < 0) {
                Toast.makeText(ctx, resource.getString(R.string.ldqzfw), Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the brightness for the selected spinner position using the current version.
            sendEquDataV3Util.sendEquNum43_04(Integer.parseInt(lightEt.getText().toString()), spinner.getSelectedItemPosition(), AtmOsApplication.v3Version);//发送亮度命令

        }
    }

    //    type 1为已连接 2为断开连接 4为返回的设备版本号
    @Override
    public void onTypeClick(String msg, int type) {
        // Type 1, connected: entry 0 switches to the dklj title, and the version cached for this
        // MAC is loaded, where -1 means none is cached yet.
        if (type == 1) {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
            gridAdapter.notifyDataSetChanged();
            AtmOsApplication.v3Version = sp.getInt("V2Version" + AtmOsApplication.mac, -1);
            if (AtmOsApplication.v3Version == -1) {
                // With no cached version, the device is asked for it after 2 seconds. If that send
                // fails, the loading dialog closes at once; a reply arrives later as type 4.
                handler.postDelayed(() -> {
                    if (!sendEquDataV3Util.sendEquNum44_01()) {
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                    }
                }, 2000);
                // Fallback: 5.5 seconds after connecting, the loading dialog is closed whether or
                // not a version reply came.
                handler.postDelayed(() -> {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }, 5500);
            } else {
                // With a known version, loading ends immediately and the group labels are rebuilt
                // at the size that version uses.
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                initGroupNameItem();
            }
        } else if (type == 2) {
            // Type 2, disconnected: entry 0 switches to the ljsb title and any pending loading
            // dialog is closed.
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
            gridAdapter.notifyDataSetChanged();
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        } else if (type == 4) {
            // Type 4 carries the version as decimal text; Integer.parseInt throws if it is not
            // numeric. The value is stored per MAC so the next connection to the same device skips
            // the query.
            sp.edit().putInt("V2Version" + AtmOsApplication.mac, Integer.parseInt(msg)).commit();
            AtmOsApplication.v3Version = Integer.parseInt(msg);
            // Group labels are rebuilt here only if loading is still showing. If a timer already
            // closed it, the array is resized on the next M02 or M06 tap instead.
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
                initGroupNameItem();
            }
        }
    }

    @Override
    public void transportByte(byte[] data, int equipmentType) {

//        分别处理传输情景设置和闹钟设置
        StringBuffer sb = new StringBuffer();
        System.out.println("传输情景设置和闹钟设置");
        // Only frames whose first byte is 0x44 are handled, and the second byte picks the record
        // layout. The loop counts are read from the frame itself, so every record a frame
        // announces must lie within data.
        if (data[0] == (byte) 0x44) {
            switch (data[1]) {
                case (byte) 0x0D:
                    // Type 0x0D holds scene settings. When data[2] is 0x08 there are none;
                    // otherwise data[2] is the scene number, data[3] the record count, and each
                    // 3-byte record starts at index 4 + i*3 as: a group byte, brightness, then
                    // temperature in hundreds. For example, record i=1 is read from bytes 7, 8 and
                    // 9.
                    if (data[2] == (byte) 0x08) {
                        System.out.println("无设备的情景设置");
                        setMesTev(resource.getString(R.string.wqjsz));
                    } else {
//                        data[3]为返回的情景数据条数
                        for (int i = 0; i < data[3]; i++) {
                            sb.delete(0, sb.length());
                            sb.append(resource.getString(R.string.cjmc));
                            sb.append(":");
                            sb.append(data[2]);
                            sb.append(",");
                            // The group number is the high nibble of the record's first byte: 0x35
                            // gives (0x35 & 0xff) >> 4 = 3.
                            sb.append(((data[4 + i * 3] & 0xff) >> 4));
                            sb.append(resource.getString(R.string.z));
                            sb.append("id:");
                            sb.append(((data[4 + i * 3] & 0xff) >> 4));
                            sb.append(resource.getString(R.string.liangdu));
                            sb.append(":");
                            sb.append(data[5 + i * 3] & 0xff);
                            sb.append(resource.getString(R.string.sewen));
                            sb.append(":");
                            sb.append(data[6 + i * 3] & 0xff);
                            sb.append(".");
                            setMesTev(sb.toString());
                            SceneSettingModel sceneSettingModel = new SceneSettingModel();
                            // The stored group id is not data[2] itself but getGroupId's mapping
                            // of it; for example, scene byte 5 becomes 24.
                            sceneSettingModel.setGroupId(getGroupId(data[2]));
                            // 0xFE marks a value that is not set, and it is stored as an empty
                            // string rather than a number.
                            if ((data[5 + i * 3] & 0xff) != 0xFE) {
                                sceneSettingModel.setLight("" + (data[5 + i * 3] & 0xff));
                            } else {
                                sceneSettingModel.setLight("");
                            }
                            if ((data[6 + i * 3] & 0xff) != 0xFE) {
                                // The byte counts hundreds of kelvin: 0x1E (30) is stored as
                                // "3000".
                                sceneSettingModel.setTemperature("" + (data[6 + i * 3] & 0xff) * 100);
                            } else {
                                sceneSettingModel.setTemperature("");
                            }
                            // Nibble 0 is the ALL group and becomes 254. Any other nibble n
                            // becomes n-1, so nibble 3 becomes position 2, matching the group
                            // button positions.
                            if (((data[4 + i * 3] & 0xff) >> 4) == 0) {
                                sceneSettingModel.setNumid(254);
                            } else {
                                sceneSettingModel.setNumid(((data[4 + i * 3] & 0xff) >> 4) - 1);
                            }
                            sceneList.add(sceneSettingModel);
                        }
                    }
                    break;
                // Types 0x0E to 0x11 are alarm pages with identical layouts. data[2] is the count,
                // and each 5-byte record starts at index 3 + i*5 as: hour, minute, day byte,
                // brightness, temperature in hundreds. The pages number their lines from 1, 4, 7
                // and 10, so each page is counted as holding three entries.
                case (byte) 0x0E:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 1);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[3 + i * 5]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 5]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append((data[6 + i * 5] == (byte) 0xFE) ? "" : (data[6 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append((data[7 + i * 5] == (byte) 0xFE) ? "" : (data[7 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        // 0xFE again means not set and becomes an empty string; other brightness
                        // bytes are stored unsigned.
                        if (((data[6 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight("" + ((data[6 + i * 5]) & 0xff));
                        }
                        if (((data[7 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature("" + ((data[7 + i * 5]) & 0xff) * 100);
                        }
                        // Rows are tagged with the connected MAC so the save step can delete and
                        // rewrite just this device's alarms.
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        // Builds "HH:mm" by padding values below 10 with a leading zero. Hour 7
                        // and minute 5 give "07:05"; hour 12 and minute 30 give "12:30".
                        v2AlarmModel.setTime((data[3 + i * 5] > 9 ? ("" + data[3 + i * 5]) : ("0" + data[3 + i * 5])) + ":" + (data[4 + i * 5] > 9 ? (data[4 + i * 5]) : ("0" + data[4 + i * 5])));
                        v2AlarmModel.setDay(BytesUtil.downByte(data[5 + i * 5]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                // Second alarm page: same 5-byte layout as 0x0E, with display numbering starting
                // at 4.
                case (byte) 0x0F:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 4);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[3 + i * 5]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 5]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append((data[6 + i * 5] == (byte) 0xFE) ? "" : (data[6 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append((data[7 + i * 5] == (byte) 0xFE) ? "" : (data[7 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if (((data[6 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight("" + ((data[6 + i * 5]) & 0xff));
                        }
                        if (((data[7 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature("" + ((data[7 + i * 5]) & 0xff) * 100);
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((data[3 + i * 5] > 9 ? ("" + data[3 + i * 5]) : ("0" + data[3 + i * 5])) + ":" + (data[4 + i * 5] > 9 ? (data[4 + i * 5]) : ("0" + data[4 + i * 5])));
                        v2AlarmModel.setDay(BytesUtil.downByte(data[5 + i * 5]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                // Third alarm page: same layout, with display numbering starting at 7.
                case (byte) 0x10:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 7);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[3 + i * 5]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 5]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append((data[6 + i * 5] == (byte) 0xFE) ? "" : (data[6 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append((data[7 + i * 5] == (byte) 0xFE) ? "" : (data[7 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if (((data[6 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight("" + ((data[6 + i * 5]) & 0xff));
                        }
                        if (((data[7 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature("" + ((data[7 + i * 5]) & 0xff) * 100);
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((data[3 + i * 5] > 9 ? ("" + data[3 + i * 5]) : ("0" + data[3 + i * 5])) + ":" + (data[4 + i * 5] > 9 ? (data[4 + i * 5]) : ("0" + data[4 + i * 5])));
                        v2AlarmModel.setDay(BytesUtil.downByte(data[5 + i * 5]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                // Fourth alarm page: same layout, with display numbering starting at 10.
                case (byte) 0x11:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 10);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[3 + i * 5]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 5]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append((data[6 + i * 5] == (byte) 0xFE) ? "" : (data[6 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append((data[7 + i * 5] == (byte) 0xFE) ? "" : (data[7 + i * 5]));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if (((data[6 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight("" + ((data[6 + i * 5]) & 0xff));
                        }
                        if (((data[7 + i * 5]) & 0xff) == 0xFE) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature("" + ((data[7 + i * 5]) & 0xff) * 100);
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((data[3 + i * 5] > 9 ? ("" + data[3 + i * 5]) : ("0" + data[3 + i * 5])) + ":" + (data[4 + i * 5] > 9 ? (data[4 + i * 5]) : ("0" + data[4 + i * 5])));
                        v2AlarmModel.setDay(BytesUtil.downByte(data[5 + i * 5]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                // Types 0x12 and 0x13 are timed scenes. Each 3-byte record starts at index 3 + i*3
                // as: a byte with the hour in its top five bits and the scene in its low three
                // bits, then the minute, then the day byte. For example, 0x3B (59) gives hour 59
                // >> 3 = 7 and scene 59 % 8 = 3.
                case (byte) 0x12:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 1);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append((((data[3 + i * 3] & 0xff) >> 3)));
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 3]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 3]));
                        sb.append(resource.getString(R.string.title_dashboard));
                        sb.append(":");
                        sb.append(((data[3 + i * 3]) & 0xff) % 8);
                        sb.append("\n");
                        setMesTev(sb.toString());
                        SceneSqlModel sceneSqlModel = new SceneSqlModel();
                        sceneSqlModel.setDay(BytesUtil.downByte(data[5 + i * 3]));
                        sceneSqlModel.setMac(AtmOsApplication.mac);
                        sceneSqlModel.setScene(((data[3 + i * 3]) & 0xff) % 8);
                        // The hour comes from the packed byte and the minute from the next byte,
                        // each zero-padded; hour 7 and minute 30 give "07:30".
                        sceneSqlModel.setTime(((((data[3 + i * 3]) & 0xff) >> 3) > 9 ? ("" + (((data[3 + i * 3]) & 0xff) >> 3)) : ("0" + (((data[3 + i * 3]) & 0xff) >> 3))) + ":" + (data[4 + i * 3] > 9 ? (data[4 + i * 3]) : ("0" + data[4 + i * 3])));
                        sceneSqlModels.add(sceneSqlModel);
                    }
                    break;
                // Second timed-scene page: same layout, with display numbering starting at 6, so a
                // page is counted as holding five entries.
                case (byte) 0x13:
                    for (int i = 0; i < data[2]; i++) {
                        sb.delete(0, sb.length());
                        sb.append(i + 6);
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append((((data[3 + i * 3] & 0xff) >> 3)));
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[4 + i * 3]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 + i * 3]));
                        sb.append(resource.getString(R.string.title_dashboard));
                        sb.append(":");
                        sb.append(((data[3 + i * 3]) & 0xff) % 8);
                        sb.append("\n");
                        setMesTev(sb.toString());
                        SceneSqlModel sceneSqlModel = new SceneSqlModel();
                        sceneSqlModel.setDay(BytesUtil.downByte(data[5 + i * 3]));
                        sceneSqlModel.setMac(AtmOsApplication.mac);
                        sceneSqlModel.setScene(((data[3 + i * 3]) & 0xff) % 8);
                        sceneSqlModel.setTime(((((data[3 + i * 3]) & 0xff) >> 3) > 9 ? ("" + (((data[3 + i * 3]) & 0xff) >> 3)) : ("0" + (((data[3 + i * 3]) & 0xff) >> 3))) + ":" + (data[4 + i * 3] > 9 ? (data[4 + i * 3]) : ("0" + data[4 + i * 3])));
                        sceneSqlModels.add(sceneSqlModel);
                    }
                    break;
                // Type 0x14 carries no records; it only adds the wqjsz line to the log.
                case (byte) 0x14:
//                  无数据
                    setMesTev(resource.getString(R.string.wqjsz));
                    break;
            }
        }
    }

    void setMesTev(String str) {
        // The first reply line ends the loading state that showMessageDialog started.
        // messageTextView must already exist, so a query reply before showMessageDialog has run
        // would have nowhere to write.
        tipDialog.dismiss();
        // Appends a newline and the new text to the current log. The zero-width span at the start
        // of the new line inserts 6dp of block space; with existing text "ab", it sits at index 3.
        SpannableString span = new SpannableString(messageTextView.getText() + "\n"
                + str);
        span.setSpan(
                new QMUIBlockSpaceSpan(QMUIDisplayHelper.dp2px(getContext(), 6)),
                (messageTextView.getText().toString() + "\n").length(),
                (messageTextView.getText().toString() + "\n").length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageTextView.setText(span);
    }

    /**
     * 更新选中组的颜色显示
     *
     * @param position
     */
    void updateItemBack(int position) {
        // Re-selecting the current group does nothing. Both positions must be ones
        // returnItemSelected maps (0 to 13 or 254) and the group dialog must have been built,
        // since the buttons are null before that.
        if (position == lastGroup) {
            return;
        }
        // The previous button goes back to the outlined style and the new one gets the filled
        // style; lastGroup is updated last so the next call restores the right button.
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
        returnItemSelected(position).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(position).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        lastGroup = position;
    }

    /**
     * 根据位置找出对应的Button
     *
     * @param position
     * @return
     */
    Button returnItemSelected(int position) {
        // Maps positions 0 to 13 to buttons 1 to 14 and 254 to ALL; any other value returns null.
        Button btn = null;
        switch (position) {
            case 0:
                btn = btLine1;
                break;
            case 1:
                btn = btLine2;
                break;
            case 2:
                btn = btLine3;
                break;
            case 3:
                btn = btLine4;
                break;
            case 4:
                btn = btLine5;
                break;
            case 5:
                btn = btLine6;
                break;
            case 6:
                btn = btLine7;
                break;
            case 7:
                btn = btLine8;
                break;
            case 8:
                btn = btLine9;
                break;
            case 9:
                btn = btLine10;
                break;
            case 10:
                btn = btLine11;
                break;
            case 11:
                btn = btLine12;
                break;
            case 12:
                btn = btLine13;
                break;
            case 13:
                btn = btLine14;
                break;
            case 254:
                btn = btLineAll;
        }
        return btn;
    }

    /**
     * 调用对话框，设置设备名称
     */
    private void showEditTextDialog() {
        // The dialog is built once and shown again on later taps.
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + "14")
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) -> {
                        dialog.dismiss();
                    })
                    .addAction(resource.getString(R.string.queding), (dialog, index) -> {
                        // Text is read from the builder's edit field when the confirm action runs.
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            String textEncode = "";
                            try {
                                // The name is URL-encoded as UTF-8 before it is measured and sent:
                                // a space becomes "+", and each byte of a non-ASCII character
                                // becomes a three-character escape, so such names grow quickly.
                                // Example: "ab c" becomes "ab+c".
                                textEncode = URLEncoder.encode(text + "", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The encoded name must measure under 15 by CommonUtil.bleNameLength,
                            // in line with the 14 shown in the placeholder; longer names get the
                            // cccd toast.
                            if (CommonUtil.bleNameLength(textEncode) < 15) {
                                // The cache name (AtmOsApplication.V3Name plus the typed text) is
                                // updated and the dialog closed only when the send succeeds; on a
                                // failed send the dialog stays open with no message.
                                if (sendEquDataV3Util.sendEquNum43_27(textEncode)) {
                                    cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.V3Name + text);
                                    Toast.makeText(getActivity(), resource.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }

                            } else {
                                Toast.makeText(getActivity(), resource.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), resource.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .create(mCurrentDialogStyle);
        }
        builder.show();
    }

    void showMessage(String message) {
        ((Activity) ctx).runOnUiThread(() -> {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 选择其中的菜单后的相应动作
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 先取出item对应的数据源UserMenu
        UserMenu menu = menuList.get(position);
        // UserMenu对象中的no
        String no = menu.getNo();
        // The action depends on the entry's no code, not on its position, so reordering the menu
        // list keeps each action tied to its entry.
        gotoPage(no);
    }

    /**
     * Gives one grid cell per menuList entry, showing its icon and current title. getItem returns
     * the position rather than the UserMenu.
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
        public View getView(int position, View view, ViewGroup parent) {
            // 加载菜单项布局
            if (view == null) {
                // Reuses a recycled cell when the grid passes one in, and inflates a new one only
                // otherwise.
                view = getLayoutInflater().inflate(R.layout.activity_main_work_task_item, null);

            }
            UserMenu menu = menuList.get(position);
//          根据no条中的图片No获取R文件的Id号
            String imgNo = menu.getImgNo();
            String no = menu.getNo();
            // The icon is looked up at run time by imgNo in the drawable resources; a name with no
            // matching resource gives id 0.
            int imgId = resource.getIdentifier(ctx.getPackageName() + ":drawable/" + imgNo, null, null);
//          图片的显示
            ImageView imgShow = view.findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tvTitle = view.findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNumShow = view.findViewById(R.id.activity_main_grid_item_tvNumShow);
            tvTitle.setText(menu.getTitle());
            imgShow.setImageResource(imgId);
            // The cell's image is tagged with the menu code.
            imgShow.setTag(no);
            return view;
        }
    }

    public void gotoPage(String no) {
        // M01 toggles the connection. When connected it disconnects. When Bluetooth is off it asks
        // the system to enable it, with request code 2. Otherwise it sets the static mDevice for
        // the stored MAC, shows loading, and connects; onTypeClick ends the loading.
        if (no.equals("M01")) {
            if (EquipmentV3Activity.mDevice != null) {
                EquipmentV3Activity.mService.disconnect();
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2);
                } else {
                    // mDevice is set before the connect call, so initData and the other checks
                    // treat the device as present from this point.
                    EquipmentV3Activity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                    tipDialog.show();
                    EquipmentV3Activity.mService.connect(AtmOsApplication.mac);
                }
            }
        } else if (no.equals("M02")) {
            //    设置亮度色温
            if (EquipmentV3Activity.mDevice == null) {
                // M02 and M06 require a device; without one they show a toast and return.
                showMessage("请先连接设备");
                return;
            }
            // Rebuilds the labels first, so the spinner gets 10 or 15 entries matching the current
            // version; the selected index is sent as the group.
            initGroupNameItem();
            View textEntryView = inflater.inflate(R.layout.input_light_temp_v2, null);
            lightEt = textEntryView.findViewById(R.id.input_light_temp_v2_light_et);
            tempEt = textEntryView.findViewById(R.id.input_light_temp_v2_temp_et);
            cancelBt = textEntryView.findViewById(R.id.input_light_temp_v2_cancel_bt);
            spinner = textEntryView.findViewById(R.id.activity_update_scene_v2_light_sp);
            setLightBt = textEntryView.findViewById(R.id.input_light_temp_v2_light_bt);
            setTempBt = textEntryView.findViewById(R.id.input_light_temp_v2_temp_bt);
            // A new adapter and dialog are made on every tap, so renamed groups appear right away
            // in the spinner.
            recvTaskUseradapter = new ArrayAdapter<>(ctx, R.layout.only_simple_spinner_item, groupNameIten);
            recvTaskUseradapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
            spinner.setAdapter(recvTaskUseradapter);
            inputDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(textEntryView).create();
            // All three buttons route to onClick, which validates the fields before sending.
            cancelBt.setOnClickListener(this);
            setTempBt.setOnClickListener(this);
            setLightBt.setOnClickListener(this);
            inputDialog.show();
        } else if (no.equals("M20")) {
            // M20 sends writeLuxValueV2 with arguments 0 and 1 directly, with no dialog and no
            // connection check.
            sendEquDataV3Util.writeLuxValueV2(0, 1);
        } else if (no.equals("M05")) {
            // M05 asks for confirmation before resetting the device.
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle(resource.getString(R.string.reset_equipment))
                    .setMessage(resource.getString(R.string.qdsc))
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) ->
                            dialog.dismiss())
                    .addAction(0, resource.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                        // The cached fast models for this MAC are deleted right after the reset
                        // command, without checking the send result.
                        sendEquDataV3Util.writeLuxValueV2_Num11();
                        cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                        dialog.dismiss();
                    })
                    .create(mCurrentDialogStyle).show();
        } else if (no.equals("M06")) {
//        分组设置界面
            if (EquipmentV3Activity.mDevice == null) {
                showMessage("请先连接设备");
                return;
            }
            // The group dialog is built and wired only once. After that, taps just show it again,
            // so the labels, button visibility and listeners set here persist.
            if (groupDialog == null) {
                initGroupNameItem();
                View groupView = inflater.inflate(R.layout.fragment_work_task_v2_14_group_line, null);
                btLine1 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_1_bt);
                btLine2 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_2_bt);
                btLine3 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_3_bt);
                btLine4 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_4_bt);
                btLine5 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_5_bt);
                btLine6 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_6_bt);
                btLine7 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_7_bt);
                btLine8 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_8_bt);
                btLine9 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_9_bt);
                btLine10 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_10_bt);
                btLine11 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_11_bt);
                btLine12 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_12_bt);
                btLine13 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_13_bt);
                btLine14 = groupView.findViewById(R.id.fragment_work_task_v2_group_line_14_bt);
                btLineAll = groupView.findViewById(R.id.fragment_work_task_v2_group_line_all_bt);
                llJdqsn = groupView.findViewById(R.id.jdqsn_ll);
                sbJdqsn = groupView.findViewById(R.id.switch_button_a);
                btOk = groupView.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt);
                btNo = groupView.findViewById(R.id.fragment_work_task_v2_group_line_no_bt);
                groupDialog = new AlertDialog.Builder(ctx, R.style.mdialog)
                        .setView(groupView)
                        .create();
                // Touching outside does not close it; only the No button does, through onClick.
                groupDialog.setCancelable(false);
                // Shows the relay row with its switch in this dialog.
                llJdqsn.setVisibility(View.VISIBLE);

                // The switch sends 43_15 with 1 when turned on and 0 when turned off; the success
                // toast appears only when the send reports success.
                sbJdqsn.setOnCheckedChangeListener((view, isChecked) -> {
                    if (isChecked) {
                        if (sendEquDataV3Util.sendEquNum43_15((byte) 1))
                            showMessage(resource.getString(R.string.fsxxcg));
                    } else {
                        if (sendEquDataV3Util.sendEquNum43_15((byte) 0))
                            showMessage(resource.getString(R.string.fsxxcg));
                    }
                });
                // Highlights the button for lastGroup, which is group 1 the first time, so the
                // dialog opens with a visible selection.
                returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.cp_light_white));
                returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
                // Short clicks select a group in onClick, while long clicks on the same buttons
                // rename it in onLongClick.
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
                btLineAll.setOnLongClickListener(this);
                // The first nine buttons always take the first nine labels, which exist at both
                // array sizes.
                btLine1.setText(groupNameIten[0]);
                btLine2.setText(groupNameIten[1]);
                btLine3.setText(groupNameIten[2]);
                btLine4.setText(groupNameIten[3]);
                btLine5.setText(groupNameIten[4]);
                btLine6.setText(groupNameIten[5]);
                btLine7.setText(groupNameIten[6]);
                btLine8.setText(groupNameIten[7]);
                btLine9.setText(groupNameIten[8]);
                // Version 1 hides buttons 10..14 and labels ALL from index 9; any other version
                // labels the last six buttons from the stored names. This runs only when
                // groupDialog is first built, so a later version change neither relabels nor
                // re-shows buttons.
                if (AtmOsApplication.v3Version == 1) {
//                隐藏其中5项
                    btLine10.setVisibility(View.GONE);
                    btLine11.setVisibility(View.GONE);
                    btLine12.setVisibility(View.GONE);
                    btLine13.setVisibility(View.GONE);
                    btLine14.setVisibility(View.GONE);
                    btLineAll.setText(groupNameIten[9]);
                } else {
                    // This branch reads indexes up to 14, so it relies on the 15-entry array that
                    // initGroupNameItem builds for versions other than 1.
                    btLine9.setText(groupNameIten[8]);
                    btLine10.setText(groupNameIten[9]);
                    btLine11.setText(groupNameIten[10]);
                    btLine12.setText(groupNameIten[11]);
                    btLine13.setText(groupNameIten[12]);
                    btLine14.setText(groupNameIten[13]);
                    btLineAll.setText(groupNameIten[14]);
                }
            }
            // Shows the dialog whether it was just built or reused.
            groupDialog.show();
        } else if (no.equals("M07")) {
//设置显示名称
            showEditTextDialog();

        } else if (no.equals("M08")) {
//一键初始化
            tipDialog.show();
            // Cache initialisation runs on a worker thread while loading is shown; the result
            // toast goes through showMessage.
            new Thread(() -> {
                if (cacheDb.initData()) {
                    showMessage(resource.getString(R.string.czcg));
                } else {
                    showMessage(resource.getString(R.string.czsb));
                }
                tipDialog.dismiss();
            }).start();

        } else if (no.equals("M09")) {
            // M09 opens the debug screen.
            startActivity(new Intent(ctx, DebugV3Activity.class));
//            调试界面

        } else if (no.equals("M10")) {
            // M10 clears the previous scene results so a save stores only the records from this
            // query.
            sceneList.clear();
            showMesDialog(0);
//            显示情景设置
        } else if (no.equals("M11")) {
            // M11 clears both lists because one timer query can return alarm pages and timed-scene
            // pages.
            taskList.clear();
            sceneSqlModels.clear();
            showMesDialog(1);
//            显示定时模块
        } else if (no.equals("M12")) {
            // The on/off menu is built once and reused.
            if (menuDialogBuilder == null) {
                String[] itens = new String[]{
                        resource.getString(R.string.kd),
                        resource.getString(R.string.gd)
                };
                menuDialogBuilder = new QMUIDialog.MenuDialogBuilder(getActivity());
                menuDialogBuilder.addItems(itens, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // On sends brightness 100 and off sends 0, both with group argument 9
                            // and version argument 1 fixed, rather than the spinner selection and
                            // stored version.
                            sendEquDataV3Util.sendEquNum43_04(100,9,1);
                        } else {
                            sendEquDataV3Util.sendEquNum43_04(0,9,1);
                        }
                    }
                }).create(mCurrentDialogStyle);
            }
            menuDialogBuilder.show();
//            开灯/关灯
        }
    }

    /**
     * 添加主页的小圆点
     *
     * @param current
     * @param count
     */
    @Override
    public void addDotView(int current, int count) {
        // Redraws every dot on each call; only the dot at current gets the active look.
        dotLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dotView = LayoutUtil.getJztDot(getActivity(), i == current);
            dotLayout.addView(dotView);
        }
    }

    @Override
    public void changeView(int current, int count) {
        // Moves the pager with animation and then redraws the dots to match.
        mPager.setCurrentItem(current, true);
        addDotView(current, count);
    }

    /**
     * 无动画切换转场
     *
     * @param current
     */
    private void setPageCurrentItem(int current) {
        // Moves the pager to the given page without the transition animation.
        mPager.setCurrentItem(current, false);
    }

    void initGroupNameItem() {
        // The array is sized by version: 10 entries for version 1 (nine groups plus ALL),
        // otherwise 15 entries (fourteen groups plus ALL).
        if (AtmOsApplication.v3Version == 1) {
            groupNameIten = new String[10];
        } else {
            groupNameIten = new String[15];
        }
        for (int i = 0; i < 9; i++) {
            // Names are stored per device and slot. For slot 0 the key is "groupName"+mac+"0", and
            // the default is "1".
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
        }
        if (AtmOsApplication.v3Version == 1) {
            // The ALL slot uses key suffix "254", the same value updateGroupName writes for the
            // ALL button.
            groupNameIten[9] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        } else {
            // Slots 9 to 13 exist only in the 15-entry array and default to "10" through "14".
            for (int i = 9; i < 14; i++) {
                groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
            }
            groupNameIten[14] = sp.getString("groupName" + AtmOsApplication.mac + "254", "ALL");
        }
    }


    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        // Uses the same id-to-position mapping as onClick. Returning true consumes the long press,
        // so the same press does not also select the group.
        if (id == R.id.fragment_work_task_v2_group_line_1_bt) {
            updateGroupName(0);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_2_bt) {
            updateGroupName(1);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_3_bt) {
            updateGroupName(2);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_4_bt) {
            updateGroupName(3);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_5_bt) {
            updateGroupName(4);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_6_bt) {
            updateGroupName(5);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_7_bt) {
            updateGroupName(6);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_8_bt) {
            updateGroupName(7);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_9_bt) {
            updateGroupName(8);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_10_bt) {
            updateGroupName(9);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_11_bt) {
            updateGroupName(10);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_12_bt) {
            updateGroupName(11);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_13_bt) {
            updateGroupName(12);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_14_bt) {
            updateGroupName(13);
            return true;
        } else if (id == R.id.fragment_work_task_v2_group_line_all_bt) {
            updateGroupName(254);
            return true;
        }
        // Views other than the group buttons are left unhandled.
        return false;
    }

    void updateGroupName(int i) {
        // A new dialog is built for each rename, with the slot i captured by the confirm action.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("更改组名")
                .setPlaceholder("在此输入名称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    if (text != null && text.length() > 0) {
                        // The name is saved under "groupName"+mac+i; for ALL, i is 254, which
                        // matches the key initGroupNameItem reads. The name is stored only
                        // locally; nothing is sent to the device here.
                        sp.edit().putString("groupName" + AtmOsApplication.mac + i, text.toString()).commit();
                        // The ALL name goes to the array's last slot, 9 or 14 depending on the
                        // version; other names go to slot i.
                        if (i == 254) {
                            if (AtmOsApplication.v3Version == 1)
                                groupNameIten[9] = text.toString();
                            else {
                                groupNameIten[14] = text.toString();
                            }
                        } else {
                            groupNameIten[i] = text.toString();
                        }
                        // Relabels the pressed button at once; the spinner picks up the name the
                        // next time M02 builds its adapter.
                        returnItemSelected(i).setText(text.toString());
                        dialog.dismiss();
                    } else {
                        // An empty name shows a toast and leaves the dialog open.
                        Toast.makeText(getActivity(), "请填入名称", Toast.LENGTH_SHORT).show();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    void showMesDialog(int sceneOrClock) {
        // The mode is stored before sending so the save button, which reads the field later,
        // stores the right lists.
        this.sceneOrClock = sceneOrClock;
        if (sceneOrClock == 0) {
            // The message dialog opens only when the query is sent successfully; the device's
            // replies then reach transportByte and are appended to the log.
            if (sendEquDataV3Util.sendEquNum44_13()) {
                showMessageDialog();
            }
        } else if (sceneOrClock == 1) {
            if (sendEquDataV3Util.sendEquNum45_14()) {
                showMessageDialog();
            }
        }
    }

    //    分别处理情景设置和闹钟显示
    @SuppressLint({"ResourceName", "ResourceType"})
    void showMessageDialog() {
        // The dialog is built once; the save listener reads sceneOrClock and the lists at click
        // time, so one instance serves both query kinds.
        if (messageDialog == null) {
            View groupView = inflater.inflate(R.layout.fragment_textview_line, null);
            messageTextView = groupView.findViewById(R.id.double_input_dialog_one_tv);
            mesCloseTv = groupView.findViewById(R.id.dialog_close);
            mesSaveTv = groupView.findViewById(R.id.dialog_ok);
            messageDialog = new AlertDialog.Builder(ctx, R.style.mdialog)
                    .setView(groupView)
                    .create();
            messageDialog.setCancelable(false);
            mesCloseTv.setOnClickListener(this);
            mesSaveTv.setOnClickListener(view -> {
                // Shows loading and moves the database work off the UI thread.
                tipDialog.show();
                new Thread(() -> {
                    if (sceneOrClock == 0) {
//                        处理情景设置
                        if (sceneList.size() > 0) {
                            // The settings are merged into the store as it is (not reset first,
                            // so other scenes and the relays stay), with the cache read again.
                            // Each received setting is matched to a cached one by groupId
                            // and numid. A match keeps the cached row id and is updated; otherwise
                            // the setting is inserted. The in-memory cache is updated the same
                            // way, so a second save matches the rows just written.
                            sceneSettingModels = cacheDb.queryAllSceneSetting();
                            // Runs once for each received setting.
                            Stream.of(sceneList).forEach(sceneSettingModel -> {
                                Optional<SceneSettingModel> opt = Stream.of(sceneSettingModels).filter(cached ->
                                        cached.getGroupId() == sceneSettingModel.getGroupId() && sceneSettingModel.getNumid() == cached.getNumid()).findFirst();
                                if (opt.isPresent()) {
                                    sceneSettingModel.setId(opt.get().getId());
                                    cacheDb.updateSceneSettingByGroupAndnum(sceneSettingModel);
                                    sceneSettingModels.remove(opt.get());
                                } else {
                                    cacheDb.addSceneSetting(sceneSettingModel);
                                }
                                // Adds the saved setting to the in-memory cache.
                                sceneSettingModels.add(sceneSettingModel);
                            });
                        } else showMessage(resource.getString(R.string.qjnzzwsj));
                    } else if (sceneOrClock == 1) {
//                        处理闹钟设置
                        if (taskList.size() > 0) {
                            // Alarm rows for this MAC are deleted before inserting, so the stored
                            // set equals the last query. If the delete fails nothing is inserted,
                            // and the thread closes the loading dialog and returns.
                            if (cacheDb.deleteV2AlarmByMac(AtmOsApplication.mac)) {
                                Stream.of(taskList).forEach(v2AlarmModel -> {
                                    cacheDb.addV2Alarm(v2AlarmModel);
                                });
                            } else {
                                showMessage(resource.getString(R.string.qcbdldswnzsb));
                                tipDialog.dismiss();
                                return;
                            }
                        } else showMessage(resource.getString(R.string.ldswnzzwsj));
                        // Timed scenes are stored the same way as alarms: the rows for this MAC
                        // are deleted, then the new set is inserted, and a failed delete stops the
                        // save.
                        if (sceneSqlModels.size() > 0) {
                            if (cacheDb.deleteV2SceneByMac(AtmOsApplication.mac)) {
                                Stream.of(sceneSqlModels).forEach(sceneSqlModel -> {
                                    cacheDb.addV2Scene(sceneSqlModel);
                                });
                            } else {
                                showMessage(resource.getString(R.string.qcbdcjnzsb));
                                tipDialog.dismiss();
                                return;
                            }
                        } else {
                            showMessage(resource.getString(R.string.cjznzwsj));
                        }
                    }
                    ((Activity) ctx).runOnUiThread(() -> {
                        tipDialog.dismiss();
                    });
                }).start();

            });
        }
        // Loading stays visible until the first reply line reaches setMesTev. Making it cancelable
        // lets the user close it if no reply arrives.
        messageDialog.show();
        tipDialog.show();
        tipDialog.setCancelable(true);
    }

    int getGroupId(byte bGroupid) {
        int groupId = 0;
        // Maps the scene number byte to the stored group id: 0 to 3 become 7 to 10, 4 to 7 become
        // 23 to 26, and anything else becomes 0. For example, byte 2 gives 9.
        switch (bGroupid) {
            case 0:
                groupId = 7;
                break;
            case 1:
                groupId = 8;
                break;
            case 2:
                groupId = 9;
                break;
            case 3:
                groupId = 10;
                break;
            case 4:
                groupId = 23;
                break;
            case 5:
                groupId = 24;
                break;
            case 6:
                groupId = 25;
                break;
            case 7:
                groupId = 26;
                break;
            default:
                groupId = 0;
        }
        return groupId;
    }
}
