/*
 * Runs the RGB lamp's work screen: a three-page image carousel with indicator dots on top and a
 * grid of menu entries below. The grid is filled from the current user's "G06" menu list. A tap is
 * routed by the entry's number through gotoPage, where "M01" connects or disconnects through the
 * static mDevice and mService of EquipmentRGBActivity and "M09" opens DebugRGBActivity. Connection
 * results come back through onTypeClick, which relabels the first entry and closes the loading
 * dialog that gotoPage opened. changeView and addDotView, the DotChangeInterface methods, move the
 * pager and redraw the dots.
 */
package com.altenor.lamp.fragment.rgb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.altenor.lamp.activity.rgb.DebugRGBActivity;
import com.altenor.lamp.activity.rgb.EquipmentRGBActivity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.fragment.IndexImageFragment;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.rgb.SendEquDataRGBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RGB工作界面
 */
@SuppressLint("ValidFragment")
public class WorkTaskRGBFragment extends Fragment implements ToFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener,DotChangeInterface {
    private ViewPager mPager;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Image resources for the three carousel pages; lunBo reads indices 0 to 2, so this array
     * needs at least three entries.
     */
    private int[] imgIds = new int[]{R.mipmap.lunbo1, R.mipmap.lunbo2, R.mipmap.lunbo4};
    private LinearLayout dotLayout;
    private View rootView;
    /**
     * Kept across calls of onCreateView, so the page fragments and their adapter are made only
     * once per fragment instance.
     */
    private List<IndexImageFragment> imageFragementList;
    private IndexImageFragmentAdapter adapter;
    private LayoutInflater inflater;
    private Resources resource;
    private Handler handler = new Handler();
    private GridView gvMenus;
    private List<UserMenu> menuList;
    private MyGridAdapter gridAdapter;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;//bletooh管理器
    /**
     * Host context used for the dialog builder, the Bluetooth system service, the package name,
     * toasts and intents; set by the one-argument constructor or, failing that, in onCreate.
     */
    private Context ctx;
    QMUIDialog.EditTextDialogBuilder builder;
    QMUIDialog.MenuDialogBuilder menuDialogBuilder;

    SendEquDataRGBUtil sendEquDataRGBUtil;

    /**
     * Loading dialog built in initViews, shown when a connection starts in gotoPage and dismissed
     * in onTypeClick; the user cannot cancel it.
     */
    QMUITipDialog tipDialog;//等待框

    public WorkTaskRGBFragment(Context ctx) {
        this.ctx = ctx;
        sendEquDataRGBUtil = new SendEquDataRGBUtil(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskRGBFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataRGBUtil = new SendEquDataRGBUtil(ctx);
        }
    }

    /**
     * Inflates without a parent, builds the views, loads the "G06" menu list of the current user
     * and sets up the carousel. The grid adapter is set only when that list has entries, while the
     * item click listener is always set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.connect_config_rgb, null);
        resource = getResources();
        initViews();

        menuList = AtmOsApplication.currUser.getMenuMap().get("G06");
        if (menuList != null && menuList.size() > 0) {
            initData();
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        lunBo();
        gvMenus.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * 初始化对象
     */
    void initData() {
        // A non-null EquipmentRGBActivity.mDevice is read as connected: the first entry then gets
        // the dklj label, otherwise ljsb. The first entry is taken to be the connect entry.
        if (EquipmentRGBActivity.mDevice != null) {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        }
    }

    private void initViews() {
        mPager = rootView.findViewById(R.id.show_images);
        dotLayout = rootView.findViewById(R.id.layout_dot);
        gvMenus = rootView.findViewById(R.id.activity_main_worktask_gridview);


        tipDialog = new QMUITipDialog.Builder(ctx).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resource.getString(R.string.zhengzaijiazai)).create();
        tipDialog.setCancelable(false);//设置不可以取消


