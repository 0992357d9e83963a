/*
 * Shows a grid of menu entries taken from the current user's "G03D" menu list, above a three-page
 * image carousel with dot indicators. Tapping an entry routes on its function number. "M01"
 * connects or disconnects Bluetooth through the static mDevice and mService it shares with
 * EquipmentV3DActivity, "M07" opens a rename dialog that sends the new name to the device and
 * stores it in the cache database, and "M09" opens DebugV3DActivity. Connection results arrive
 * through onTypeClick, which retitles the first entry and closes the loading dialog that gotoPage
 * opened.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.DebugV3DActivity;
import com.altenor.lamp.activity.EquipmentV3DActivity;
import com.altenor.lamp.adapter.IndexImageFragmentAdapter;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.ImagePojo;
import com.altenor.lamp.model.UserMenu;
import com.altenor.lamp.util.CommonUtil;
import com.altenor.lamp.util.DotChangeInterface;
import com.altenor.lamp.util.LayoutUtil;
import com.altenor.lamp.util.SendEquDataV3DUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WorkTaskV3DFragment extends Fragment implements ToFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener, DotChangeInterface {

    /**
     * Root view inflated in onCreateView; initViews and every findViewById call need it to be set
     * first.
     */
    private View v;
    private LayoutInflater inflater;
    private Context ctx;
    private GridView gvMenus;
    private List<UserMenu> menuList;
    private Resources resource;
    private MyGridAdapter gridAdapter;
    SendEquDataV3DUtil sendEquDataV3DUtil;
    CacheTaskDb cacheDb;
    FragmentManager fragmentManager;

    private ViewPager mPager;
    private List<IndexImageFragment> imageFragementList;
    private IndexImageFragmentAdapter adapter;
    private LinearLayout dotLayout;
    QMUITipDialog tipDialog;

    QMUIDialog.EditTextDialogBuilder builder;

    /**
     * Group number passed to writeLuxValueV2 when the OK button is clicked; nothing shown here
     * changes it from 0.
     */
    int lastGroup = 0;

    /**
     * Style id passed to create() when the rename dialog is built.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Drawable ids for the carousel pages, read by index in lunBo, so this array must hold at
     * least as many entries as the loop there runs.
     */
    private int[] imgIds = new int[]{
            R.mipmap.lunbo1,
            R.mipmap.lunbo2,
            R.mipmap.lunbo4,
    };
    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;
    private Handler handler = new Handler();

    /**
     * Stores ctx and builds the send helper at once, so onCreate skips its own setup for fragments
     * made this way.
     */
    public WorkTaskV3DFragment(Context context) {
        ctx = context;
        sendEquDataV3DUtil = new SendEquDataV3DUtil(context);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public WorkTaskV3DFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV3DUtil = new SendEquDataV3DUtil(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent; the fragment framework attaches the returned view itself.
        v = inflater.inflate(R.layout.connect_config_v3, null);
        // resource must be set before initViews, which reads the loading text from it.
        resource = getResources();
        initViews();
        // The list may be null or empty; then no adapter is set and the grid shows nothing.
        menuList = AtmOsApplication.currUser.getMenuMap().get("G03D");

        // initData writes to index 0, so it only runs inside this guard.
        if (menuList != null && menuList.size() > 0) {
            //根据连接情况修改第一项的title ：ljsb :dklj
            initData();
            gridAdapter = new MyGridAdapter();
            gvMenus.setAdapter(gridAdapter);
        }
        lunBo();
        gvMenus.setOnItemClickListener(this);
        return v;
    }

    /**
     * 根据连接情况展示
     */
    void initData() {
        // A non-null static mDevice is taken to mean a device is in use, so the first entry gets
        // the dklj title; otherwise it gets ljsb. gotoPage branches on the same test.
        if (EquipmentV3DActivity.mDevice != null) {
            menuList.get(0).setTitle(resource.getString(R.string.dklj));
        } else {
            menuList.get(0).setTitle(resource.getString(R.string.ljsb));
        }
    }

    private void initViews() {
        mPager = v.findViewById(R.id.show_images);
        dotLayout = v.findViewById(R.id.layout_dot);
        gvMenus = v.findViewById(R.id.activity_main_worktask_gridview);
        cacheDb = new CacheTaskDb(ctx);
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resource.getString(R.string.zhengzaijiazai))
                .create();
        tipDialog.setCancelable(false);
        // The adapter is kept for gotoPage, which checks that Bluetooth is on before connecting.
        bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Builds the carousel once. Later calls, on a view made again, give the adapter and page
     * listener to the new pager and refresh it. The page count 3 must match imgIds, the listener
     * arguments and the addDotView size.
     */
    private void lunBo() {
        // The page list lives on the fragment instance, so when the view is made again only the
        // else branch runs and reuses the same adapter and pages.
        if (imageFragementList == null) {
            imageFragementList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                ImagePojo imgPojo = new ImagePojo();
                imgPojo.setImgurl("");
                imgPojo.setUrl("");
                imgPojo.setTitle("");
                imgPojo.setType(0);
                imgPojo.setResId(imgIds[i]);
                IndexImageFragment fragment = new IndexImageFragment(imgPojo, getActivity());
                imageFragementList.add(fragment);
            }
            //图片轮播
            adapter = new IndexImageFragmentAdapter(getChildFragmentManager(), imageFragementList);

            //设置ViewPager的属性
            mPager.setAdapter(adapter);
            // Passes this fragment as the callback for page changes, which reach changeView and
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

        // Dots are redrawn with the first one selected on both branches.
        addDotView(0, 3);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only this button id triggers a send; clicks from any other view are ignored.
        if (viewId == R.id.fragment_work_task_v2_group_line_ok_bt) {
            sendEquDataV3DUtil.writeLuxValueV2(lastGroup, 6);
        }
    }

    @Override
    public void transportByte(byte[] bytes, int len) {

    }

    @Override
    public void onTypeClick(String dataArray, int state) {
        // State 1 gives the first entry the dklj title and state 2 the ljsb title. Either one
        // closes the loading dialog left open by gotoPage. Other states change nothing.
        switch (state) {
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
                break;
        }
    }

    private void showEditTextDialog() {
        // The dialog is built on the first call only; each later call shows the same builder
        // again.
        if (builder == null) {
            builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            builder.setTitle(resource.getString(R.string.xglymc))
                    .setPlaceholder(resource.getString(R.string.zdcdwss) + "13")
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction(resource.getString(R.string.quxiao), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(resource.getString(R.string.queding), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // The text is read from the builder field when the confirm button is
                            // clicked.
                            CharSequence devName = builder.getEditText().getText();
                            String action = "";
                            if (devName == null || devName.length() <= 0) {
                                Toast.makeText(getActivity(), resource.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // The name is URL-encoded as UTF-8 before the length check, so
                                // encoded characters count at their encoded length. For example,
                                // "A b" becomes "A+b", and each non-ASCII character becomes
                                // several %XX groups.
                                action = URLEncoder.encode("" + devName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // A name that measures 15 or more gets the cccd toast, and the dialog
                            // stays open for another try.
                            if(CommonUtil.bleNameLength(action) < 15) {
                                // The cache is updated only when the send reports success. It
                                // stores the V3DName prefix joined to the raw text, not the
                                // encoded form. On a failed send the dialog stays open and no
                                // message is shown.
                                if (sendEquDataV3DUtil.sendEquNum43_27(action)) {
                                    cacheDb.updateEquipmentByMac(AtmOsApplication.mac, AtmOsApplication.V3DName + devName);
                                    Toast.makeText(getActivity(), resource.getString(R.string.fsxxcg), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }else{
                                Toast.makeText(getActivity(), resource.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    })
                    .create(mCurrentDialogStyle);
        }
        builder.show();
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread; ctx must be an
     * Activity, or the cast throws ClassCastException.
     */
    void showMessage(final String msg) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes menuList directly, and the entry's number selects the action
        // in gotoPage.
        gotoPage(menuList.get(position).getNo());
    }

    /**
     * 跳转页面的方法
     *
     * @param functionNo
     */
    public void gotoPage(String functionNo) {
        if (functionNo.equals("M01")) {
            // When mDevice is set, the tap disconnects through the shared service instead of
            // connecting.
            if (EquipmentV3DActivity.mDevice != null) {
                //断开连接
                EquipmentV3DActivity.mService.disconnect();
            } else {
                // If Bluetooth is off, the enable request is sent with request code 2 and the
                // method returns without connecting.
                if (!mBluetoothAdapter.isEnabled()) {
                    //请求打开蓝牙
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, 2);
                    return;
                }
                // mDevice is set before the connection starts, so a later M01 tap takes the
                // disconnect branch unless mDevice is cleared in the meantime.
                EquipmentV3DActivity.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AtmOsApplication.mac);
                // The loading dialog cannot be cancelled by the user; onTypeClick dismisses it
                // when a state 1 or 2 result arrives.
                tipDialog.show();
                //连接蓝牙
                EquipmentV3DActivity.mService.connect(AtmOsApplication.mac);
            }
        } else if (functionNo.equals("M07")) {
            //修改蓝牙名字
            showEditTextDialog();
        } else if (functionNo.equals("M09")) {
            startActivity(new Intent(ctx, DebugV3DActivity.class));
        }
    }

    /**
     * Reads menuList live, so a title change shows after notifyDataSetChanged.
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
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_main_work_task_item, null);
            }
            UserMenu entity = menuList.get(position);
            String imgName = entity.getImgNo();
            String functionNo = entity.getNo();
            // The icon is looked up by name at run time. For example, imgNo "abc" resolves
            // "<package>:drawable/abc", and a name with no match gives id 0.
            int imgId = resource.getIdentifier(
                    ctx.getPackageName() + ":drawable/" + imgName, null, null);
            ImageView imgShow = convertView
                    .findViewById(R.id.activity_main_grid_item_imgShow);
            TextView tvTitle = convertView
                    .findViewById(R.id.activity_main_grid_item_tvTitle);
            TextView tvDesc = convertView
                    .findViewById(R.id.activity_main_grid_item_tvNumShow);
            tvTitle.setText(entity.getTitle());
            imgShow.setImageResource(imgId);
            // The tag holds the function number, but item clicks use the position in menuList, not
            // this tag.
            imgShow.setTag(functionNo);

            return convertView;
        }
    }

    @Override
    public void addDotView(int currentItem, int size) {
        // Rebuilds every dot on each change and marks only the one at currentItem as selected.
        dotLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView dot = LayoutUtil.getJztDot(getActivity(), i == currentItem);
            dotLayout.addView(dot);
        }
    }

    @Override
    public void changeView(int position, int adapterSize) {
        // Scrolls smoothly to the page, then redraws the dots to match it.
        mPager.setCurrentItem(position, true);
        addDotView(position, adapterSize);
    }

    private void setPageWithoutSmoothScroll(int position) {
        mPager.setCurrentItem(position, false);
    }
}
