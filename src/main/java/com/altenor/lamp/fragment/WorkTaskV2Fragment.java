/*
 * Runs the lamp's work-task screen: an image carousel with dots, and a grid of the user's menus
 * filtered by equipment type, whose codes gotoPage turns into a Bluetooth connect, dialogs, device
 * commands through SendEquDataV2Util, or other activities. Device events come back through
 * onTypeClick (connection state, stored or queried version, log text) and transportByte (binary
 * replies to scene and clock queries). Each reply is appended to the message dialog's log and
 * buffered as models, which that dialog's save button writes to CacheTaskDb on a worker thread.
 * Group names live in SharedPreferences per device mac, and groupNameIten, sized by the device
 * version, feeds both the light spinner and the group dialog. onCreateView must call initViews
 * before initData, because initData reads from the cache that initViews opens.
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugActivity;
import com.altenor.lamp.activity.EquipmentV2Activity;
import com.altenor.lamp.activity.SceneSettingV2Activity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.SingleClick;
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
import com.altenor.lamp.util.SendEquDataV2Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Work-task screen for a lamp device: a carousel, a menu grid, and dialogs for groups, light and
 * temperature, and scene and clock queries. Device replies arrive through ToFragmentListener
 * (onTypeClick, transportByte). ctx and equipmentType are set by the argument constructor, for
 * which the ValidFragment lint check is suppressed, or in onCreate after the empty one.
 */
@SuppressLint("ValidFragment")
public class WorkTaskV2Fragment extends Fragment implements ToFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener, DotChangeInterface, View.OnLongClickListener {


    //图片轮播
    ViewPager mPager;
    //放置圆点的ll
    LinearLayout dotLayout;


    /**
     * Layout inflated in onCreateView; initViews and lunBo look up their child views in it, so it
     * must be set before either runs.
     */
    View rootView;
    /**
     * Menu grid; its cells come from menuList through gridAdapter, and a tap goes to onItemClick
     * and then to gotoPage with that menu's code.
     */
    GridView gvMenus;
    /**
     * Menus of the current user under key G02, after filtering by equipmentType; grid positions
     * index into this list, and entries 0 and 1 get their titles rewritten at runtime.
     */
    List<UserMenu> menuList;
    MyGridAdapter gridAdapter;
    /**
     * Kept from onCreateView so the dialogs built later in gotoPage and showMessageDialog can
     * inflate their layouts.
     */
    LayoutInflater inflater;
    Resources resource;
    FragmentManager fragmentManager;

    /**
     * Source of mBluetoothAdapter, which connectEquipment checks for being enabled before it
     * connects.
     */
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Sends every device command; it is made in the argument constructor or, after the empty one,
     * in onCreate, so it is ready before any view exists.
     */
    SendEquDataV2Util sendEquDataV2Util;
    /**
     * Local cache of scene settings, alarms, scene tasks and the device record; it is created in
     * initViews, so initData and every save must run after that.
     */
    CacheTaskDb cacheDb;
    /**
     * Set from the constructor or the argument bundle; 1 hides menu M10, 2 hides M03 and M10, and
     * the value is passed on to the scene setting and debug screens.
     */
    int equipmentType;

    /**
     * One loading indicator reused for connecting, waiting for query replies, saving and
     * resetting; setMesTev dismisses it as soon as a reply line arrives.
     */
    QMUITipDialog tipDialog;
    /**
     * Inputs of the light and temperature dialog; they are replaced each time gotoPage opens that
     * dialog for M02.
     */
    EditText lightEt, tempEt;
    Button cancelBt, setLightBt, setTempBt;
    ArrayAdapter<String> recvTaskUseradapter = null;
    /**
     * Group picker of that dialog; its position is an index into groupNameIten and is sent as-is
     * with the light or temperature value.
     */
    Spinner spinner;
    /**
     * Used for dialogs, toasts and system services; showMessage and the save thread cast it to
     * Activity to reach the UI thread, so it has to be one.
     */
    Context ctx;

    /**
     * Both dialogs are built once, on first use, and shown again later; groupDialog keeps the
     * button layout chosen when it was built.
     */
    AlertDialog messageDialog, groupDialog;
    TextView messageTextView;
    Button mesCloseTv, mesSaveTv;
    AlertDialog inputDialog;
    /**
     * 0 for the scene query sent from M10, 1 for the clock query sent from M11; the log dialog's
     * save button reads it to decide which buffers to store.
     */
    int sceneOrClock; //表示请求场景还是闹钟

    /**
     * Group dialog buttons: btLine1 to btLine14 stand for positions 0 to 13 and btLineAll for 254,
     * as mapped by returnItemSelected; btOk sends the highlighted group and btNo closes the
     * dialog.
     */
    Button btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10, btLine11, btLine12, btLine13, btLine14, btLineAll,
            btOk, btNo;
    /**
     * Highlighted group position, 0 to 13 or 254; only updateItemBack changes it, and the group
     * dialog's OK sends it.
     */
    int lastGroup = 0;
    /**
     * Built once in gotoPage for M12 and reused on every later open.
     */
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;
    /**
     * Preferences file atm_config: it holds the device version under V2Version plus mac, and group
     * names under groupName plus mac plus position.
     */
    SharedPreferences sp;
    /**
     * Device rename dialog, built on first use by showEditTextDialog; its OK handler reads the
     * typed text through this field.
     */
    QMUIDialog.EditTextDialogBuilder builder;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * One carousel page per id; the same count sizes the dot row and the page listener.
     */
    int[] imgIds = {R.mipmap.lunbo1, R.mipmap.lunbo2, R.mipmap.lunbo4};
    /**
     * Created once by lunBo and kept with adapter, so a view made again reuses the same page
     * fragments.
     */
    List<IndexImageFragment> imageFragementList;
    IndexImageFragmentAdapter adapter;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds it;
     * onTypeClick uses it for the delayed version query and the wait timeout.
     */
    Handler handler = new Handler();

