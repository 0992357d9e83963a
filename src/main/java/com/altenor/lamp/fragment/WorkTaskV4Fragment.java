/*
 * Runs the device-control screen: a banner pager with dot indicators on top and a grid of menu
 * entries below, taken from the current user's "G05" menu list. Tapping an entry goes through
 * onItemClick and gotoPage, which dispatch on the entry's menu code to Bluetooth connect or
 * disconnect, brightness and colour-temperature input, group selection and renaming, device rename
 * and reset, scene and alarm readback, cloud registration and Wi-Fi provisioning. Commands go out
 * through a SendEquDataV4Util. Replies come back through the ToFragmentListener callbacks:
 * onTypeClick for status codes and transportByte for raw frames. transportByte appends readable
 * lines to the message dialog and collects records into sceneList, taskList and sceneSqlModels,
 * which that dialog's save button writes to CacheTaskDb on a worker thread. ctx must be set, by
 * the one-argument constructor or by onCreate, before onCreateView runs, because the dialogs, the
 * database helper and the sender are all built from it.
 */
package com.altenor.lamp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.zxing.activity.CaptureActivity;
import com.qmuiteam.qmui.span.QMUIBlockSpaceSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugV4Activity;
import com.altenor.lamp.activity.EquipmentV4Activity;
import com.altenor.lamp.activity.SceneSettingV4Activity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.SingleClick;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.CloudEquipmentTypeModel;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.Pilot;
import com.altenor.lamp.model.ResponseModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.BytesUtil;
import com.altenor.lamp.util.CommonUtil;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.HttpUtil;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.OkHttpUtil;
import com.altenor.lamp.util.SendEquDataV4Util;
import com.altenor.lamp.util.ViewUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The fragment is itself the click, item-click, long-click, dot-change and activity-to-fragment
 * listener, so every dialog button and grid cell is routed back here and told apart by view id.
 * The lint suppression covers the constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class WorkTaskV4Fragment extends Fragment implements ToFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener, DotChangeInterface, View.OnLongClickListener {

    /**
     * Root view inflated in onCreateView. The pager, dot row and grid are looked up from it;
     * dialog views are inflated separately and are not children of it.
     */
    private View v;
    /**
     * Bound again each time the M02 dialog is built, so they always refer to the most recently
     * opened input dialog.
     */
    private Button setLightBt, setTempBt, cancelBt;
    private EditText lightEt, tempEt;
    /**
     * Obtained in initViews. connectEquipment reads the adapter's enabled state before it tries to
     * connect.
     */
    BluetoothManager bluetoothManager;
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * A new dialog is created on every M02 tap; the cancel button dismisses only the latest one.
     */
    private AlertDialog inputDialog;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The literal is a default only: initGroupNameItem replaces the array with names stored per
     * device. Index 9 is the last slot, labelled ALL by default. The M02 spinner shows this array,
     * and its selected position is passed as the group index when brightness or temperature is
     * sent.
     */
    String[] groupNameIten = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "ALL"};
    Spinner spinner;
    ArrayAdapter<String> recvTaskUseradapter = null;
    //记录上次收藏群组
    int lastGroup = 0;
    AlertDialog groupDialog, pwDialog, registerDialog;
    /**
     * btLine1 to btLine10 exist only after the M06 dialog has been built once. Until then
     * returnItemSelected yields null for every index.
     */
    Button btLine1, btLine2, btLine3, btLine4, btLine5, btLine6, btLine7, btLine8, btLine9, btLine10, btOk, btNo, btPwCancel, btPwOk, btRegisterCancel, btRegisterOk;
    /**
     * messageTextView is bound the first time showMessageDialog runs, and setMesTev appends every
     * decoded frame line to it.
     */
    TextView messageTextView, txLine1, tvLine2, tvHead;
    CacheTaskDb cacheDb;
    Button mesCloseTv, mesSaveTv;
    EditText etLine1, etLine2, etRegisterLine1, etRegisterLine2;
    private Resources resource;
    /**
     * tipDialog is the general busy indicator that many paths show and dismiss.
     * loadingConnectDialog appears after the Wi-Fi credentials were sent, and only status code 9
     * in onTypeClick closes it.
     */
    QMUITipDialog tipDialog, loadingConnectDialog;
    /**
     * Preferences file "atm_config". Group names are stored in it under keys that combine
     * "groupName", the device mac and a slot number.
     */
    SharedPreferences sp;
    /**
     * Written by showMesDialog before the request is sent, and read by the save button's worker
     * thread to choose which collected lists to store.
     */
    int sceneOrClock;//0情景1闹钟
    FragmentManager fragmentManager;
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;
    private ViewPager mPager;//页卡内容
    /**
     * Built once in lunBo and kept across view re-creation, so the same page fragments are handed
     * back to the new pager.
     */
    private List<IndexImageFragment> imageFragementList;// Tab页面列表
    //轮播
    private IndexImageFragmentAdapter adapter;
    private LinearLayout dotLayout;
    private GridView gvMenus;
    private MyGridAdapter gridAdapter;
    /**
     * This is the list object held in the user's menu map, not a copy, so the titles set here also
     * change that map entry. Grid position i maps straight to element i.
     */
    private List<UserMenu> menuList;
    /**
     * 弹框
     */
    private int mCurrentDialogStyle = com.qmuiteam.qmui.R.style.QMUI_Dialog;
    /**
     * Device-rename dialog builder. It is created on first use and reused, so its text field keeps
     * what was typed last.
     */
    QMUIDialog.EditTextDialogBuilder builder;

    /**
     * The context given here is used for dialogs, the database and the sender; onCreate keeps it
     * rather than replacing it with the host activity.
     */
    public WorkTaskV4Fragment(Context ctx) {
        this.ctx = ctx;
        sendEquDataV4Util = new SendEquDataV4Util(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskV4Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only when the fragment was made through the empty constructor. The sender is then
        // built from the host activity so the command paths have one.
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV4Util = new SendEquDataV4Util(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        this.v = inflater.inflate(R.layout.connect_config_v2, null);
        resource = getResources();
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zhengzaijiazai))
                .create();
        loadingConnectDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zzpw))
                .create();
        // Order matters: initViews creates cacheDb and opens sp, initData queries cacheDb, and
        // initGroupNameItem, run at the end of initViews, reads sp.
        initViews();
        // Entry 1 is retitled here and entry 0 in initData, so the menu list needs at least two
        // entries.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G05");
        menuList.get(1).setTitle(resource.getString(R.string.set_light_temp));
        initData();
        // The grid gets an adapter only when there are menu entries; onTypeClick later calls
        // notifyDataSetChanged on gridAdapter.
        if (menuList != null && menuList.size() > 0) {
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        // Runs after initViews because it needs mPager and dotLayout from the new root view.
        lunBo();
        gvMenus.setOnItemClickListener(this);
        return v;
    }

    /**
     * Entry 0's title follows the shared EquipmentV4Activity.mDevice, which stays non-null from
     * the moment a connect starts. The scene cache is loaded so that the save path has something
     * to match against.
     */
    void initData() {
        if (EquipmentV4Activity.mDevice != null) {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        }
        sceneSettingModels = cacheDb.queryAllSceneSetting();
    }


    /**
     * Creates the database helper, looks up the banner and grid views, gets the Bluetooth adapter
     * and fills the group names, in that order.
     */
    private void initViews() {
        // Opened before initGroupNameItem at the end of this method, which reads the stored names
        // from it.
        sp = getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        //轮播
        cacheDb = new CacheTaskDb(ctx);
        mPager = v.findViewById(R.id.show_images);
        dotLayout = v.findViewById(R.id.layout_dot);
        gvMenus = v.findViewById(R.id.activity_main_worktask_gridview);
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        initGroupNameItem();


    }

    /**
     * Three banner images. lunBo indexes this array from 0 to 2 and the dot row is built for
     * three.
     */
    private int[] imgIds = {R.mipmap.lunbo1, R.mipmap.lunbo2, R.mipmap.lunbo4};

    /**
     * The pages are built once. Later calls, on a view made again, give the adapter and page
     * listener to the new pager and refresh it. The loop count of 3 must match the length of
     * imgIds. The dot row is reset to the first of three.
     */
    private void lunBo() {
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<IndexImageFragment>();
            for (int i = 0; i < 3; i++) {
                ImagePojo im = new ImagePojo();
                im.setImgurl("");
                im.setUrl("");
                im.setTitle("");
                im.setType(0);
                im.setResId(imgIds[i]);
                // Each page carries only a drawable id; the URL fields are empty and the type is
                // 0.
                final IndexImageFragment fragment = new IndexImageFragment(im, getActivity());
                imageFragementList.add(fragment);
            }
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);
            mPager.setAdapter(adapter);
            // The fragment is passed as the DotChangeInterface, so page changes come back into
            // changeView and addDotView with a total of three.
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            mPager.setCurrentItem(0);
            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            // The view was re-created but the page fragments already exist, so only the adapter
            // and listener are attached to the new pager.
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            adapter.notifyDataSetChanged();
        }
        addDotView(0, 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // The text is cleared so the next readback starts on an empty view. The dialog is only
            // hidden and is shown again by the next request.
            case R.id.dialog_close:
                messageTextView.setText("");
                messageDialog.dismiss();
                break;
            case R.id.input_light_temp_v2_light_bt:
                // The empty check must come first so parseInt never sees "". More than 9
                // characters is rejected before parsing, since nine digits are at most 999,999,999
                // and fit in an int. Brightness must be 0 to 100: "150" shows the range toast,
                // while "75" sends 75 with the spinner's group position.
                if (lightEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrld), Toast.LENGTH_SHORT).show();
                } else if (lightEt.length() > 9 || Integer.parseInt(lightEt.getText().toString()) > 100 || Integer.parseInt(lightEt.getText().toString()) < 0) {
                    Toast.makeText(ctx, resource.getString(R.string.ldqzfw), Toast.LENGTH_SHORT).show();
                } else {
                    sendEquDataV4Util.sendEquNum43_04(Integer.parseInt(lightEt.getText().toString()), spinner.getSelectedItemPosition());
                }
                break;
            case R.id.input_light_temp_v2_temp_bt:
                // The same checks apply to temperature with a range of 2700 to 6000: "2500" shows
                // the range toast, "3000" is sent with the group position.
                if (tempEt.getText().toString().equals("")) {
                    Toast.makeText(ctx, resource.getString(R.string.qsrsw), Toast.LENGTH_SHORT).show();
                } else if (tempEt.length() > 9 || Integer.parseInt(tempEt.getText().toString()) > 6000 || Integer.parseInt(tempEt.getText().toString()) < 2700) {
                    Toast.makeText(ctx, resource.getString(R.string.swqzfw), Toast.LENGTH_SHORT).show();
                } else {
                    sendEquDataV4Util.sendEquNum43_05(Integer.parseInt(tempEt.getText().toString()), spinner.getSelectedItemPosition());
                }
                break;
            case R.id.input_light_temp_v2_cancel_bt:
                inputDialog.dismiss();
                break;
            case R.id.fragment_work_task_v2_group_line_ok_bt:
                // Sends the highlighted group with the second argument 6. The dialog stays open so
                // another group can be sent.
                sendEquDataV4Util.writeLuxValueV2(lastGroup, 6);
                break;
            case R.id.fragment_work_task_v2_group_line_no_bt:
                groupDialog.dismiss();
                break;

            // The ten group buttons map to indexes 9 down to 0. updateItemBack only moves the
            // highlight; nothing is sent until OK.
            case R.id.fragment_work_task_v2_group_line_10_bt:
                updateItemBack(9);
                break;
            case R.id.fragment_work_task_v2_group_line_9_bt:
                updateItemBack(8);
                break;
            case R.id.fragment_work_task_v2_group_line_8_bt:
                updateItemBack(7);
                break;
            case R.id.fragment_work_task_v2_group_line_7_bt:
                updateItemBack(6);
                break;
            case R.id.fragment_work_task_v2_group_line_6_bt:
                updateItemBack(5);
                break;
            case R.id.fragment_work_task_v2_group_line_5_bt:
                updateItemBack(4);
                break;
            case R.id.fragment_work_task_v2_group_line_4_bt:
                updateItemBack(3);
                break;
            case R.id.fragment_work_task_v2_group_line_3_bt:
                updateItemBack(2);
                break;
            case R.id.fragment_work_task_v2_group_line_2_bt:
                updateItemBack(1);
                break;
            case R.id.fragment_work_task_v2_group_line_1_bt:
                updateItemBack(0);
                break;


            default:
                break;
        }
    }


    /**
     * mes is a status code and MAC carries text only for code 3. Codes 1 and 2 change the grid and
     * dialogs directly, so they must be delivered on the UI thread. Code 9 posts its own work to
     * the UI thread. Other codes are ignored.
     */
    @Override
    public void onTypeClick(String MAC, int mes) {
        switch (mes) {
            //连接断开
            case 2:
                // Entry 0 is retitled so the next tap on it connects again. This also closes the
                // busy dialog that connectEquipment left showing.
                menuList.get(0).setTitle(resource.getString(R.string.ljsb));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                break;
            //已连接
            case 1:
                menuList.get(0).setTitle(resource.getString(R.string.dklj));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                break;
            //配网结果返回
            case 9:
                ((Activity) ctx).runOnUiThread(() -> {
                    // This closes the dialog that sendPwPasswprd opened after the credentials were
                    // sent.
                    if (loadingConnectDialog.isShowing()) {
                        loadingConnectDialog.dismiss();
                    }
                });
                break;
            //显示设备返回的文字
            case 3:
                // Here the first argument is not an address but text from the device, appended to
                // the message view.
                setMesTev(MAC);
                break;
        }
    }

    /**
     * Every frame handled starts with the byte 68 followed by a type byte. For each type, the byte
     * after the type gives a value and the next one a record count, and records start two bytes
     * further on. Each loop stops at the count or at the last record that fits completely inside
     * the buffer, whichever comes first. Because the count is a signed byte, a count of 0x80 or
     * above yields no records.
     */
    @Override
    public void transportByte(byte[] buffer, int n) {
        StringBuffer strings = new StringBuffer();
        // n is the route code the activity passes (1 scenes, 2 alarms), not a length: the parse
        // limit is the frame's own length.
        int len = buffer.length;
        // The length check makes sure the type byte at index 1 exists before it is read.
        int index = 0;
        //帧头
        if (len > 1 && buffer[index] == 68) {
            index++;
            switch (buffer[index]) {
                //情景
                case 13:
                    // index now points at the byte after the type: the scene number for type 13,
                    // the first of the two header bytes for the others.
                    index++;
                    // A two-byte frame such as 68,13 stops here without output.
                    if (index >= len) {
                        break;
                    }
                    //判断有无情景
                    if (buffer[index] == 8) {
                        // A scene byte of 8 means the device has no scene, and only the notice is
                        // shown.
                        setMesTev(resource.getString(R.string.wqjsz));
                    } else {
                        // Records are 3 bytes: the high nibble of the first byte is a group slot,
                        // the second is brightness, the third is temperature in hundreds. For
                        // 68,13,2,1,0x30,50,40 the scene is 2 and the count is 1. The single
                        // record at offset 4 gives slot 3, brightness 50 and temperature 40. The
                        // bound check 2+2+0+2 = 6 < 7 passes.
                        for (int i = 0; index + 2 + i * 3 + 2 < len && i < buffer[index + 1]; i++) {
                            strings.delete(0, strings.length());
                            strings.append(resource.getString(R.string.cjmc));
                            strings.append(":");
                            strings.append(buffer[index]).append(",");
                            strings.append((buffer[index + 2 + i * 3] & 0xff) >> 4).append(resource.getString(R.string.z));
                            strings.append("id:");
                            strings.append((buffer[index + 2 + i * 3] & 0xff) >> 4).append(resource.getString(R.string.liangdu));
                            strings.append(":");
                            strings.append(buffer[index + 2 + i * 3 + 1] & 0xff).append(resource.getString(R.string.sewen));
                            strings.append(":");
                            strings.append(buffer[index + 2 + i * 3 + 2] & 0xff).append(".");
                            setMesTev(strings.toString());
                            //写弄组
                            SceneSettingModel sceneSettingModel = new SceneSettingModel();
                            // The scene number is turned into the stored group id; scene 2 becomes
                            // 9 through getGroupId.
                            sceneSettingModel.setGroupId(getGroupId(buffer[index]));
                            // 0xFE marks an unset value and is stored as an empty string.
                            // Otherwise the unsigned byte is stored, and temperature is multiplied
                            // by 100, so 40 is stored as "4000".
                            if ((buffer[index + 2 + i * 3 + 1] & 0xff) != 0xfe) {
                                sceneSettingModel.setLight((buffer[index + 2 + i * 3 + 1] & 0xff) + "");
                            } else {
                                sceneSettingModel.setLight("");
                            }
                            if ((buffer[index + 2 + i * 3 + 2] & 0xff) != 0xfe) {
                                sceneSettingModel.setTemperature((buffer[index + 2 + i * 3 + 2] & 0xff) * 100 + "");
                            } else {
                                sceneSettingModel.setTemperature("");
                            }
                            // Slot 0 becomes 254, the same number initGroupNameItem uses for the
                            // ALL name. Other slots are shifted down by one, so slot 3 is stored
                            // as numid 2.
                            if ((buffer[index + 2 + i * 3] & 0xff) >> 4 == 0) {
                                sceneSettingModel.setNumid(254);
                            } else {
                                sceneSettingModel.setNumid(((buffer[index + 2 + i * 3] & 0xff) >> 4) - 1);
                            }
                            // Records pile up across frames until the M10 entry clears the list
                            // before the next request.
                            sceneList.add(sceneSettingModel);
                        }
                    }

                    break;
                //亮度色温闹钟 1-3
                case 14:
                    // Alarm records are 5 bytes: hour, minute, day byte, brightness, and
                    // temperature in hundreds. Type 14 numbers its records from 1, and types 15,
                    // 16 and 17 number theirs from 4, 7 and 10.
                    for (int i = 0; index + 2 + i * 5 + 4 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 1).append(resource.getString(R.string.sj)).append(":");
                        strings.append(buffer[index + 2 + i * 5]).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 5 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.liangdu)).append(":");
                        // The display text uses the signed byte and shows nothing for 0xFE; the
                        // model below stores the unsigned value.
                        strings.append(buffer[index + 2 + i * 5 + 3] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 3]).append(",");
                        strings.append(resource.getString(R.string.sewen)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 4] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 4]).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        // The day byte is turned into text by BytesUtil.downByte, and the model
                        // stores the same result.
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2])).append("\n");
                        setMesTev(strings.toString());
                        // The model fields use unsigned values with the same 0xFE rule as scenes,
                        // and temperature is scaled by 100.
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if ((buffer[index + 2 + i * 5 + 3] & 0xff) == 0xfe) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight((buffer[index + 2 + i * 5 + 3] & 0xff) + "");
                        }
                        if ((buffer[index + 2 + i * 5 + 4] & 0xff) == 0xfe) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature((buffer[index + 2 + i * 5 + 4] & 0xff) * 100 + "");
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        // Hour and minute are zero-padded below 10. A record starting 7,5 gives
                        // "07:05", while 12,30 gives "12:30".
                        v2AlarmModel.setTime((buffer[index + 2 + i * 5] > 9 ? (buffer[index + 2 + i * 5]) + "" : "0" + buffer[index + 2 + i * 5]) + ":" + (buffer[index + 2 + i * 5 + 1] > 9 ? buffer[index + 2 + i * 5 + 1] : "0" + buffer[index + 2 + i * 5 + 1]));
                        v2AlarmModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2]));
                        // Alarms stay in taskList until the M11 entry clears it. The save button
                        // replaces the device's stored alarms with this list.
                        taskList.add(v2AlarmModel);
                    }
                    break;
                //亮度色温闹钟 4-6
                case 15:
                    // Same 5-byte layout and model as type 14; only the displayed number starts at
                    // 4.
                    for (int i = 0; index + 2 + i * 5 + 4 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 4).append(resource.getString(R.string.sj)).append(":");
                        strings.append(buffer[index + 2 + i * 5]).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 5 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.liangdu)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 3] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 3]).append(",");
                        strings.append(resource.getString(R.string.sewen)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 4] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 4]).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2])).append("\n");
                        setMesTev(strings.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if ((buffer[index + 2 + i * 5 + 3] & 0xff) == 0xfe) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight((buffer[index + 2 + i * 5 + 3] & 0xff) + "");
                        }
                        if ((buffer[index + 2 + i * 5 + 4] & 0xff) == 0xfe) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature((buffer[index + 2 + i * 5 + 4] & 0xff) * 100 + "");
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((buffer[index + 2 + i * 5] > 9 ? (buffer[index + 2 + i * 5]) + "" : "0" + buffer[index + 2 + i * 5]) + ":" + (buffer[index + 2 + i * 5 + 1] > 9 ? buffer[index + 2 + i * 5 + 1] : "0" + buffer[index + 2 + i * 5 + 1]));
                        v2AlarmModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                //亮度色温闹钟 7-9
                case 16:
                    // Same 5-byte layout as type 14, with displayed numbers starting at 7.
                    for (int i = 0; index + 2 + i * 5 + 4 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 7).append(resource.getString(R.string.sj)).append(":");
                        strings.append(buffer[index + 2 + i * 5]).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 5 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.liangdu)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 3] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 3]).append(",");
                        strings.append(resource.getString(R.string.sewen)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 4] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 4]).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2])).append("\n");
                        setMesTev(strings.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if ((buffer[index + 2 + i * 5 + 3] & 0xff) == 0xfe) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight((buffer[index + 2 + i * 5 + 3] & 0xff) + "");
                        }
                        if ((buffer[index + 2 + i * 5 + 4] & 0xff) == 0xfe) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature((buffer[index + 2 + i * 5 + 4] & 0xff) * 100 + "");
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((buffer[index + 2 + i * 5] > 9 ? (buffer[index + 2 + i * 5]) + "" : "0" + buffer[index + 2 + i * 5]) + ":" + (buffer[index + 2 + i * 5 + 1] > 9 ? buffer[index + 2 + i * 5 + 1] : "0" + buffer[index + 2 + i * 5 + 1]));
                        v2AlarmModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                //亮度色温闹钟 10-12
                case 17:
                    // Same 5-byte layout as type 14, with displayed numbers starting at 10.
                    for (int i = 0; index + 2 + i * 5 + 4 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 10).append(resource.getString(R.string.sj)).append(":");
                        strings.append(buffer[index + 2 + i * 5]).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 5 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.liangdu)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 3] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 3]).append(",");
                        strings.append(resource.getString(R.string.sewen)).append(":");
                        strings.append(buffer[index + 2 + i * 5 + 4] == (byte) 0xfe ? "" : buffer[index + 2 + i * 5 + 4]).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2])).append("\n");
                        setMesTev(strings.toString());
                        V2AlarmModel v2AlarmModel = new V2AlarmModel();
                        if ((buffer[index + 2 + i * 5 + 3] & 0xff) == 0xfe) {
                            v2AlarmModel.setLight("");
                        } else {
                            v2AlarmModel.setLight((buffer[index + 2 + i * 5 + 3] & 0xff) + "");
                        }
                        if ((buffer[index + 2 + i * 5 + 4] & 0xff) == 0xfe) {
                            v2AlarmModel.setTemperature("");
                        } else {
                            v2AlarmModel.setTemperature((buffer[index + 2 + i * 5 + 4] & 0xff) * 100 + "");
                        }
                        v2AlarmModel.setMac(AtmOsApplication.mac);
                        v2AlarmModel.setTime((buffer[index + 2 + i * 5] > 9 ? (buffer[index + 2 + i * 5]) + "" : "0" + buffer[index + 2 + i * 5]) + ":" + (buffer[index + 2 + i * 5 + 1] > 9 ? buffer[index + 2 + i * 5 + 1] : "0" + buffer[index + 2 + i * 5 + 1]));
                        v2AlarmModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 5 + 2]));
                        taskList.add(v2AlarmModel);
                    }
                    break;
                //情景闹钟 1-5
                case 18:
                    // Scene-alarm records are 3 bytes. The first byte packs the hour in its upper
                    // five bits and the scene in its lower three, the second is the minute and the
                    // third the day byte. Type 18 numbers records from 1 and type 19 from 6.
                    for (int i = 0; index + 2 + i * 3 + 2 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 1).append(resource.getString(R.string.sj)).append(":");
                        // For a first byte of 59 (0x3B), shifting right by 3 gives hour 7, and 59
                        // % 8 gives scene 3. With a minute byte of 30 the stored time is "07:30".
                        strings.append((buffer[index + 2 + i * 3] & 0xff) >> 3).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 3 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 3 + 2])).append(resource.getString(R.string.title_dashboard)).append(":");
                        strings.append((buffer[index + 2 + i * 3] & 0xff) % 8).append("\n");
                        setMesTev(strings.toString());
                        SceneSqlModel sceneSqlModel = new SceneSqlModel();
                        sceneSqlModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 3 + 2]));
                        sceneSqlModel.setMac(AtmOsApplication.mac);
                        sceneSqlModel.setScene((buffer[index + 2 + i * 3] & 0xff) % 8);
                        // The padding rule is the same as for alarms, but the hour comes from the
                        // upper five bits of the first byte.
                        sceneSqlModel.setTime((((buffer[index + 2 + i * 3] & 0xff) >> 3) > 9 ? ((buffer[index + 2 + i * 3] & 0xff) >> 3) + "" : "0" + ((buffer[index + 2 + i * 3] & 0xff) >> 3)) + ":" + (buffer[index + 2 + i * 3 + 1] > 9 ? buffer[index + 2 + i * 3 + 1] : "0" + buffer[index + 2 + i * 3 + 1]));
                        sceneSqlModels.add(sceneSqlModel);
                    }
                    break;
                //情景闹钟 6-10
                case 19:
                    // Same layout as type 18, with displayed numbers starting at 6.
                    for (int i = 0; index + 2 + i * 3 + 2 < len && i < buffer[index + 1]; i++) {
                        strings.delete(0, strings.length());
                        strings.append(i + 6).append(resource.getString(R.string.sj)).append(":");
                        strings.append((buffer[index + 2 + i * 3] & 0xff) >> 3).append(resource.getString(R.string.s));
                        strings.append(buffer[index + 2 + i * 3 + 1]).append(resource.getString(R.string.f)).append(",");
                        strings.append(resource.getString(R.string.rq)).append(":");
                        strings.append(BytesUtil.downByte(buffer[index + 2 + i * 3 + 2])).append(resource.getString(R.string.title_dashboard)).append(":");
                        strings.append((buffer[index + 2 + i * 3] & 0xff) % 8).append("\n");
                        setMesTev(strings.toString());
                        SceneSqlModel sceneSqlModel = new SceneSqlModel();
                        sceneSqlModel.setDay(BytesUtil.downByte(buffer[index + 2 + i * 3 + 2]));
                        sceneSqlModel.setMac(AtmOsApplication.mac);
                        sceneSqlModel.setScene((buffer[index + 2 + i * 3] & 0xff) % 8);
                        sceneSqlModel.setTime((((buffer[index + 2 + i * 3] & 0xff) >> 3) > 9 ? ((buffer[index + 2 + i * 3] & 0xff) >> 3) + "" : "0" + ((buffer[index + 2 + i * 3] & 0xff) >> 3)) + ":" + (buffer[index + 2 + i * 3 + 1] > 9 ? buffer[index + 2 + i * 3 + 1] : "0" + buffer[index + 2 + i * 3 + 1]));
                        sceneSqlModels.add(sceneSqlModel);
                    }
                    break;
                //不支持情景
                case 20:
                    // This type shows the same no-scene text as the scene byte 8 in type 13.
                    setMesTev(resource.getString(R.string.wqjsz));

                    break;
                default:
                    break;
            }
        }
    }

    //连接设备
    void connectEquipment() {

        // Acts as a toggle on the shared mDevice: when it is set, the tap disconnects. Since
        // mDevice is assigned before connect is called, a tap during a pending connect also
        // disconnects.
        if (EquipmentV4Activity.mDevice != null) {
            // Disconnect button pressed
            EquipmentV4Activity.mService.disconnect();
        } else {
            // With Bluetooth off, the system enable prompt is started with request code 2.
            // onActivityResult only acts on code 1, so connecting needs another tap afterwards.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
            } else {
                //蓝牙已经打卡
                EquipmentV4Activity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                // The busy dialog cannot be cancelled while connecting; status code 1 or 2 in
                // onTypeClick closes it.
                tipDialog.show();
                tipDialog.setCancelable(false);
                // The device and the connect call both use AtmOsApplication.mac, the device this
                // screen works on.
                EquipmentV4Activity.mService.connect(AtmOsApplication.mac);
            }
        }
    }


    //更新背景
    void updateItemBack(int index) {
        // Tapping the group that is already highlighted changes nothing. Otherwise the old button
        // gets the outline style and the new one the filled style. Both indexes must be in the
        // range 0 to 9.
        if (index == lastGroup) {
            return;
        }
        returnItemSelected(lastGroup).setTextColor(getResources().getColor(R.color.main));
        returnItemSelected(lastGroup).setBackgroundResource(R.drawable.stroke_blue_back_white_oval);
        returnItemSelected(index).setTextColor(getResources().getColor(R.color.cp_light_white));
        returnItemSelected(index).setBackgroundResource(R.drawable.stroke_blue_back_blue_oval);
        lastGroup = index;
    }

    /**
     * Maps indexes 0 to 9 to the ten group buttons; any other index gives null.
     */
    Button returnItemSelected(int index) {
        switch (index) {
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
        }
        return null;
    }

    /**
     * Sends every device command on this screen. It is built in the constructor or in onCreate.
     */
    SendEquDataV4Util sendEquDataV4Util;

    //显示情景闹钟
    void showMesDialog(int index) {
        // 0 requests scenes and 1 requests alarms. The message dialog opens only when the send
        // returns true, and the mode is stored before the send so the save path agrees with it.
        sceneOrClock = index;
        if (index == 0) {
            if (sendEquDataV4Util.sendEquNum44_13())
                showMessageDialog();
        } else if (index == 1) {
            if (sendEquDataV4Util.sendEquNum45_14())
                showMessageDialog();
        }
    }

    /**
     * Created once by showMessageDialog and only hidden afterwards, so its buttons and text view
     * stay bound.
     */
    AlertDialog messageDialog;

    /**
     * Readback lines from transportByte arrive while this dialog is open, and its save button
     * stores what was collected.
     */
    void showMessageDialog() {
        if (messageDialog == null) {
            View v = inflater.inflate(R.layout.fragment_textview_line, null);
            messageTextView = v.findViewById(R.id.double_input_dialog_one_tv);
            mesCloseTv = v.findViewById(R.id.dialog_close);
            mesSaveTv = v.findViewById(R.id.dialog_ok);
            messageDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(v).create();
            messageDialog.setCancelable(false);
            mesCloseTv.setOnClickListener(this);
            // The save runs on a new thread so the database work stays off the UI thread. Toasts
            // from it go through showMessage.
            mesSaveTv.setOnClickListener(v1 -> {
                tipDialog.show();
                new Thread(() -> {

                    // Mode 0 merges scenes into the store. Mode 1 replaces both kinds of alarm for
                    // the current device.
                    if (sceneOrClock == 0) {
                        if (sceneList.size() > 0) {//保存
                            // Merged into the store as it is, not reset first, so other scenes
                            // and the relays stay; the cache is read again for the match.
                            sceneSettingModels = cacheDb.queryAllSceneSetting();
                            // A cached row matches when both group id and numid are equal. For
                            // example, an incoming record with group 9 and numid 2 takes the id of
                            // the cached row with those values and updates that row; a record
                            // without a match is inserted.
                            Stream.of(sceneList).forEach(sceneSettingModel -> {
                                Optional<SceneSettingModel> any = Stream.of(sceneSettingModels).filter(sceneSettingModel1 -> sceneSettingModel1.getGroupId() == sceneSettingModel.getGroupId() && sceneSettingModel.getNumid() == sceneSettingModel1.getNumid()).findFirst();
                                if (any.isPresent()) {//存在就更新
                                    sceneSettingModel.setId(any.get().getId());
                                    cacheDb.updateSceneSettingByGroupAndnum(sceneSettingModel);
                                    // The matched row is swapped for the incoming one, so the
                                    // in-memory cache follows the database for later records of
                                    // the same save.
                                    sceneSettingModels.remove(any.get());
                                } else {
                                    //不存就添加
                                    cacheDb.addSceneSetting(sceneSettingModel);
                                }
                                sceneSettingModels.add(sceneSettingModel);
                            });
                        } else {
                            // Runs on the worker thread, so the toast is posted through
                            // showMessage.
                            showMessage(resource.getString(R.string.qjnzzwsj));
                        }
                    } else if (sceneOrClock == 1) {
                        if (taskList.size() > 0) {
                            // Stored alarms for the device are deleted before the new list is
                            // inserted. If the delete fails, the method returns early and the
                            // scene alarms are not saved either.
                            if (!cacheDb.deleteV2AlarmByMac(AtmOsApplication.mac)) {
                                showMessage(resource.getString(R.string.qcbdldswnzsb));
                                tipDialog.dismiss();
                                return;
                            }
                            // Each alarm from the readback is inserted in the order received.
                            Stream.of(taskList).forEach(v2AlarmModel -> cacheDb.addV2Alarm(v2AlarmModel));
                        } else {
                            showMessage(resource.getString(R.string.ldswnzzwsj));
                        }
                        // Scene alarms are replaced on their own, whether or not there were any
                        // brightness alarms.
                        if (sceneSqlModels.size() > 0) {
                            if (!cacheDb.deleteV2SceneByMac(AtmOsApplication.mac)) {
                                showMessage(resource.getString(R.string.qcbdcjnzsb));
                                tipDialog.dismiss();
                                return;
                            }

                            Stream.of(sceneSqlModels).forEach(sccneSqlModel -> cacheDb.addV2Scene(sccneSqlModel));
                        } else {
                            showMessage(resource.getString(R.string.cjznzwsj));
                        }
                    }
                    ((Activity) ctx).runOnUiThread(() -> {
                        // Every path that reaches the end of the thread closes the busy dialog on
                        // the UI thread.
                        tipDialog.dismiss();
                    });
                }).start();

            });

        }
        // The busy dialog is shown above the message dialog and can be cancelled. The first line
        // appended by setMesTev closes it.
        messageDialog.show();
        tipDialog.show();
        tipDialog.setCancelable(true);
    }

    /**
     * Appends content on a new line and puts a 6 dp block-space span at the start of that line, so
     * entries are set apart. The first call after a clear starts with an empty line, because the
     * old text is "". Each call also closes the busy dialog.
     */
    void setMesTev(String content) {
        tipDialog.dismiss();
        SpannableString span = new SpannableString(messageTextView.getText() + "\n" + content);
        span.setSpan(new QMUIBlockSpaceSpan(QMUIDisplayHelper.dp2px(getContext(), 6)), (messageTextView.getText().toString() + "\n").length(), (messageTextView.getText().toString() + "\n").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageTextView.setText(span);
    }

    /**
     * Posts the toast to the UI thread, so worker threads and OkHttp callbacks can call this
     * directly.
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
     * Renames the device. The name is URL-encoded as UTF-8 before it is measured and sent, so each
     * non-ASCII byte counts as three characters in "%XX" form.
     */
    private void showEditTextDialog() {
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + 14)
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                    .addAction(resource.getString(R.string.queding), (dialog, index) -> {
                        // On an empty field the toast appears and the dialog stays open.
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            String str = "";
                            try {
                                str = URLEncoder.encode(text + "", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The length is measured by CommonUtil.bleNameLength on the encoded
                            // string, and values of 15 and above are refused.
                            if (CommonUtil.bleNameLength(str) < 15) {
                                if (sendEquDataV4Util.sendEquNum43_27(str)) {
                                    // The local record gets AtmOsApplication.V4Name followed by
                                    // the raw text, not the encoded form, and only after the send
                                    // succeeds. The dialog also closes only on success.
                                    cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.V4Name + text + "");
                                    Toast.makeText(getActivity(), resource.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(getActivity(), resource.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), resource.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                        }
                    }).create(mCurrentDialogStyle);
        }
        builder.show();
    }

    //底部按钮
    @SingleClick
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid position selects a menu entry, and its code decides the action.
        gotoPage(menuList.get(i).getNo());
    }

    /**
     * Each branch handles one menu code. A code that is not listed does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void gotoPage(String code) {

        if (code.equals("M01")) {
            connectEquipment();
        } else if (code.equals("M02")) {
            // The brightness and temperature dialog is inflated and wired again on every tap; its
            // buttons are handled by onClick.
            View v = inflater.inflate(R.layout.input_light_temp_v2, null);
            lightEt = v.findViewById(R.id.input_light_temp_v2_light_et);
            tempEt = v.findViewById(R.id.input_light_temp_v2_temp_et);
            cancelBt = v.findViewById(R.id.input_light_temp_v2_cancel_bt);
            setLightBt = v.findViewById(R.id.input_light_temp_v2_light_bt);
            setTempBt = v.findViewById(R.id.input_light_temp_v2_temp_bt);
            spinner = v.findViewById(R.id.activity_update_scene_v2_light_sp);
            recvTaskUseradapter = new ArrayAdapter<String>(ctx, R.layout.only_simple_spinner_item, groupNameIten);
            recvTaskUseradapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
            spinner.setAdapter(recvTaskUseradapter);
            inputDialog = new AlertDialog.Builder(ctx, R.style.mdialog)
                    .setView(v).create();
            cancelBt.setOnClickListener(this);
            setTempBt.setOnClickListener(this);
            setLightBt.setOnClickListener(this);
            inputDialog.show();
        } else if (code.equals("M03")) {
            // A direct command with arguments 0 and 1, sent without any dialog.
            sendEquDataV4Util.writeLuxValueV2(0, 1);
        } else if (code.equals("M04")) {
            // The scene settings screen receives the current device mac as the "mac" extra.
            Intent intent = new Intent(ctx, SceneSettingV4Activity.class);
            intent.putExtra("mac", AtmOsApplication.mac);
            startActivity(intent);
        } else if (code.equals("M05")) {
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle(resource.getString(R.string.reset_equipment))
                    .setMessage(resource.getString(R.string.qdsc))
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                    .addAction(0, resource.getString(R.string.sc), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                        // After the user confirms, a command is sent and the device's local
                        // fast-model rows are deleted.
                        sendEquDataV4Util.writeLuxValueV2_Num11();
                        cacheDb.deleteFastModelByMac(AtmOsApplication.mac);
                        dialog.dismiss();
                    })
                    .create(mCurrentDialogStyle).show();
        } else if (code.equals("M06")) {
            // The group dialog is built once. The highlight starts on lastGroup, and the labels
            // come from groupNameIten as it was at that moment; later renames update the labels
            // directly.
            if (groupDialog == null) {

                View view = inflater.inflate(R.layout.fragment_work_task_v2_group_line, null);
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
                btOk = view.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt);
                btNo = view.findViewById(R.id.fragment_work_task_v2_group_line_no_bt);
                groupDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(view).create();
                groupDialog.setCancelable(false);
                //先选好第一个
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
                btOk.setOnClickListener(this);
                btNo.setOnClickListener(this);
                // Long presses open updateGroupName for the matching slot.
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

            }
            groupDialog.show();
        } else if (code.equals("M07")) {
            showEditTextDialog();
        } else if (code.equals("M08")) {
            // The database re-initialisation runs on a worker thread, and the result is reported
            // through showMessage.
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
            startActivity(new Intent(ctx, DebugV4Activity.class));
        } else if (code.equals("M10")) {
            // The old scene records are cleared before asking again, so the save only sees this
            // readback.
            sceneList.clear();
            showMesDialog(0);
        } else if (code.equals("M11")) {
            // Both alarm lists are cleared, since one request fills both of them.
            taskList.clear();
            sceneSqlModels.clear();
            showMesDialog(1);

        } else if (code.equals("M12")) {
            // A two-item menu built once. Item 0 sends brightness 100 and item 1 brightness 0,
            // both to group index 9, the last slot.
            if (menuDialogBuilder == null) {
                String[] items = new String[]{resource.getString(R.string.kd), resource.getString(R.string.gd)};
                menuDialogBuilder = new QMUIDialog.MenuDialogBuilder(getActivity());
                menuDialogBuilder.addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            sendEquDataV4Util.sendEquNum43_04(100,9);
                        } else {
                            sendEquDataV4Util.sendEquNum43_04(0,9);
                        }
                    }
                })
                        .create(mCurrentDialogStyle);
            }
            menuDialogBuilder.show();


        } else if (code.equals("M18")) {
            showRegisterDialog();
        } else if (code.equals("M19")) {
            // Coarse location must be granted before the Wi-Fi dialog opens. When it is missing,
            // it is requested and onRequestPermissionsResult opens the dialog after a grant.
            if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSIONS_REQUEST_STORAGE)) {
                showPwDialog();
            }
        }
    }

    /**
     * Holds the server's type list in order. The register spinner's position p maps to element p-1
     * because position 0 is a prompt.
     */
    List<CloudEquipmentTypeModel> cloudEquipmentTypeModels = new ArrayList<>();
    /**
     * Created by showRegisterDialog before getTypeList runs, since getTypeList notifies it.
     */
    ArrayAdapter<String> typeAdapter = null;

    /**
     * Posts an empty form to the type endpoint. On code 200 the type list and the spinner strings
     * are replaced on the UI thread, with the prompt string kept at index 0.
     */
    void getTypeList() {
        RequestBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(HttpUtil.URL + "app/getPilotType")
                .post(requestBody)
                .build();
        // The busy dialog can be cancelled here because the request may take a while.
        tipDialog.setCancelable(true);
        tipDialog.show();
        OkHttpUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() -> {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                });
                // On a network error the busy dialog is closed and the exception message is shown.
                showMessage("GetEquipmentTypeNetworkError :" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed as a ResponseModel holding a list of type models.
                ResponseModel<List<CloudEquipmentTypeModel>> model = JSON.parseObject(response.body().string(), new TypeReference<ResponseModel<List<CloudEquipmentTypeModel>>>(ResponseModel.class) {
                });
                if (model.getCode() == 200) {
                    ((Activity) ctx).runOnUiThread(() -> {
                        // Both lists are rebuilt together on the UI thread, so spinner position p
                        // and type p-1 stay aligned.
                        cloudEquipmentTypeModels.clear();
                        cloudEquipmentTypeModels.addAll(model.getData());
                        typeString.clear();
                        // Adds the prompt entry that the OK handler rejects as position 0.
                        typeString.add(resource.getString(R.string.xz));
                        typeString.addAll(Stream.of(model.getData()).map(CloudEquipmentTypeModel::getPilotTypeName).toList());
                        typeAdapter.notifyDataSetChanged();
                    });
                } else {
                    showMessage("GetEquipmentTypeError:" + model.getMsg());
                }
                ((Activity) ctx).runOnUiThread(() -> {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Type spinner of the register dialog, backed by typeString.
     */
    Spinner spRegister;

    /**
     * Built once; the type list is fetched again on every open. The device-number field cannot be
     * typed in and is filled by a QR scan.
     */
    void showRegisterDialog() {
        if (registerDialog == null) {
            View v = inflater.inflate(R.layout.register_cloud, null);
            btRegisterCancel = v.findViewById(R.id.double_input_dialog_cancel_bt);
            btRegisterOk = v.findViewById(R.id.double_input_dialog_ok_bt);
            etRegisterLine1 = v.findViewById(R.id.double_input_dialog_1_et);
            etRegisterLine2 = v.findViewById(R.id.double_input_dialog_2_et);
            spRegister = v.findViewById(R.id.type_sp);
            registerDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(v).create();
            typeAdapter = new ArrayAdapter<String>(getContext(), R.layout.only_simple_spinner_item, typeString);
            typeAdapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
            spRegister.setAdapter(typeAdapter);
            // The field is made read-only so the number only comes from checkQrCode.
            ViewUtils.setEditTextReadOnly(etRegisterLine2);
            etRegisterLine2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the camera permission it is requested, and no scan starts until the
                    // field is tapped again after the grant.
                    if (checkPermission(Manifest.permission.CAMERA, PERMISSIONS_CAMERA)) {
                        // Request code 1 is the one onActivityResult reads as a scan result.
                        startActivityForResult(new Intent(getContext(), CaptureActivity.class), 1);
                    }
                }
            });
            btRegisterCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerDialog.dismiss();
                }
            });
            btRegisterOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 (the prompt) and -1 (nothing selected) are both refused. Name and
                    // number must not be empty, and only then is the request sent.
                    if (spRegister.getSelectedItemPosition() <= 0) {
                        showMessage(resource.getString(R.string.qxzsblx));
                    } else if (etRegisterLine1.getText().toString().equals("")) {
                        showMessage(resource.getString(R.string.qsrsbmc));
                    } else if (etRegisterLine2.getText().toString().equals("")) {
                        showMessage(resource.getString(R.string.qsmsbbh));
                    } else {
                        sendRegister();
                    }
                }
            });
        }
        registerDialog.show();
        // Called after the dialog and its adapter exist, so the response can notify the adapter.
        getTypeList();
    }


    /**
     * Rebuilds the whole dot row each time, with dot i active when i equals index. lunBo and
     * changeView call it.
     */
    @Override
    public void addDotView(int index, int total) {
        dotLayout.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView imageView = LayoutUtil.getJztDot(getActivity(), i == index);
            dotLayout.addView(imageView);
        }
    }

    /**
     * Page-change callback: scrolls the pager with animation, then redraws the dots for the same
     * index.
     */
    @Override
    public void changeView(int index, int total) {
        mPager.setCurrentItem(index, true);
        addDotView(index, total);
    }

    /**
     * Sends the name, the scanned number and the selected type id as JSON. Whatever message the
     * server returns is shown, whatever its code.
     */
    void sendRegister() {
        Pilot pilot = new Pilot();
        pilot.setPilotName(etRegisterLine1.getText().toString());
        pilot.setPilotNum(etRegisterLine2.getText().toString());
        // The OK handler rejects position 0 and the -1 of an empty list before calling here, so
        // the index is at least 0.
        pilot.setPilotTypeId(cloudEquipmentTypeModels.get(spRegister.getSelectedItemPosition() - 1).getPilotTypeId());

        // The Pilot object is serialised with fastjson and posted as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON.toJSONString(pilot), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(HttpUtil.URL + "app/addPilotByApp")
                .post(body)
                .build();
        tipDialog.show();
        OkHttpUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                showMessage("addEquipmentNetWorkError :" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseModel<String> model = JSON.parseObject(response.body().string(), new TypeReference<ResponseModel<String>>(ResponseModel.class) {
                });
                showMessage(model.getMsg());
                ((Activity) ctx).runOnUiThread(() -> {
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Request code M19 uses for the coarse location request; onRequestPermissionsResult reopens
     * the Wi-Fi dialog for it.
     */
    final int PERMISSIONS_REQUEST_STORAGE = 1001;
    /**
     * Request code used for the camera permission before a QR scan.
     */
    private static final int PERMISSIONS_CAMERA = 1000;

    /**
     * Returns true below API 23 or when the permission is already granted. Otherwise it starts the
     * request and returns false, and the caller continues in onRequestPermissionsResult.
     */
    protected boolean checkPermission(String permision, int permissionCode) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permision) != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = {permision};
                requestPermissions(permissions, permissionCode);
                result = false;
            }
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void showPwDialog() {
        if (pwDialog == null) {
            View v = inflater.inflate(R.layout.activity_debug_v2_line, null);
            btPwCancel = v.findViewById(R.id.double_input_dialog_cancel_bt);
            btPwOk = v.findViewById(R.id.double_input_dialog_ok_bt);
            tvHead = v.findViewById(R.id.double_input_dialog_head);
            txLine1 = v.findViewById(R.id.double_input_dialog_one_tv);
            tvLine2 = v.findViewById(R.id.double_input_dialog_two_tv);
            etLine1 = v.findViewById(R.id.double_input_dialog_one_et);
            etLine2 = v.findViewById(R.id.double_input_dialog_two_et);
            pwDialog = new AlertDialog.Builder(ctx, R.style.mdialog).setView(v).create();
            tvHead.setText(resource.getString(R.string.pw));
            txLine1.setText("WI-FI");
            tvLine2.setText(resource.getString(R.string.mm));
            // Both fields take plain text, so the password is shown as typed.
            etLine2.setInputType(InputType.TYPE_CLASS_TEXT);
            etLine1.setInputType(InputType.TYPE_CLASS_TEXT);
            btPwCancel.setOnClickListener((View v1) -> {
                pwDialog.dismiss();
            });
            // Name and password must each be 1 to 32 characters. The sending runs on a worker
            // thread because it sleeps between packets.
            btPwOk.setOnClickListener((View v2) -> {
                if (etLine1.getText().toString().equals("")) {
                    showMessage("Wi-Fi名称不可以为空");
                } else if (etLine1.getText().length() > 32) {
                    showMessage("Wi-Fi名称最长32");
                } else if (etLine2.getText().toString().equals("")) {
                    showMessage("密码不可以为空");
                } else if (etLine2.getText().length() > 32) {
                    showMessage("密码最长32");
                } else {
                    new Thread(() -> {
                        // Names longer than 16 are sent in two parts, each with the full length. A
                        // 20-character name goes as its first 16 characters with part 0, then its
                        // last 4 with part 1, both with length 20.
                        if (etLine1.getText().length() > 16) {
                            if (sendEquDataV4Util.sendEquNum43_29(etLine1.getText().toString().substring(0, 16), etLine1.getText().toString().length(), 0)) {
                                try {
                                    // AtmOsApplication.delay separates consecutive packets. The
                                    // password follows only after every name part reported
                                    // success.
                                    Thread.sleep(AtmOsApplication.delay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (sendEquDataV4Util.sendEquNum43_29(etLine1.getText().toString().substring(16), etLine1.getText().toString().length(), 1)) {
                                    sendPwPasswprd();
                                }
                            }
                        } else {
                            // A name of up to 16 characters goes in one packet with part 0.
                            if (sendEquDataV4Util.sendEquNum43_29(etLine1.getText().toString(), etLine1.getText().toString().length(), 0)) {
                                sendPwPasswprd();
                            }
                        }
                    }).start();
                }
            });
        }
        // Reads the current connection before showing the dialog. When CommonUtil.is24GHz refuses
        // its frequency, only a toast is shown and the dialog does not open.
        WifiManager wifiManager = (WifiManager) (getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (!CommonUtil.is24GHz(wifiInfo.getFrequency())) {
            showMessage(resource.getString(R.string.qlj24gwifi));
            return;
        }
        // The platform returns the SSID wrapped in double quotes, and the first and last
        // characters are stripped, so "\"Home\"" becomes Home. With "<unknown ssid>" the field
        // keeps its old text.
        if (!wifiInfo.getSSID().equals("<unknown ssid>")) {
            etLine1.setText(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1));
        }
        pwDialog.show();
    }

    /**
     * Runs on the worker thread started by the OK button. It waits the same delay after the name,
     * then sends the password with the same 16-character split as the name.
     */
    void sendPwPasswprd() {
        try {
            Thread.sleep(AtmOsApplication.delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (etLine2.getText().length() > 16) {
            // A 20-character password goes as its first 16 characters with part 0, then its last 4
            // with part 1, both with length 20.
            if (sendEquDataV4Util.sendEquNum43_30(etLine2.getText().toString().substring(0, 16), etLine2.getText().toString().length(), 0)) {
                try {
                    Thread.sleep(AtmOsApplication.delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendEquDataV4Util.sendEquNum43_30(etLine2.getText().toString().substring(16), etLine2.getText().toString().length(), 1)) {
                    showMessage("设置成功");
                    ((Activity) ctx).runOnUiThread(() -> loadingConnectDialog.show());
                }
            }
        } else {
            // Passwords of up to 16 characters are sent in one packet. On success, the
            // provisioning dialog waits for status code 9.
            if (sendEquDataV4Util.sendEquNum43_30(etLine2.getText().toString(), etLine2.getText().toString().length(), 0)) {
                showMessage("设置成功");
                ((Activity) ctx).runOnUiThread(() -> loadingConnectDialog.show());
            }
        }
    }

    /**
     * The backing list of typeAdapter. It is changed in place so the adapter sees every update.
     */
    List<String> typeString = new ArrayList<>();

    /**
     * Only the first grant result is checked. A grant for the location request reopens the Wi-Fi
     * dialog, a camera grant triggers nothing further, and any refusal shows a toast.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result = true;
            switch (requestCode) {
                case PERMISSIONS_REQUEST_STORAGE:
                    showPwDialog();
                    break;
            }
        }
        if (!result) {
            showMessage("获取相关权限失败");
        }
    }


    /**
     * Only request code 1, the QR scan, is handled, and only with RESULT_OK. The result is read
     * from the "qr_scan_result" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        checkQrCode(data.getStringExtra("qr_scan_result"));
                        break;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The scan text is split on ",,,". When the first field equals the expected tag, the fourth
     * field becomes the device number, lower-cased with colons removed, so "AA:BB:CC" becomes
     * "aabbcc".
     */
    void checkQrCode(String qrcode) {
        String[] split = qrcode.split(",,,");
        if (split[0].equals("seastar4416")) {
            etRegisterLine2.setText(split[3].toLowerCase().replace(":", ""));
        } else {
            showMessage(resource.getString(R.string.ewmjxcw));
        }
    }

    /**
     * Grid adapter over menuList. Items and ids are plain positions, and onItemClick reads the
     * entry from menuList itself.
     */
    private class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cells are reused and only their title, icon and tag are set again.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_main_work_task_item, null);
            }
            UserMenu menu = menuList.get(i);
            String imgNo = menu.getImgNo();//图标Id
            String viewTag = menu.getNo();

            // The icon is looked up by name among the app's drawables. getIdentifier returns 0
            // when no drawable has that name.
            int imgId = resource.getIdentifier(ctx.getPackageName() + ":drawable/" + imgNo, null, null);
            ImageView imgShow = view.findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tvTitle = view.findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNumShow = view.findViewById(R.id.activity_main_grid_item_tvNumShow);
            tvTitle.setText(menu.getTitle());
            imgShow.setImageResource(imgId);
            // The image view is tagged with the menu code of its entry.
            imgShow.setTag(viewTag);

            return view;
        }

    }

    /**
     * Selects the 10-slot group layout when it is 1, and the 15-slot layout for any other value.
     */
    int version = 1;

    //所有情景
    List<SceneSettingModel> sceneList = new ArrayList<>();
    /**
     * sceneList collects scene records from transportByte for one readback. sceneSettingModels
     * mirrors the stored scene settings and is read again before each merge.
     */
    List<SceneSettingModel> sceneSettingModels = new ArrayList<>();

    //初始化组名称
    void initGroupNameItem() {
        // With version 1 there are ten slots, the last being ALL; the other layout has fifteen,
        // with ALL at index 14.
        if (version == 1) {
            groupNameIten = new String[10];
        } else {
            groupNameIten = new String[15];
        }
        //最后存的mac
        for (int i = 0; i < 9; i++) {
            // Slot i is read under "groupName" + mac + i, with default label i + 1. Slot 3, for
            // example, falls back to "4". The mac is the one current when this runs.
            groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
        }
        if (version == 1) {

            // The ALL slot is stored under 254 rather than its index, the same number the scene
            // numid uses for slot 0.
            groupNameIten[9] = sp.getString("groupName" + AtmOsApplication.mac + 254, "ALL");
        } else {
            for (int i = 9; i < 14; i++) {
                groupNameIten[i] = sp.getString("groupName" + AtmOsApplication.mac + i, (i + 1) + "");
            }
            groupNameIten[14] = sp.getString("groupName" + AtmOsApplication.mac + 254, "ALL");
        }
    }


    /**
     * A long press on a group button opens the rename dialog for its slot. Returning true consumes
     * the event, so the button's click, which moves the highlight, does not also fire.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {

            case R.id.fragment_work_task_v2_group_line_1_bt:
                updateGroupName(0);
                return true;
            case R.id.fragment_work_task_v2_group_line_2_bt:
                updateGroupName(1);
                return true;
            case R.id.fragment_work_task_v2_group_line_3_bt:
                updateGroupName(2);
                return true;
            case R.id.fragment_work_task_v2_group_line_4_bt:
                updateGroupName(3);
                return true;
            case R.id.fragment_work_task_v2_group_line_5_bt:
                updateGroupName(4);
                return true;
            case R.id.fragment_work_task_v2_group_line_6_bt:
                updateGroupName(5);
                return true;
            case R.id.fragment_work_task_v2_group_line_7_bt:
                updateGroupName(6);
                return true;
            case R.id.fragment_work_task_v2_group_line_8_bt:
                updateGroupName(7);
                return true;
            case R.id.fragment_work_task_v2_group_line_9_bt:
                updateGroupName(8);
                return true;
            case R.id.fragment_work_task_v2_group_line_10_bt:
                updateGroupName(9);
                return true;

        }
        return false;
    }

    /**
     * A new dialog is built for every rename. This local builder hides the builder field used by
     * the device-rename dialog.
     */
    void updateGroupName(final int index) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("更改组名").setPlaceholder("在此输入名称").setInputType(InputType.TYPE_CLASS_TEXT).addAction("取消", (dialog, i) -> dialog.dismiss()).addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                CharSequence text = builder.getEditText().getText();
                // An empty name shows a toast and leaves the dialog open.
                if (text != null && text.length() > 0) {
                    // commit() writes synchronously. The stored value, the array and the button
                    // label are updated together so all three stay the same.
                    // The ALL slot (index 9) is stored under 254, the key initGroupNameItem reads.
                    sp.edit().putString("groupName" + AtmOsApplication.mac + (index == 9 ? 254 : index), text.toString()).commit();
                    groupNameIten[index] = text.toString();
                    // The label on the open group dialog changes at once, with no need to rebuild
                    // it.
                    returnItemSelected(index).setText(text.toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "请填入名称", Toast.LENGTH_SHORT).show();
                }
            }
        }).create(mCurrentDialogStyle).show();

    }

    /**
     * Maps scene bytes 0 to 7 onto the group ids 7, 8, 9, 10, 23, 24, 25 and 26; for example 4
     * becomes 23. Any other byte gives 0.
     */
    int getGroupId(byte group) {
        int reGroup = 0;
        switch (group) {
            case 0:
                reGroup = 7;
                break;
            case 1:
                reGroup = 8;
                break;
            case 2:
                reGroup = 9;
                break;
            case 3:
                reGroup = 10;
                break;
            case 4:
                reGroup = 23;
                break;
            case 5:
                reGroup = 24;
                break;
            case 6:
                reGroup = 25;
                break;
            case 7:
                reGroup = 26;
                break;
        }
        return reGroup;
    }

    /*
     自组数据库相关
     */
    public List<V2AlarmModel> taskList = new ArrayList<>();
    /**
     * Alarms from frames 14 to 17 go into taskList, scene alarms from frames 18 and 19 into
     * sceneSqlModels. M11 clears both and the save button replaces the device's stored rows with
     * them.
     */
    public List<SceneSqlModel> sceneSqlModels = new ArrayList<>();
}