        //初始化BLE
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter kept here is used only by gotoPage, to check whether Bluetooth is on.
        mBluetoothAdapter = bluetoothManager.getAdapter();


    }

    /**
     * The three image pages are built only once. Later calls, on a view made again, give the
     * adapter and page listener to the new pager and refresh it, and the dots are always redrawn
     * with the first one selected.
     */
    private void lunBo() {
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<IndexImageFragment>();
            for (int i = 0; i < 3; i++) {
                ImagePojo pojo = new ImagePojo();
                pojo.setImgurl("");
                pojo.setUrl("");
                pojo.setTitle("");
                pojo.setType(0);
                pojo.setResId(imgIds[i]);
                IndexImageFragment indexImageFragment = new IndexImageFragment(pojo, getActivity());
                imageFragementList.add(indexImageFragment);
            }
            // The pages are nested fragments, so they go through this fragment's child fragment
            // manager.
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);
            mPager.setAdapter(adapter);
            // This fragment is passed as the DotChangeInterface, together with 3 and imgIds.length
            // - 1, which is 2 here.
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, imgIds.length - 1));
            mPager.setCurrentItem(0);
            mPager.setPageMargin(resource.getDimensionPixelSize(R.dimen.page_margin));
            adapter.notifyDataSetChanged();
        } else {
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(LayoutUtil.getInsatance().getOnPageChangeListener(this, 3, imgIds.length - 1));
            adapter.notifyDataSetChanged();
        }
        addDotView(0, 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }


    /**
     * @param type   消息类型
     * @param status 状态 1为连接成功，2为连接失败
     */
    @Override
    public void onTypeClick(String type, int status) {


        // Only status 1 and 2 change anything; any other value is ignored, and so is the type
        // argument. Both cases dismiss the loading dialog only when it is showing.
        switch (status) {
            case 1://连接成功

                menuList.get(0).setTitle(resource.getString(R.string.dklj));//更改显示
                gridAdapter.notifyDataSetChanged();

                if (tipDialog.isShowing())
                    tipDialog.dismiss();
                break;
            case 2://连接失败
                menuList.get(0).setTitle(resource.getString(R.string.ljsb));//更改显示

                gridAdapter.notifyDataSetChanged();
                if (tipDialog.isShowing())
                    tipDialog.dismiss();
                break;
        }
    }

    void showMessage(String msg) {
        // The Toast is posted to the UI thread so that any thread can call this. The host activity
        // kept in ctx is used, so the fragment need not still be attached.
        ((Activity) ctx).runOnUiThread(() -> {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the position, so the position indexes menuList directly to get the menu
        // number.
        String no = menuList.get(position).getNo();

        gotoPage(no);
    }

    /**
     * 去各个页面
     *
     * @param no 页面信息
     */
    public void gotoPage(String no) {
        // A switch on a String throws NullPointerException when no is null; numbers other than M01
        // and M09 do nothing.
        switch (no) {
            case "M01": {//连接

                //断开连接功能
                if (EquipmentRGBActivity.mDevice != null) {
                    // The label is not changed here; it changes when the result reaches
                    // onTypeClick.
                    EquipmentRGBActivity.mService.disconnect();
                } else {//连接功能
                    // 如果当前蓝牙没有打开，申请打开蓝牙
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Asks the user to turn Bluetooth on, with request code 2; no connect
                        // attempt is made in this branch, so the entry must be tapped again.
                        startActivityForResult(enableIntent, 2);
                    } else {
                        // mDevice is set before the connection result is known, so from here on a
                        // new tap on M01 takes the disconnect branch. The address is the one
                        // stored in AtmOsApplication.mac.
                        EquipmentRGBActivity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);

                        tipDialog.show();//展示等待框

                        EquipmentRGBActivity.mService.connect(AtmOsApplication.mac);
                    }

                }
            }
            break;
            case "M09": {//DEBUG
                Intent i = new Intent(ctx, DebugRGBActivity.class);
                startActivity(i);
            }
            break;
        }

    }

    private void setPageWithoutAnimation(int i) {
        mPager.setCurrentItem(i, false);
    }

    /**
     * Removes all dots and adds size new ones, marking only the one at currIndex; for currIndex 1
     * and size 3, dots 0 and 2 are plain and dot 1 is selected.
     */
    @Override
    public void addDotView(int currIndex, int size) {
        //点
        dotLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView dot = LayoutUtil.getJztDot(getActivity(), i == currIndex);
            dotLayout.addView(dot);
        }
    }

    /**
     * Scrolls the pager to position with animation and redraws the dots to match.
     */
    @Override
    public void changeView(int position, int size) {
        mPager.setCurrentItem(position, true);
        //点
        addDotView(position, size);
    }


    /**
     * Grid adapter that reads menuList live, so a changed title shows after notifyDataSetChanged.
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

        /**
         * Reuses convertView when one is given. The icon is looked up by name as
         * <package>:drawable/<imgNo> through getIdentifier, and the menu number is kept as the
         * icon's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_main_work_task_item, null);
            }
            UserMenu menu = menuList.get(position);
            String imgNo = menu.getImgNo();
            String no = menu.getNo();
            int drawId = resource.getIdentifier(ctx.getPackageName() + ":drawable/" + imgNo,
                    null, null);
            ImageView imgShow = convertView.findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tvTitle = convertView.findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvNumShow = convertView.findViewById(R.id.activity_main_grid_item_tvNumShow);
            tvTitle.setText(menu.getTitle());
            imgShow.setImageResource(drawId);
            imgShow.setTag(no);


            return convertView;
        }

    }

    @Override
    public void transportByte(byte[] value, int size) {

    }
}