    /**
     * Scene replies (sub-command 13) parsed by transportByte; cleared by M10 before a query and
     * merged into the scene setting table by the save button.
     */
    List<SceneSettingModel> sceneList = new ArrayList<>();
    /**
     * Clock replies (sub-commands 14 to 17); cleared by M11 and written on save as this device's
     * whole alarm list.
     */
    List<V2AlarmModel> taskList = new ArrayList<>();
    /**
     * Scene-task replies (sub-commands 18 and 19); cleared by M11 and saved together with
     * taskList.
     */
    List<SceneSqlModel> sceneSqlModels = new ArrayList<>();
    /**
     * Cached scene settings; loaded in initData and loaded again before a scene save, which
     * matches the replies against them.
     */
    List<SceneSettingModel> sceneSettingModels = new ArrayList<>();

    /**
     * Keeps the type in the argument bundle too, so a copy the fragment manager makes later
     * through the empty constructor can read it back in onCreate.
     */
    public WorkTaskV2Fragment(Context ctx, int equipmentType) {
        this.ctx = ctx;
        sendEquDataV2Util = new SendEquDataV2Util(ctx);
        this.equipmentType = equipmentType;
        Bundle args = new Bundle();
        args.putInt("equipmentType", equipmentType);
        setArguments(args);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskV2Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx and its saved type. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the empty-constructor path leaves ctx null here; after the argument constructor
        // both fields are already set.
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV2Util = new SendEquDataV2Util(ctx);
            // Reads back the value the argument constructor saved in the bundle.
            equipmentType = getArguments().getInt("equipmentType");
        }
    }


    /**
     * Builds the screen in a fixed order: inflate, create the tip dialog, find the views and open
     * the cache, choose and title the menus, load the scene cache, then attach the grid and the
     * carousel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.connect_config_v2, null);
        resource = getResources();
        // Loading tip used across the screen; it is created before any dialog or connect path can
        // show it.
        tipDialog = new QMUITipDialog.Builder(ctx).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resource.getString(R.string.zhengzaijiazai)).create();
        initViews();
        // Menus of the signed-in user under G02; entry 1 is retitled before filtering, so it is
        // the second menu of the full list.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G02");
        menuList.get(1).setTitle(resource.getString(R.string.set_light_temp));
        // Type 1 drops only M10; the filter yields a new list that replaces menuList.
        if (equipmentType == 1) menuList = Stream.of(menuList).filter(userMenu -> !userMenu.getNo().equals("M10")).toList();

        // Type 2 drops both M03 and M10; any other type keeps the full list.
        if (equipmentType == 2)
            menuList = Stream.of(menuList).filter(userMenu -> !userMenu.getNo().equals("M03") && !userMenu.getNo().equals("M10")).toList();
        // Runs after filtering, so the connection title goes onto whichever menu is now first.
        initData();
        // With no menus the grid gets no adapter, and gridAdapter stays null.
        if (menuList != null && menuList.size() > 0) {
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        // Needs mPager and dotLayout, which initViews has found by now.
        lunBo();
        gvMenus.setOnItemClickListener(this);
        return rootView;
    }


    /**
     * Titles the first menu by connection state, using the static device of EquipmentV2Activity as
     * the flag, and loads the cached scene settings; it needs menuList and cacheDb to be set
     * first.
     */
    void initData() {
        if (EquipmentV2Activity.mDevice != null) menuList.get(0).setTitle(resource.getString(R.string.dklj));
        else menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        sceneSettingModels = cacheDb.queryAllSceneSetting();
    }

    private void initViews() {
        // Reads getActivity, so it only runs while the fragment is attached; the same file backs
        // the version and group name lookups.
        sp = getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(ctx);
        mPager = rootView.findViewById(R.id.show_images);
        dotLayout = rootView.findViewById(R.id.layout_dot);

        gvMenus = rootView.findViewById(R.id.activity_main_worktask_gridview);
        // Bluetooth system service of the context; its adapter is checked later in
        // connectEquipment.
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

    }

    /**
     * Builds the carousel pages from imgIds only once; later calls, on a view made again, give the
     * adapter and page listener to the new pager and refresh it. The dots are reset to the first
     * page on every call.
     */
    private void lunBo() {


        // Pages are built on the first call only, once per fragment instance.
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<IndexImageFragment>();

            for (int i = 0; i < imgIds.length; i++) {
                // Each page carries only a local image resource; the url, image url and title are
                // left empty and the type is 0.
                ImagePojo imagepojo = new ImagePojo();
                imagepojo.setImgurl("");
                imagepojo.setUrl("");
                imagepojo.setTitle("");
                imagepojo.setType(0);
                imagepojo.setResId(imgIds[i]);

                IndexImageFragment fragmen = new IndexImageFragment(imagepojo, getActivity());

                imageFragementList.add(fragmen);
            }
            // Pages are fragments inside this fragment, so they are managed by the child fragment
            // manager.
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);

            mPager.setAdapter(adapter);

            // The listener from LayoutUtil gets this fragment as its DotChangeInterface, which
            // gives it addDotView and changeView, along with the page count.
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, imgIds.length, 2));

            mPager.setCurrentItem(0);

            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            // View made again: the kept adapter and a fresh listener are attached to the new
            // pager.
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, imgIds.length, 2));
            adapter.notifyDataSetChanged();
        }
        // Dots start with the first one selected; the total equals imgIds.length.
        addDotView(0, imgIds.length);
    }

    /**
     * Group labels, which are also the spinner entries; they start with nine numbers and ALL, and
     * initGroupNameItem replaces them with 10 or 15 entries from preferences by version. Index 9
     * or 14 is the ALL entry, which matches position 254.
     */
    String[] groupNameIten = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "ALL"};


    /**
     * Handles clicks from the group dialog, the light and temperature dialog and the log dialog,
     * all registered with this fragment; clicks from any other id match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_light_temp_v2_cancel_bt:
                inputDialog.dismiss();
                break;
            // Group buttons only move the highlight; nothing is sent until OK.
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
            case R.id.fragment_work_task_v2_group_line_no_bt:
                groupDialog.dismiss();
                break;
            // ALL uses 254 rather than an index, both for the highlight and for the value OK
            // sends.
            case R.id.fragment_work_task_v2_group_line_all_bt:
                updateItemBack(254);
                break;
            case R.id.fragment_work_task_v2_group_line_ok_bt:
                // Sends the highlighted position with the value 6; the dialog stays open
                // afterwards.
                sendEquDataV2Util.writeLuxValueV2(lastGroup, 6);
                break;
            case R.id.dialog_close:
                // The log is emptied so the next query starts clean, because setMesTev only
                // appends to it.
                messageTextView.setText("");
                messageDialog.dismiss();
                break;
            case R.id.input_light_temp_v2_light_bt:

                // Empty input is rejected before parsing.
                if (lightEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrld), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The nine-character cut keeps parseInt from overflowing: the largest int has ten
                // digits, and every nine-digit number is below it.
                int light = lightEt.length() > 9 ? -1 : Integer.parseInt(lightEt.getText().toString());
                // Light is accepted from 0 to 100; ten or more digits count as -1.
                if (light > 100 || light < 0) {
                    Toast.makeText(ctx, resource.getString(R.string.ldqzfw), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is parsed again for the send; the spinner position is the group index.
                // Example: light 80 with position 2 goes to the group labelled 3 by default, along
                // with AtmOsApplication.v2Version.
                sendEquDataV2Util.sendEquNum43_04(Integer.parseInt(lightEt.getText().toString()), spinner.getSelectedItemPosition(), AtmOsApplication.v2Version);
                break;

            case R.id.input_light_temp_v2_temp_bt:
                if (tempEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrsw), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same nine-character limit as for light; for example 3500 passes, while 7000 or
                // 2000 shows the range toast.
                int temp = tempEt.length() > 9 ? -1 : Integer.parseInt(tempEt.getText().toString());
                // Colour temperature is accepted from 2700 to 6000; ten or more digits count as -1.
                if (temp > 6000 || temp < 2700) {
                    Toast.makeText(ctx, resource.getString(R.string.swqzfw), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the typed temperature for the group at the spinner's position, with the
                // current version.
                sendEquDataV2Util.sendEquNum43_05(Integer.parseInt(tempEt.getText().toString()), spinner.getSelectedItemPosition(), AtmOsApplication.v2Version);
                break;
        }
    }

    /**
     * Events from the connection layer: type 1 sets the title initData uses when a device is
     * present and type 2 the title used when none is; type 3 appends text to the log, and type 4
     * carries the device version as text. Other types are ignored.
     */
    @Override
    public void onTypeClick(String data, int type) {
        switch (type) {
            case 1:
                menuList.get(0).setTitle(resource.getString(R.string.dklj));
                gridAdapter.notifyDataSetChanged();
                // A version stored for this mac skips the query; -1 means no version has been
                // stored yet.
                AtmOsApplication.v2Version = sp.getInt("V2Version" + AtmOsApplication.mac, -1);
                // Group labels are rebuilt only if the tip is still showing, that is, within the
                // wait started by connectEquipment.
                if (AtmOsApplication.v2Version != -1) {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                        initGroupNameItem();
                    }
                } else {//如果获取不到版本号，则发送指令从设备获取版本
                    //发送获取版本号指令
                    handler.postDelayed(() -> {
                        // Two seconds after the event the version is requested; if the send fails
                        // the tip closes at once, and a reply comes back here as type 4.
                        boolean resu = sendEquDataV2Util.sendEquNum44_01();
                        //在判断下是否还处在等待状态
                        if (!resu && tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                    }, 2000);
                    //超时后关闭等待框
                    handler.postDelayed(() -> {
                        // At 5.5 seconds the tip closes whether or not type 4 has arrived, so the
                        // wait for the reply is at most 3.5 seconds after the query.
                        if (tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                    }, 5500);
                }
                break;
            case 2:
                // Disconnect restores the title initData uses when no device is set.
                menuList.get(0).setTitle(resource.getString(R.string.ljsb));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;
            case 3:
                setMesTev(data);
                break;
            case 4://返回的版本号
                // Stored per mac with commit, so the next connection to the same device finds it
                // in type 1 and does not ask again.
                sp.edit().putInt("V2Version" + AtmOsApplication.mac, Integer.parseInt(data)).commit();
                AtmOsApplication.v2Version = Integer.parseInt(data);
                //在判断下是否还处在等待状态
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    // Labels are rebuilt for the new version, so groupNameIten has the 10 or 15
                    // entries the dialogs opened later expect.
                    initGroupNameItem();
                }
                break;
        }
    }

    /**
     * Parses replies whose first byte is 68; byte 1 selects one of the layouts below. Each entry
     * is appended to the log as text and turned into a model in the matching buffer, and
     * entryCount limits every loop to whole entries that fit in data.length.
     */
    @Override
    public void transportByte(byte[] data, int len) {
        StringBuffer sb = new StringBuffer();
        if (data != null && data.length > 1 && data[0] == 68) {
            switch (data[1]) {//获取二级指令
                case 13://一键请求场景
                    // Byte 2 is 8 when the device has no scene data; otherwise it is the scene
                    // number, shown in the text and turned into a group id by getGroupId.
                    if (data.length > 2 && data[2] == 8) {//表示未请求到数据
                        setMesTev(resource.getString(R.string.wqjsz));
                        return;
                    }
                    // The count is in byte 3, and 3-byte entries start at byte 4, so entry i uses
                    // bytes 3i+4 to 3i+6. Example: 10 bytes with count 2 give min(2, (10-4)/3) = 2
                    // entries.
                    for (int i = 0, n = entryCount(data, 3, 4, 3); i < n; i++) {
                        // The builder is reused, so each entry starts from an empty buffer and
                        // becomes its own log line.
                        sb.delete(0, sb.length());
                        sb.append(resource.getString(R.string.cjmc));
                        sb.append(":");
                        sb.append(data[2]);
                        sb.append(",");
                        // High nibble of the entry's first byte; for example 0x35 gives 3, and the
                        // low nibble is not used.
                        sb.append(((data[3 * i + 4]) & 0xff) >> 4);
                        sb.append(resource.getString(R.string.z));
                        sb.append("id:");
                        sb.append(((data[3 * i + 4]) & 0xff) >> 4);
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append(data[3 * i + 5] & 0xff);
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append(data[3 * i + 6] & 0xff);
                        sb.append(".");
                        setMesTev(sb.toString());

                        SceneSettingModel model = new SceneSettingModel();
                        model.setGroupId(getGroupId(data[2]));
                        // 254 in the light byte means no value and is stored as empty; otherwise
                        // the unsigned 0 to 255 value is stored as text.
                        if ((data[3 * i + 5] & 0xff) != 254) model.setLight((data[3 * i + 5] & 0xff) + "");
                        else model.setLight("");
                        // Temperature is stored in hundreds, so byte 45 becomes "4500"; 254
                        // becomes empty.
                        if ((data[3 * i + 6] & 0xff) != 254)
                            model.setTemperature((data[3 * i + 6] & 0xff) * 100 + "");
                        else model.setTemperature("");
                        // Nibble 0 becomes numid 254 and any other nibble becomes nibble minus 1
                        // (3 gives 2); the scene save matches rows on this and the group id.
                        if ((((data[3 * i + 4]) & 0xff) >> 4) == 0) model.setNumid(254);
                        else model.setNumid((((data[3 * i + 4]) & 0xff) >> 4) - 1);
                        sceneList.add(model);
                    }
                    break;
                case 14:
                    // The count is in byte 2, and 5-byte entries start at byte 3: two time parts
                    // at 5i+3 and 5i+4, then the day byte, light and temperature. Example: 13
                    // bytes with count 3 give min(3, 10/5) = 2.
                    for (int i = 0, n = entryCount(data, 2, 3, 5); i < n; i++) {
                        sb.delete(0, sb.length());
                        // Entries of this reply are labelled from 1; replies 15, 16 and 17 start
                        // at 4, 7 and 10.
                        sb.append((i + 1));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[5 * i + 3]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[5 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        // -2 is byte 254 read as signed and shows as blank; other values are
                        // printed as signed bytes, while the model below stores the unsigned
                        // value.
                        sb.append(data[5 * i + 6] == -2 ? "" : data[5 * i + 6]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append(data[5 * i + 7] == -2 ? "" : data[5 * i + 7]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        // BytesUtil.downByte turns the day byte into text; the same text is stored
                        // as the model's day.
                        sb.append(BytesUtil.downByte(data[5 * i + 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel model = new V2AlarmModel();
                        if ((data[5 * i + 6] & 0xff) == 254) model.setLight("");
                        else model.setLight((data[5 * i + 6] & 0xff) + "");
                        if ((data[5 * i + 7] & 0xff) == 254) model.setTemperature("");
                        else model.setTemperature((data[5 * i + 7] & 0xff) * 100 + "");
                        model.setMac(AtmOsApplication.mac);
                        // Each part is zero-padded below 10, so bytes 8 and 5 give "08:05".
                        model.setTime((data[5 * i + 3] > 9 ? data[5 * i + 3] + "" : "0" + data[5 * i + 3]) + ":" + (data[5 * i + 4] > 9 ? data[5 * i + 4] + "" : "0" + data[5 * i + 4]));
                        model.setDay(BytesUtil.downByte(data[5 * i + 5]));
                        // Appended rather than replaced, so replies 14 to 17 after one M11 query
                        // build a single list.
                        taskList.add(model);
                    }
                    break;
                case 15:
                    // Same layout and model as reply 14; only the label start differs.
                    for (int i = 0, n = entryCount(data, 2, 3, 5); i < n; i++) {
                        sb.delete(0, sb.length());
                        sb.append((i + 4));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[5 * i + 3]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[5 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append(data[5 * i + 6] == -2 ? "" : data[5 * i + 6]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append(data[5 * i + 7] == -2 ? "" : data[5 * i + 7]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 * i + 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel model = new V2AlarmModel();
                        if ((data[5 * i + 6] & 0xff) == 254) model.setLight("");
                        else model.setLight((data[5 * i + 6] & 0xff) + "");
                        if ((data[5 * i + 7] & 0xff) == 254) model.setTemperature("");
                        else model.setTemperature((data[5 * i + 7] & 0xff) * 100 + "");
                        model.setMac(AtmOsApplication.mac);
                        model.setTime((data[5 * i + 3] > 9 ? data[5 * i + 3] + "" : "0" + data[5 * i + 3]) + ":" + (data[5 * i + 4] > 9 ? data[5 * i + 4] + "" : "0" + data[5 * i + 4]));
                        model.setDay(BytesUtil.downByte(data[5 * i + 5]));
                        taskList.add(model);
                    }
                    break;
                case 16:
                    // Same layout as reply 14, labelled from 7.
                    for (int i = 0, n = entryCount(data, 2, 3, 5); i < n; i++) {
                        sb.delete(0, sb.length());
                        sb.append((i + 7));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[5 * i + 3]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[5 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append(data[5 * i + 6] == -2 ? "" : data[5 * i + 6]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append(data[5 * i + 7] == -2 ? "" : data[5 * i + 7]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 * i + 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel model = new V2AlarmModel();
                        if ((data[5 * i + 6] & 0xff) == 254) model.setLight("");
                        else model.setLight((data[5 * i + 6] & 0xff) + "");
                        if ((data[5 * i + 7] & 0xff) == 254) model.setTemperature("");
                        else model.setTemperature((data[5 * i + 7] & 0xff) * 100 + "");
                        model.setMac(AtmOsApplication.mac);
                        model.setTime((data[5 * i + 3] > 9 ? data[5 * i + 3] + "" : "0" + data[5 * i + 3]) + ":" + (data[5 * i + 4] > 9 ? data[5 * i + 4] + "" : "0" + data[5 * i + 4]));
                        model.setDay(BytesUtil.downByte(data[5 * i + 5]));
                        taskList.add(model);
                    }
                    break;
                case 17:
                    // Same layout as reply 14, labelled from 10.
                    for (int i = 0, n = entryCount(data, 2, 3, 5); i < n; i++) {
                        sb.delete(0, sb.length());
                        sb.append((i + 10));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(data[5 * i + 3]);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[5 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.liangdu));
                        sb.append(":");
                        sb.append(data[5 * i + 6] == -2 ? "" : data[5 * i + 6]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.sewen));
                        sb.append(":");
                        sb.append(data[5 * i + 7] == -2 ? "" : data[5 * i + 7]);
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[5 * i + 5]));
                        sb.append("\n");
                        setMesTev(sb.toString());
                        V2AlarmModel model = new V2AlarmModel();
                        if ((data[5 * i + 6] & 0xff) == 254) model.setLight("");
                        else model.setLight((data[5 * i + 6] & 0xff) + "");
                        if ((data[5 * i + 7] & 0xff) == 254) model.setTemperature("");
                        else model.setTemperature((data[5 * i + 7] & 0xff) * 100 + "");
                        model.setMac(AtmOsApplication.mac);
                        model.setTime((data[5 * i + 3] > 9 ? data[5 * i + 3] + "" : "0" + data[5 * i + 3]) + ":" + (data[5 * i + 4] > 9 ? data[5 * i + 4] + "" : "0" + data[5 * i + 4]));
                        model.setDay(BytesUtil.downByte(data[5 * i + 5]));
                        taskList.add(model);
                    }
                    break;
                case 18:
                    // The count is in byte 2, and 3-byte entries start at byte 3: a packed byte, a
                    // minute byte and a day byte.
                    for (int i = 0, n = entryCount(data, 2, 3, 3); i < n; i++) {
                        sb.delete(0, sb.length());
                        sb.append((i + 1));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        // The upper five bits of the packed byte form the first time part and the
                        // lower three bits the scene number, so 0x51 (81) gives 10 and 1.
                        sb.append(((data[3 * i + 3] & 0xff) >> 3));
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[3 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[3 * i + 5]));
                        sb.append(resource.getString(R.string.title_dashboard));
                        sb.append(":");
                        sb.append((data[3 * i + 3] & 0xff) % 8);
                        sb.append("\n");
                        setMesTev(sb.toString());
                        SceneSqlModel model = new SceneSqlModel();
                        model.setDay(BytesUtil.downByte(data[3 * i + 5]));
                        model.setMac(AtmOsApplication.mac);
                        model.setScene((data[3 * i + 3] & 0xff) % 8);
                        // With minute byte 5, packed byte 81 gives time "10:05" and scene 1.
                        model.setTime(((data[3 * i + 3] & 0xff) >> 3 > 9 ? ((data[3 * i + 3] & 0xff) >> 3) + "" : "0" + ((data[3 * i + 3] & 0xff) >> 3)) + ":" + (data[3 * i + 4] > 9 ? data[3 * i + 4] + "" : "0" + data[3 * i + 4]));
                        sceneSqlModels.add(model);
                    }
                    break;
                case 19:
                    for (int i = 0, n = entryCount(data, 2, 3, 3); i < n; i++) {
                        sb.delete(0, sb.length());
                        // Labels start at 6 for this reply, after those of reply 18.
                        sb.append((i + 6));
                        sb.append(resource.getString(R.string.sj));
                        sb.append(":");
                        sb.append(((data[3 * i + 3]) & 0xff) >> 3);
                        sb.append(resource.getString(R.string.s));
                        sb.append(data[3 * i + 4]);
                        sb.append(resource.getString(R.string.f));
                        sb.append(",");
                        sb.append(resource.getString(R.string.rq));
                        sb.append(":");
                        sb.append(BytesUtil.downByte(data[3 * i + 5]));
                        sb.append(resource.getString(R.string.title_dashboard));
                        sb.append(":");
                        sb.append((data[3 * i + 3] & 0xff) % 8);
                        sb.append("\n");
                        setMesTev(sb.toString());
                        SceneSqlModel model = new SceneSqlModel();
                        model.setDay(BytesUtil.downByte(data[3 * i + 5]));
                        model.setMac(AtmOsApplication.mac);
                        model.setScene((data[3 * i + 3] & 0xff) % 8);
                        model.setTime(((data[3 * i + 3] & 0xff) >> 3 > 9 ? ((data[3 * i + 3] & 0xff) >> 3) + "" : "0" + ((data[3 * i + 3] & 0xff) >> 3)) + ":" + (data[3 * i + 4] > 9 ? data[3 * i + 4] + "" : "0" + data[3 * i + 4]));
                        sceneSqlModels.add(model);
                    }
                    break;
                case 20://没有数据
                    // Reply 20 only logs the no-data text.
                    setMesTev(resource.getString(R.string.wqjsz));
                    break;
            }
        }
    }

    /**
     * Number of entries a reply can be read for: the count byte, capped by how many whole entries
     * of stride bytes fit after offset. The count is a signed byte, so values above 127 are
     * negative and give 0; a packet too short to hold the count also gives 0. Example: count 3 in
     * a 12-byte packet, offset 3 and stride 5 give min(3, 9/5) = 1.
     */
    private int entryCount(byte[] data, int countIndex, int offset, int stride) {
        if (data.length <= countIndex) return 0;
        return Math.max(0, Math.min(data[countIndex], (data.length - offset) / stride));
    }

    /**
     * Toggles the link. With a device set it asks the shared service to disconnect; otherwise it
     * asks the user to turn Bluetooth on (request code 2), or, when Bluetooth is on, builds the
     * device from the stored mac and connects behind a tip the user cannot cancel. onTypeClick
     * closes that tip.
     */
    void connectEquipment() {
        if (EquipmentV2Activity.mDevice != null) EquipmentV2Activity.mService.disconnect();//断开设备
        else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enable_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //启动蓝牙
                startActivityForResult(enable_intent, 2);
            } else {

                // mDevice is a static field of EquipmentV2Activity and is set before the connect
                // call, so other screens and initData see the device as chosen straight away.
                EquipmentV2Activity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                tipDialog.show();
                // Made non-cancellable only after show; showMessageDialog later makes the same tip
                // cancellable again.
                tipDialog.setCancelable(false);
                EquipmentV2Activity.mService.connect(AtmOsApplication.mac);
            }
        }
    }


    /**
     * Moves the highlight: the old button gets the outline drawable and main text colour, the new
     * one the filled drawable and light text. Tapping the highlighted button returns early. Works
     * with 254 for ALL, and is only reached from the group dialog's buttons, which exist by then.
     */
    void updateItemBack(int position) {
        if (position == lastGroup) return;
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
        returnItemSelected(position).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(position).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        lastGroup = position;
    }

    /**
     * Maps a group position to its button: 0 to 13 give btLine1 to btLine14 and 254 gives
     * btLineAll; any other value gives null.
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
     * Records which query runs, sends it, and opens the log only if the send reports success. id 0
     * sends the scene query and 1 the clock query; any other id sends nothing but still overwrites
     * sceneOrClock.
     */
    void showMesDialog(int id) {
        //发送查询指令
        sceneOrClock = id;
        if (sceneOrClock == 0) {
            if (sendEquDataV2Util.sendEquNum44_13()) showMessageDialog();
        } else if (sceneOrClock == 1) {
            if (sendEquDataV2Util.sendEquNum45_14()) showMessageDialog();
        }
    }

    /**
     * Builds the log dialog once and shows it with the tip; the first reply, through setMesTev,
     * dismisses the tip.
     */
    void showMessageDialog() {
        if (messageDialog == null) {
            View view = inflater.inflate(R.layout.fragment_textview_line, null);
            messageTextView = view.findViewById(R.id.double_input_dialog_one_tv);
            mesCloseTv = view.findViewById(R.id.dialog_close);
            mesSaveTv = view.findViewById(R.id.dialog_ok);
            messageDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(view).create();
            messageDialog.setCancelable(false);
            // Close goes to onClick, which empties the log for the next query.
            mesCloseTv.setOnClickListener(this);

            // Save runs the database work on a new thread while the tip is shown; toasts go
            // through showMessage to reach the UI thread.
            mesSaveTv.setOnClickListener(v -> {
                tipDialog.show();
                new Thread(() -> {
                    if (sceneOrClock == 0) {//保存到场景表
                        if (sceneList.size() > 0) {
                            // Merged into the store as it is, not reset first, so other scenes
                            // and the relays stay; the cache is read again for the match.
                            sceneSettingModels = cacheDb.queryAllSceneSetting();
                            Stream.of(sceneList).forEach(v2SceneModel -> {
                                //查询当前模式是否被配置过
                                Optional<SceneSettingModel> opt = Stream.of(sceneSettingModels).filter(sceneSettingModel -> sceneSettingModel.getGroupId() == v2SceneModel.getGroupId() && v2SceneModel.getNumid() == sceneSettingModel.getNumid()).findFirst();
                                if (opt.isPresent()) {
                                    v2SceneModel.setId(opt.get().getId());
                                    cacheDb.updateSceneSettingByGroupAndnum(v2SceneModel);
                                    // The cached copy is swapped for the reply so the in-memory
                                    // list mirrors the table after this save.
                                    sceneSettingModels.remove(opt.get());
                                } else {
                                    cacheDb.addSceneSetting(v2SceneModel);
                                }
                                sceneSettingModels.add(v2SceneModel);
                            });
                        } else showMessage(resource.getString(R.string.qjnzzwsj));

                    } else if (sceneOrClock == 1) {//闹钟任务
                        if (taskList.size() > 0) {
                            // Alarms of this mac are replaced as a whole, with the old rows
                            // deleted first. If the delete fails the thread stops before any
                            // insert, and the scene tasks below are not saved either.
                            if (!cacheDb.deleteV2AlarmByMac(AtmOsApplication.mac)) {
                                showMessage(resource.getString(R.string.qcbdldswnzsb));
                                tipDialog.dismiss();
                                return;
                            }
                            Stream.of(taskList).forEach(v2AlarmModel -> cacheDb.addV2Alarm(v2AlarmModel));
                        } else showMessage(resource.getString(R.string.ldswnzzwsj));

                        //场景任务
                        if (sceneSqlModels.size() > 0) {
                            // Scene tasks are replaced the same way; this step runs only if the
                            // alarm step did not stop the thread.
                            if (!cacheDb.deleteV2SceneByMac(AtmOsApplication.mac)) {
                                showMessage(resource.getString(R.string.qcbdcjnzsb));
                                tipDialog.dismiss();
                                return;
                            }
                            Stream.of(sceneSqlModels).forEach(v2SceneV2Model -> cacheDb.addV2Scene(v2SceneV2Model));
                        } else showMessage(resource.getString(R.string.cjznzwsj));
                    }
                    ((Activity) ctx).runOnUiThread(() -> {
                        tipDialog.dismiss();
                    });

                }).start();
            });
        }
        messageDialog.show();
        // Shown over the log as the wait for the device reply; made cancellable so the user can
        // close it if nothing arrives.
        tipDialog.show();
        tipDialog.setCancelable(true);
    }

    /**
     * Appends content to the log as a new line and closes the tip. A zero-width block span at the
     * start of the new line adds 6 dp of space above it. It uses messageTextView, which
     * showMessageDialog creates.
     */
    void setMesTev(String content) {
        tipDialog.dismiss();
        // The text is the old text, a newline, then content; with log "a" and content "b", the
        // span sits at index 2, the start of "b".
        SpannableString spanableInfo = new SpannableString(messageTextView.getText() + "\n" + content);
        spanableInfo.setSpan(new QMUIBlockSpaceSpan(QMUIDisplayHelper.dp2px(getContext(), 6)), (messageTextView.getText().toString() + "\n").length(), (messageTextView.getText().toString() + "\n").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageTextView.setText(spanableInfo);
    }

    /**
     * Shows a toast from any thread by posting it to the activity's UI thread.
     */
    void showMessage(String content) {
        ((Activity) ctx).runOnUiThread(() -> Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show());
    }

    /**
     * Device rename dialog, built once. The name is URL-encoded as UTF-8 before the length check
     * and the send; if CommonUtil.bleNameLength of the encoded text is under 15 and the send is
     * accepted, the cache stores V2Name followed by the raw text for this mac.
     */
    private void showEditTextDialog() {
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + "14")
                    .addAction(resource.getString(R.string.quxiao), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(resource.getString(R.string.queding), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = builder.getEditText().getText();

                            if (text != null && text.length() > 0) {
                                String content = "";

                                try {
                                    // URL encoding writes each non-ASCII UTF-8 byte as %XX, so one
                                    // three-byte character becomes nine characters before the
                                    // length check.
                                    content = URLEncoder.encode(text + "", "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (CommonUtil.bleNameLength(content) < 15) {
                                    if (sendEquDataV2Util.sendEquNum43_27(content)) {
                                        // The cache keeps the typed text, not the encoded form;
                                        // when the send is refused nothing is stored and the
                                        // dialog stays open.
                                        cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.V2Name + text);
                                        Toast.makeText(getActivity(), resource.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                } else
                                    Toast.makeText(getActivity(), resource.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                            } else {
                                // Empty input only shows a toast and leaves the dialog open.
                                Toast.makeText(getActivity(), resource.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .create(mCurrentDialogStyle);
        }
        builder.show();
    }

    @SingleClick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by the menu's code, not its position, so the filtering in onCreateView does
        // not shift which action a cell runs.
        gotoPage(menuList.get(position).getNo());
    }

    /**
     * Runs the action for a menu code; unknown codes do nothing. M02 and M06 need the shared
     * device to be set and otherwise show a toast.
     */
    public void gotoPage(String code) {
        if (code.equals("M01")) connectEquipment();
        else if (code.equals("M02")) {
            if (EquipmentV2Activity.mDevice == null) {
                showMessage("请先连接设备");
                return;
            }
            // Labels are reloaded from preferences so the spinner shows the current group names.
            initGroupNameItem();
            View view = inflater.inflate(R.layout.input_light_temp_v2, null);
            lightEt = view.findViewById(R.id.input_light_temp_v2_light_et);
            tempEt = view.findViewById(R.id.input_light_temp_v2_temp_et);
            cancelBt = view.findViewById(R.id.input_light_temp_v2_cancel_bt);
            setLightBt = view.findViewById(R.id.input_light_temp_v2_light_bt);
            setTempBt = view.findViewById(R.id.input_light_temp_v2_temp_bt);
            spinner = view.findViewById(R.id.activity_update_scene_v2_light_sp);
            // The spinner entries are groupNameIten, so its positions are the group indexes, with
            // ALL last.
            recvTaskUseradapter = new ArrayAdapter<>(ctx, R.layout.only_simple_spinner_item, groupNameIten);
            recvTaskUseradapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
            spinner.setAdapter(recvTaskUseradapter);
            // A new dialog is built on each open, unlike the group and log dialogs.
            inputDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(view).create();
            cancelBt.setOnClickListener(this);
            setTempBt.setOnClickListener(this);
            setLightBt.setOnClickListener(this);
            inputDialog.show();
        } else if (code.equals("M03")) {
            // Sends group 0 with the value 1 at once, with no dialog.
            sendEquDataV2Util.writeLuxValueV2(0, 1);
        } else if (code.equals("M04")) {
            Intent sceneSettingIt = new Intent(ctx, SceneSettingV2Activity.class);
            // The scene setting screen gets this device's mac and equipment type.
            sceneSettingIt.putExtra("mac", AtmOsApplication.mac);
            sceneSettingIt.putExtra("equipmentType", equipmentType);
            startActivity(sceneSettingIt);
        } else if (code.equals("M05")) {
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle(resource.getString(R.string.reset_equipment))
                    .setMessage(resource.getString(R.string.qdsc))
                    .addAction(resource.getString(R.string.quxiao), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, resource.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Sends writeLuxValueV2_Num11 and deletes this mac's fast models from
                            // the cache in the same tap.
                            sendEquDataV2Util.writeLuxValueV2_Num11();
                            cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                            dialog.dismiss();
                        }
                    })
                    .create(mCurrentDialogStyle).show();
        } else if (code.equals("M06")) {
            if (EquipmentV2Activity.mDevice == null) {
                showMessage("请先连接设备");
                return;
            }
            // Built once; later opens reuse the buttons, labels and visibility set here.
            if (groupDialog == null) {
                System.out.println("initDialog----->" + AtmOsApplication.v2Version);
                // Labels are loaded before they are put on the buttons.
                initGroupNameItem();
                View view = inflater.inflate(R.layout.fragment_work_task_v2_14_group_line, null);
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
                btLineAll = view.findViewById(R.id.fragment_work_task_v2_group_line_all_bt);
                btOk = view.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt);
                btNo = view.findViewById(R.id.fragment_work_task_v2_group_line_no_bt);
                groupDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(view).create();
                groupDialog.setCancelable(false);

                // When the dialog is built lastGroup is still 0, since only these buttons change
                // it, so the first group starts highlighted.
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
                btLineAll.setOnClickListener(this);
                btOk.setOnClickListener(this);
                btNo.setOnClickListener(this);

                // A long press opens the rename dialog through onLongClick.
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

                btLine1.setText(groupNameIten[0]);
                btLine2.setText(groupNameIten[1]);
                btLine3.setText(groupNameIten[2]);
                btLine4.setText(groupNameIten[3]);
                btLine5.setText(groupNameIten[4]);
                btLine6.setText(groupNameIten[5]);
                btLine7.setText(groupNameIten[6]);
                btLine8.setText(groupNameIten[7]);
                btLine9.setText(groupNameIten[8]);

                //根据版本信息展示模式
                if (AtmOsApplication.v2Version == 1) {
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
            }
            groupDialog.show();
        } else if (code.equals("M07")) {
            showEditTextDialog();
        } else if (code.equals("M08")) {
            // The cache reset runs on a new thread, and its result is shown as a toast through
            // showMessage.
            tipDialog.show();
            new Thread(() -> {
                if (cacheDb.initData()) {
                    showMessage(resource.getString(R.string.czcg));
                } else {
                    showMessage(resource.getString(R.string.czsb));
                }
                tipDialog.dismiss();
            }).start();
        } else if (code.equals("M09")) {
            Intent intent = new Intent(ctx, DebugActivity.class);
            intent.putExtra("equipmentType", equipmentType);
            startActivity(intent);
        } else if (code.equals("M10")) {
            // The scene buffer is emptied so the log and the save hold only this query's replies.
            sceneList.clear();
            showMesDialog(0);
        } else if (code.equals("M11")) {
            // Both clock buffers are emptied, because replies 14 to 19 fill them for a single
            // save.
            taskList.clear();
            sceneSqlModels.clear();
            showMesDialog(1);
        } else if (code.equals("M12")) {
            // Two-item menu: item 0 sends light 100 and item 1 light 0, to the ALL position (9
            // with version 1, 14 otherwise), with 1 or 2 as the version argument.
            if (menuDialogBuilder == null) {
                String[] items = new String[]{resource.getString(R.string.kd), resource.getString(R.string.gd)};
                menuDialogBuilder = new QMUIDialog.MenuDialogBuilder(getActivity());
                menuDialogBuilder.addItems(items, (dialog, which) -> {
                    if (which == 0) {
                        if (AtmOsApplication.v2Version == 1) sendEquDataV2Util.sendEquNum43_04(100, 9, 1);
                        else sendEquDataV2Util.sendEquNum43_04(100, 14, 2);
                    } else {
                        if (AtmOsApplication.v2Version == 1) sendEquDataV2Util.sendEquNum43_04(0, 9, 1);
                        else sendEquDataV2Util.sendEquNum43_04(0, 14, 2);
                    }
                });
                menuDialogBuilder.create(mCurrentDialogStyle);
            }
            menuDialogBuilder.show();
        }
    }

    @Override
    public void addDotView(int cur, int cnt) {
        dotLayout.removeAllViews();
        for (int i = 0; i < cnt; i++) {
            ImageView dot = LayoutUtil.getJztDot(getActivity(), i == cur);
            dotLayout.addView(dot);
        }
    }

    @Override
    public void changeView(int pos, int cnt) {
        mPager.setCurrentItem(pos, true);
        addDotView(pos, cnt);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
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
            case R.id.fragment_work_task_v2_group_line_all_bt:
                updateGroupName(254);
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Renames a group position: the name is saved in preferences under groupName plus mac plus
     * position and written into groupNameIten and onto the button. ALL is saved under 254 and
     * stored at index 9 with version 1 or at 14 otherwise; other positions use their own index.
     * Empty input only shows a toast.
     */
    void updateGroupName(int groupPosition) {
        // A local builder that shadows the device rename field, so the two dialogs do not share
        // state.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("更改组名")
                .setPlaceholder("在此输入名称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            // commit writes synchronously, so the next initGroupNameItem, for
                            // example on the next connect, reads the new name.
                            sp.edit().putString("groupName" + AtmOsApplication.mac + groupPosition, text.toString()).commit();
                            if (groupPosition == 254) {
                                if (AtmOsApplication.v2Version == 1) groupNameIten[9] = text.toString();
                                else groupNameIten[14] = text.toString();
                            } else groupNameIten[groupPosition] = text.toString();
                            returnItemSelected(groupPosition).setText(text.toString());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "请填入名称", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    /**
     * Rebuilds groupNameIten for the current version: 10 entries for version 1 (groups 1 to 9 and
     * ALL) and 15 otherwise (1 to 14 and ALL). Each name comes from preferences with its number as
     * the default, so position 3 without a saved name reads "4", and ALL defaults to "ALL" under
     * key 254.
     */
    void initGroupNameItem() {
        if (AtmOsApplication.v2Version == 1) groupNameIten = new String[10];
        else groupNameIten = new String[15];
        for (int i = 0; i < 9; i++) {
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, i + 1 + "");
        }
        if (AtmOsApplication.v2Version == 1) {
            groupNameIten[9] = sp.getString("groupName" + AtmOsApplication.mac + 254, "ALL");
        } else {
            for (int i = 9; i < 14; i++) {
                groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, i + 1 + "");
            }
            groupNameIten[14] = sp.getString("groupName" + AtmOsApplication.mac + 254, "ALL");
        }

    }


    /**
     * Shows menuList in the grid; the item and the id are both just the position.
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
            if (convertView == null) {
                // A reused cell keeps its views; the title and image are set on every call, so it
                // always shows the current menu.
                convertView = getLayoutInflater().inflate(R.layout.activity_main_work_task_item, null);
            }

            UserMenu um = menuList.get(position);
            String imgNo = um.getImgNo();
            String no = um.getNo();

            // The image is found by name at runtime: imgNo is a drawable name in this package, and
            // getIdentifier gives 0 when no drawable has that name.
            int imageResID = resource.getIdentifier(ctx.getPackageName() + ":drawable/" + imgNo, null, null);
            ImageView iv = convertView.findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tvTitle = convertView.findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNumShow = convertView.findViewById(R.id.activity_main_grid_item_tvNumShow);

            tvTitle.setText(um.getTitle());

            iv.setImageResource(imageResID);
            // The tag carries the menu code for the cell.
            iv.setTag(no);
            return convertView;
        }

    }

    /**
     * Maps the scene byte of reply 13 to a stored group id: 0 to 3 give 7 to 10, 4 to 7 give 23 to
     * 26, and any other value gives 0.
     */
    int getGroupId(byte i) {
        switch (i) {
            case 0:
                return 7;
            case 1:
                return 8;
            case 2:
                return 9;
            case 3:
                return 10;
            case 4:
                return 23;
            case 5:
                return 24;
            case 6:
                return 25;
            case 7:
                return 26;
        }
        return 0;
    }


}
