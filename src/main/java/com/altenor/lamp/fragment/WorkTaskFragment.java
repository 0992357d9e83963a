/*
 * Home screen for the connected lamp: a grid of menu entries from the current user's "G01" menu,
 * above a three-page image carousel with a dot indicator. Tapping an entry passes its menu number
 * to gotoPage, which connects or disconnects over Bluetooth, opens brightness, rename or on/off
 * dialogs, sends a write, or opens the debug screen. Connection results arrive through
 * onTypeClick, which relabels the first grid entry and closes the loading dialog shown by
 * connectEquipment. Page changes arrive through DotChangeInterface.changeView, which moves the
 * pager and redraws the dots.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugV1Activity;
import com.altenor.lamp.activity.EquipmentActivity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.util.CommonUtil;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.WriteLuxValueUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WorkTaskFragment extends Fragment implements ToFragmentListener, AdapterView.OnItemClickListener, DotChangeInterface {
    MyGridAdapter gridAdapter;
    List<UserMenu> menuList;
    GridView gvMenus;
    LayoutInflater inflater;
    View v;
    Context ctx;
    Resources resource;
    QMUITipDialog tipDialog;
    CacheTaskDb cacheDb;
    WriteLuxValueUtil writeLuxValueUtil;
    AlertDialog inputDialog;
    EditText etPwd;
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;
    /**
     * The style used to create every QMUI dialog here.
     */
    int mCurrentDialogStyle = R.style.QMUI_Dialog;

    List<IndexImageFragment> imageFragementList;

    /**
     * 页面指示器
     */
    LinearLayout dotLayout;

    ViewPager mPager;
    IndexImageFragmentAdapter adapter;
    /**
     * The three carousel images; lunBo builds one page for each index from 0 to 2.
     */
    int[] imgIds = new int[]{R.mipmap.lunbo1, R.mipmap.lunbo2, R.mipmap.lunbo4};
    Handler handler = new Handler();
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Built on the first rename and reused after that.
     */
    QMUIDialog.EditTextDialogBuilder builder;
    View view;

    /**
     * The Context is kept for dialogs, the database and Bluetooth, and is also passed to the write
     * helper.
     */
    public WorkTaskFragment(Context ctx) {
        this.ctx = ctx;
        writeLuxValueUtil = new WriteLuxValueUtil(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            writeLuxValueUtil = new WriteLuxValueUtil(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        v = inflater.inflate(R.layout.connect_config, null);
        // Taken from the fragment, so initViews needs onCreateView to have set it first, since the
        // dialogs read it.
        resource = getResources();
        initViews();
        // The list is the one held in the user's menu map, so the setTitle calls below change
        // those shared entries. Entry 0 is the connect entry and entry 1 the brightness entry.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G01");
        menuList.get(1).setTitle(resource.getString(R.string.v1_set_light));

        // The first entry's label shows whether a device is currently set on EquipmentActivity.
        if (EquipmentActivity.mDevice == null) {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
        }

        // The grid gets an adapter only when there are entries to show.
        if (menuList != null && menuList.size() > 0) {
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        lunBo();
        gvMenus.setOnItemClickListener(this);
        return v;
    }

    private void initViews() {
        mPager = v.findViewById(R.id.show_images);
        dotLayout = v.findViewById(R.id.layout_dot);
        gvMenus = v.findViewById(R.id.activity_main_worktask_gridview);
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zhengzaijiazai))
                .create();
        cacheDb = new CacheTaskDb(ctx);

        //输入亮度弹出项
        view = inflater.inflate(R.layout.input_pwd, null);
        etPwd = view.findViewById(R.id.input_pwd_etPwd);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(resource.getString(R.string.ldtj));
        builder.setMessage(resource.getString(R.string.qsrld));
        builder.setView(view);

        // Parses the whole text as an int and writes it in mode 1, the same mode the other
        // brightness writes use.
        builder.setPositiveButton(resource.getString(R.string.queding), (dialog, which) -> {
            String mLightValue = etPwd.getText().toString();
            int plusValue = Integer.parseInt(mLightValue);
            writeLuxValueUtil.writeLuxValue(plusValue, 1);
        });

        builder.setNegativeButton(resource.getString(R.string.quxiao), (dialog, which) -> {
            closeDialog(true);
        });

        inputDialog = builder.create();

        // Used by connectEquipment to check whether Bluetooth is on.
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void lunBo() {
        // The pages and their adapter are built only once. Later calls, on a view made again,
        // give the adapter and page listener to the new pager and refresh it.
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<IndexImageFragment>();
            // Each page shows only its local image resource; the url and title fields are left
            // empty.
            for (int i = 0; i < 3; i++) {
                ImagePojo pojo = new ImagePojo();
                pojo.setImgurl("");
                pojo.setUrl("");
                pojo.setTitle("");
                pojo.setType(0);
                pojo.setResId(imgIds[i]);
                IndexImageFragment f = new IndexImageFragment(pojo, getActivity());
                imageFragementList.add(f);
            }
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);
            mPager.setAdapter(adapter);
            // The listener is given this fragment, so page swipes call back into changeView and
            // addDotView.
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            mPager.setCurrentItem(0);
            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, 2));
            adapter.notifyDataSetChanged();
        }
        // The dots always restart with the first one highlighted.
        addDotView(0, 3);
    }

    /**
     * Uses reflection to write closeFlag into the private mShowing field declared on the dialog
     * class's superclass; any failure, such as a missing field, is printed and ignored.
     */
    private void closeDialog(boolean closeFlag) {
        Field field = null;
        try {
            field = inputDialog.getClass()
                    .getSuperclass().getDeclaredField(
                            "mShowing");
            field.setAccessible(true);
            field.set(inputDialog, closeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void transportByte(byte[] bytes, int key) {

    }

    @Override
    public void onTypeClick(String value, int type) {
        // Type 1 labels the first entry with dklj and type 2 with ljsb; both close the loading
        // dialog if it is still open. Other types only print.
        switch (type) {
            case 1:
                menuList.get(0).setTitle(resource.getString(R.string.dklj));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                break;
            case 2:
                menuList.get(0).setTitle(resource.getString(R.string.ljsb));
                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
        }
        System.out.println("callback");
    }

    /**
     * A new dialog is built on every call, so the field starts empty each time.
     */
    private void showLightDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle(resource.getString(R.string.ldtj))
                .setPlaceholder(resource.getString(R.string.qsrld))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .addAction(resource.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resource.getString(R.string.queding), (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    if (text != null && text.length() > 0) {
                        // Fewer than 10 characters keeps parseInt within int range. The value must
                        // then be from 0 to 100: "75" is sent, "150" gets the range toast. The
                        // dialog closes only when the write returns true.
                        if (text.length() < 10 && Integer.parseInt(text.toString()) <= 100 && Integer.parseInt(text.toString()) >= 0) {
                            if (writeLuxValueUtil.writeLuxValue(Integer.parseInt(text.toString()), 1)) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), resource.getString(R.string.ldqzfw), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), resource.getString(R.string.qsrld), Toast.LENGTH_SHORT).show();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    /**
     * The rename dialog is built once and reused on later calls.
     */
    private void showEditTextDialog() {
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + "14")
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction(resource.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                    .addAction(resource.getString(R.string.queding), (dialog, index) -> {
                        String originTxt = "";
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            try {
                                // The name is URL-encoded as UTF-8 before its length is checked
                                // and sent; if encoding fails, originTxt stays "".
                                originTxt = URLEncoder.encode(text + "", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The encoded name must measure under 15, which matches the limit of
                            // 14 in the placeholder.
                            if (CommonUtil.bleNameLength(originTxt) < 15) {
                                if (writeLuxValueUtil.sendEquNum43_27(originTxt)) {
                                    // After a successful send, the database stores V1Name followed
                                    // by the unencoded text for this device's mac.
                                    cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.V1Name+text);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match menuList indexes, so the tapped entry's number picks the action.
        UserMenu userMenu = menuList.get(position);
        String no = userMenu.getNo();
        gotoPage(no);
    }

    public void gotoPage(String funNo) {
        // Menu numbers not listed here do nothing.
        if (funNo.equals("M01")) {
            connectEquipment();
        } else if (funNo.equals("M02")) {
            showLightDialog();
        } else if (funNo.equals("M03")) {
            // Sends value 0 in mode 2, unlike the brightness writes, which use mode 1.
            writeLuxValueUtil.writeLuxValue(0, 2);
        } else if (funNo.equals("M07")) {
            //change device name
            showEditTextDialog();
        } else if (funNo.equals("M09")) {
            startActivity(new Intent(ctx, DebugV1Activity.class));
        } else if (funNo.equals("M12")) {
            // Built once: choosing the first item writes 100 and any other writes 0, both in mode
            // 1.
            if (menuDialogBuilder == null) {
                String[] menusStrings = {resource.getString(R.string.kd), resource.getString(R.string.gd)};
                menuDialogBuilder = new QMUIDialog.MenuDialogBuilder(getActivity());
                menuDialogBuilder.addItems(menusStrings, (dialog, which) -> {
                    if (which == 0) {
                        writeLuxValueUtil.writeLuxValue(100, 1);
                    } else {
                        writeLuxValueUtil.writeLuxValue(0, 1);
                    }
                }).create(mCurrentDialogStyle);
            }
            menuDialogBuilder.show();
        }
    }


    /**
     * @Des 添加圆点视图
     */
    @Override
    public void addDotView(int position, int count) {
        // Rebuilds every dot, so only the one at position is drawn as selected.
        dotLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = LayoutUtil.getJztDot(getActivity(), position == i);
            dotLayout.addView(dot);
        }
    }

    @Override
    public void changeView(int position, int count) {
        // Scrolls with animation, then moves the highlighted dot to match.
        mPager.setCurrentItem(position, true);
        addDotView(position, count);
    }

    /**
     * Jumps without animation.
     */
    private void scrollToPage(int page) {
        mPager.setCurrentItem(page, false);
    }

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
                convertView = inflater.inflate(R.layout.activity_main_work_task_item, null);
            }
            UserMenu userMenu = menuList.get(position);
            String iconNo = userMenu.getImgNo();
            String funNo = userMenu.getNo();

            // Finds the icon drawable by the name in getImgNo; getIdentifier returns 0 when no
            // such drawable exists.
            int id = resource.getIdentifier(ctx.getPackageName() + ":drawable/" + iconNo, null, null);
            ImageView iv = convertView.findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tv = convertView.findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNum = convertView.findViewById(R.id.activity_main_grid_item_tvNumShow);
            tv.setText(userMenu.getTitle());
            iv.setImageResource(id);
            // The tag holds the entry's function number.
            iv.setTag(funNo);
            return convertView;
        }

    }

    //连接设备
    void connectEquipment() {
        // If a device is already set, this tap disconnects it. If Bluetooth is off, it asks the
        // system to enable it (request code 2) and does not connect this time. Otherwise it sets
        // the device for AtmOsApplication.mac and shows a loading dialog that cannot be cancelled,
        // which onTypeClick closes.
        if (EquipmentActivity.mDevice != null) {
            EquipmentActivity.mService.disconnect();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 2);
            } else {
                EquipmentActivity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                tipDialog.show();
                tipDialog.setCancelable(false);
                EquipmentActivity.mService.connect(AtmOsApplication.mac);
            }
        }
    }
}
