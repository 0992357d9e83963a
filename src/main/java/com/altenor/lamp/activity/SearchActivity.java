/*
 * Lets the user find lamp devices over Bluetooth LE or by QR code, lists the found ones by signal
 * strength, and saves them to a local cache database or opens a management screen for them. A
 * popup on the add icon has two items: one starts or stops a timed BLE scan, and the other
 * launches the QR capture activity. Scan callbacks hop to the UI thread, drop unnamed or
 * unrecognised devices, skip MACs already listed, then re-sort the shared taskList and refresh the
 * adapter. The add and manage buttons on each row ask once for a fixed password, and the unlocked
 * state is kept in shared preferences. Location, storage and camera permissions are checked before
 * scanning, managing and QR capture respectively.
 */
package com.altenor.lamp.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.zxing.activity.CaptureActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView addIm;
    Button backBtn;
    ListView listView;
    TextView searchTev;
    Resources resources;
    PendingWorkListAdapter adapterTL;
    /**
     * Backing list for the adapter; it is replaced by a sorted copy on each new device, which
     * works because the adapter reads this field on every call instead of holding its own
     * reference.
     */
    List<EquipmentModel> taskList;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * True between starting a scan and its manual or timed stop; the popup's search item uses it
     * to choose between starting and cancelling.
     */
    boolean mScanning;
    Handler mHandler;
    QMUIPopup mNormalPopup;
    /**
     * Order matters: index 0 (location) gates scanning and index 1 (storage) gates management, and
     * the permission callback reads grantResults at those same indices.
     */
    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.WRITE_EXTERNAL_STORAGE"};
    QMUIDialog passwordDialog;
    AtmOsApplication atmApp;
    SharedPreferences sp;
    /**
     * "no" until the password has been entered correctly once; any other value lets row buttons
     * skip the dialog.
     */
    String isPassword;
    CacheTaskDb cacheDb;
    public static final String TAG = "LOG";
    int mCurrentDialogStyle = R.style.QMUI_Dialog;


    /**
     * Receives each advertisement packet while startLeScan is active; the platform may invoke it
     * off the main thread, so list work is posted to the UI thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){

        final byte[] tmpbuffer = new byte[62];


        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,final byte[] scanRecord) {
            Log.d(TAG, "deviceName:" + device.getName());
            if (scanRecord != null) {
                System.arraycopy(scanRecord, 0, tmpbuffer, 0, Math.min(scanRecord.length, tmpbuffer.length));
            }
            // taskList and the adapter are only touched on the UI thread, so the check, add and
            // sort below cannot interleave with getView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Advertisements without a device name are ignored, since both the
                            // filter and the stored model need it.
                            if(device.getName() != null) {
                                Log.d(TAG, "mac:" + device.getAddress() + ",size:" + taskList.size());
                                // Names for which CurrencyUtil.returnVersion gives its fixed
                                // fallback string are not listed.
                                if (CurrencyUtil.returnVersion(device.getName()).equals("未知")){
                                    return ;
                                }
                                // A device advertises repeatedly, so only a MAC not yet in the
                                // list is added; later packets do not update its stored RSSI.
                                if (!Stream.of(taskList).anyMatch(model -> model.getMac().equals(device.getAddress()))) {
                                    EquipmentModel model = new EquipmentModel();
                                    model.setMac(device.getAddress());
                                    model.setName(device.getName());
                                    model.setVersion(CurrencyUtil.returnVersion(device.getName()));
                                    model.setRssi(rssi);
                                    taskList.add(model);
                                    // RSSI is negative dBm, so sorting by absolute value puts the
                                    // strongest first: readings of -70 and -40 give keys 70 and
                                    // 40, so the -40 device comes first.
                                    taskList = Stream.of(taskList).sortBy(model1 -> Math.abs(model1.getRssi())).collect(Collectors.toList());
                                    updateData();
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        resources = getResources();
        atmApp = ((AtmOsApplication)getApplication());
        atmApp.addActivity(this);
        // initView must run first because initData reads the preferences object that initView
        // opens.
        initView();
        initData();
        backBtn.setOnClickListener(this);
        addIm.setOnClickListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }


    private void initView(){
        // Preferences file holding the persisted isPassword flag.
        sp = getSharedPreferences("lapm_config", MODE_PRIVATE);
        backBtn = findViewById(R.id.use_key_and_PDA_list_btnBack);
        addIm = findViewById(R.id.add_iv);
        listView = findViewById(R.id.new_pending_work_list_list_lvLines);
        taskList = new ArrayList<>();
        bluetoothManager  = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mHandler = new Handler();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // Returning here skips the enable request, so a device without an adapter only sees
            // this toast.
            Toast.makeText(this, resources.getString(R.string.gsbbzcly), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 is handled in onActivityResult, which closes this screen if the user
            // declines.
            startActivityForResult(intent, 2);
        }
    }

    private void initData(){
        isPassword = sp.getString("isPassword", "no");
        cacheDb = new CacheTaskDb(this);
        // Called with the empty list so the ListView gets its adapter before any scan runs.
        updateData();
    }

    private void updateData(){
        // The first call creates and attaches the adapter; later calls only tell it the list
        // changed.
        if (adapterTL != null) {
            adapterTL.notifyDataSetChanged();
        } else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }

    private void searchBLE(){
        // From API 23 on, a missing location permission is requested first; below it the
        // permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(),permissions[0])
                    != PackageManager.PERMISSION_GRANTED){
            // The scan is not started from the permission callback, so after granting the user
            // must tap search again.
            startRequestPermission();
        }else {
            // The toast is informational only; scanning is still attempted below.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, "BLE is not support", Toast.LENGTH_SHORT).show();
            }
            scanLeDevice(true);
        }
    }

    private void startRequestPermission(){
        // Both permissions are requested together, so grantResults has two entries in array order.
        ActivityCompat.requestPermissions(this,permissions,321);
    }

    private void startSDRequestPermission(){
        ActivityCompat.requestPermissions(this,permissions,322);
    }

    /** 动态权限申请回调*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Code 321 came from the scan path, so only the location result at index 0 is
                // judged.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //如果用户点击拒绝就会走权限申请否则会提示去设置权限

                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(SearchActivity.this, resources.getString(R.string.dwqxtx), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SearchActivity.this, resources.getString(R.string.hqqxcg), Toast.LENGTH_LONG).show();
                }

            }
        } else if (requestCode == 322) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Code 322 came from startManageActivity, so only the storage result at index 1 is
                // judged.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    //如果用户点击拒绝就会走权限申请否则会提示去设置权限

                    if (!shouldShowRequestPermissionRationale(permissions[1])) {
                        Toast.makeText(SearchActivity.this, resources.getString(R.string.ccqxtx), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SearchActivity.this, resources.getString(R.string.hqqxcg), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The automatic stop is scheduled before the scan starts, so every started scan ends
            // after CurrencyUtil.SCAN_PERIOD even if the user never cancels it.
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    searchTev.setText(resources.getString(R.string.ss));
                }
            }, CurrencyUtil.SCAN_PERIOD);
            mScanning = true;
            // Each scan starts from an empty list, shown at once.
            taskList.clear();
            updateData();
            // The same callback instance must be passed to stopLeScan, which is why it is kept in
            // a field.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            Log.d(TAG, "sacnDevice");
            // While scanning, the popup's search item shows the cancel label; both stop paths
            // restore the search label.
            searchTev.setText(resources.getString(R.string.quxiao));
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            searchTev.setText(resources.getString(R.string.ss));
        }
    }


    /**
     * 初始化展示 {@link #mNormalPopup} 时的内容布局
     */
    private void initNormalPopupIfNeed() {
        // Built once on first use and reused; searchTev only exists after this runs, which is why
        // scanning is reachable only through the popup.
        if (mNormalPopup == null) {
            mNormalPopup = QMUIPopups.popup(this);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(this, 15);
            linearLayout.setPadding(padding, padding, padding, padding);

            // Kept in a field because the scan start and stop code rewrites its label.
            searchTev = new TextView(this);
            searchTev.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            searchTev.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            searchTev.setBackgroundResource(R.drawable.white_hui);
            searchTev.setPadding(0, 0, 0, 0);
            searchTev.setText(resources.getString(R.string.ss));
            searchTev.setTextColor(ContextCompat.getColor(this, R.color.app_color_description));
            linearLayout.addView(searchTev);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,padding,0,0);
            TextView sysTv = new TextView(this);
            sysTv.setLayoutParams(lp);
            sysTv.setBackgroundResource(R.drawable.white_hui);
            sysTv.setLineSpacing(QMUIDisplayHelper.dp2px(this, 4), 1.0f);
            sysTv.setText(resources.getString(R.string.sys));
            sysTv.setTextColor(ContextCompat.getColor(this, R.color.app_color_description));
            linearLayout.addView(sysTv);
            mNormalPopup.view(linearLayout);

            // Acts as a toggle: starts a scan when idle, cancels the running one otherwise.
            searchTev.setOnClickListener(v -> {
                if (!mScanning) {
                    searchBLE();
                } else {
                    scanLeDevice(false);
                }
            });

            sysTv.setOnClickListener(v -> {
                // If the camera permission is missing it is requested and nothing opens; the user
                // taps again once it is granted.
                if (checkPermission(Manifest.permission.CAMERA, 1000)) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    // Request code 1 routes the scanned text to checkQrCode in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });

        }
    }


    @Override
    public void onClick(View view) {
        // The back button closes the screen; the add icon lazily builds the popup and shows it
        // below itself.
        switch (view.getId()) {
            case R.id.use_key_and_PDA_list_btnBack:
                finish();
                break;
            case R.id.add_iv:
                //一些属性加载
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                mNormalPopup.show(view);
                break;
        }
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        // Code 1 is the QR capture result and code 2 the Bluetooth enable prompt; other codes fall
        // through to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 1) {
                        checkQrCode(data.getStringExtra("qr_scan_result"));
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
                    // Declining to enable Bluetooth closes this screen, since scanning cannot work
                    // without it.
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over taskList; getCount and getView read the field on each call so replaced lists
     * are picked up after notifyDataSetChanged.
     */
    class PendingWorkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a view is inflated only when none is supplied, and every field
            // and listener below is reset for the current position.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_search_line, null);
            }
            TextView nameTv = view.findViewById(R.id.new_pending_work_list_list_line_gdbh_tv);
            TextView macTv = view.findViewById(R.id.new_pending_work_list_list_line_ssyh_tv);
            TextView rssiTv = view.findViewById(R.id.new_pending_work_list_list_line_rssi_tv);
            TextView addTv = view.findViewById(R.id.add_btn);
            Button manageBtn = view.findViewById(R.id.add_manage_btn);
            Button stateBtn = view.findViewById(R.id.state);
            EquipmentModel model = taskList.get(i);
            nameTv.setText(model.getName());
            macTv.setText(model.getMac().replace(":",""));
            // Shown value is RSSI plus 100, so -40 dBm displays as 60 and -90 as 10.
            rssiTv.setText((model.getRssi() + 100) + "");
            // The sensor version is shown with a localised label in either capitalisation; any
            // other version is shown as is.
            if (model.getVersion().equals("sensor") || model.getVersion().equals("Sensor")){
                stateBtn.setText(resources.getString(R.string.cgq));
            }else {
                stateBtn.setText(model.getVersion());
            }
            // Add only stores the device in the cache database; unlike manage it never opens the
            // management screen.
            addTv.setOnClickListener(v -> {
                // Once unlocked, the tap acts directly without showing the password dialog.
                if(!isPassword.equals("no")){
                    addEquipment(model);
                }else {
                    // built per click so the dialog acts on this row's model
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(SearchActivity.this);
                    passwordDialog = builder
                            .setTitle(resources.getString(R.string.mm))
                            .setPlaceholder(resources.getString(R.string.mm))
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                            .addAction(resources.getString(R.string.queding),  (dialog, index) -> {
                                CharSequence text = builder.getEditText().getText();
                                // Text must equal the fixed literal exactly; on mismatch the
                                // dialog stays open with an error toast.
                                if (text.toString().equals("123432")) {
                                    if(isPassword.equals("no")){
                                        // commit writes synchronously so the unlocked state is on
                                        // disk before the device is added; the field is updated
                                        // too so this session skips the dialog.
                                        sp.edit().putString("isPassword","yes").commit();
                                        isPassword = "yes";
                                    }
                                    addEquipment(model);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(SearchActivity.this, resources.getString(R.string.mmcw), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .create(mCurrentDialogStyle);
                    passwordDialog.show();
                }

            });
            // Manage stores the device if it is new, then opens its management screen; a device
            // already stored goes straight to management.
            manageBtn.setOnClickListener(v -> {
                if(!isPassword.equals("no")){
                    if (cacheDb.queryEquipmentByMac(model.getMac())){
                        Toast.makeText(SearchActivity.this, resources.getString(R.string.gsbyjtj), Toast.LENGTH_SHORT).show();
                        startManageActivity(model.getVersion(),model.getMac());
                    }else {
                        if (cacheDb.addEquipment(model)){
                            Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjcg), Toast.LENGTH_SHORT).show();
                            startManageActivity(model.getVersion(),model.getMac());
                        }else {
                            Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjsb), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    // built per click so the dialog acts on this row's model
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(SearchActivity.this);
                    passwordDialog = builder
                            .setTitle(resources.getString(R.string.mm))
                            .setPlaceholder(resources.getString(R.string.mm))
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                            .addAction(resources.getString(R.string.queding),  (dialog, index) -> {
                                CharSequence text = builder.getEditText().getText();
                                if (text.toString().equals("123432")) {
                                    if(isPassword.equals("no")){
                                        sp.edit().putString("isPassword","yes").commit();
                                        isPassword = "yes";
                                    }

                                    // Same store-then-open steps as the unlocked branch above, run
                                    // only after the password matches.
                                    if (cacheDb.queryEquipmentByMac(model.getMac())){
                                        Toast.makeText(SearchActivity.this, resources.getString(R.string.gsbyjtj), Toast.LENGTH_SHORT).show();
                                        startManageActivity(model.getVersion(),model.getMac());
                                    }else {
                                        if (cacheDb.addEquipment(model)){
                                            Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjcg), Toast.LENGTH_SHORT).show();
                                            startManageActivity(model.getVersion(),model.getMac());
                                        }else {
                                            Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjsb), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(SearchActivity.this, resources.getString(R.string.mmcw), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .create(mCurrentDialogStyle);
                    passwordDialog.show();
                }
            });
            return view;
        }
    }

    /**
     * Opens management only when the storage permission is held (below API 23 it is granted at
     * install). Otherwise it requests it and returns, so the user must tap again.
     */
    public  void startManageActivity(String version,String mac){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(),permissions[1])
                    != PackageManager.PERMISSION_GRANTED){
            startSDRequestPermission();
        }else {
            // The MAC is passed through the static field on the application class, and the version
            // goes to CurrencyUtil.startActivity.
            AtmOsApplication.mac = mac;
            CurrencyUtil.startActivity(this,version);
        }

    }

    void checkQrCode(String result){
        // Expects fields separated by three commas: field 0 is a fixed marker, fields 1 and 2 go
        // to the version lookup, and field 4 is the MAC; field 3 is not read.
        String[] infos = result.split(",,,");
        if (infos[0].equals("seastar4416")){
            // Index 0 of the lookup result becomes the version and index 1 the display name.
            String[] info = CurrencyUtil.returnVersionByQrCode(infos[1],infos[2]);
            EquipmentModel model = new EquipmentModel();
            model.setMac(infos[4]);
            model.setName(info[1]);
            model.setVersion(info[0]);
            addEquipment(model);
        }else {
            Toast.makeText(SearchActivity.this, resources.getString(R.string.ewmjxcw), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * queryEquipmentByMac returning true means the MAC is already stored, so it is reported and
     * not inserted again; otherwise the toast reflects whether the insert succeeded.
     */
    void addEquipment(EquipmentModel model){
         if (cacheDb.queryEquipmentByMac(model.getMac())){
             Toast.makeText(SearchActivity.this, resources.getString(R.string.gsbyjtj), Toast.LENGTH_SHORT).show();
         }else {
             if (cacheDb.addEquipment(model)){
                 Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjcg), Toast.LENGTH_SHORT).show();
             }else {
                 Toast.makeText(SearchActivity.this, resources.getString(R.string.sbtjsb), Toast.LENGTH_SHORT).show();
             }
         }

    }


    /**
     * 检测权限的工具方法
     *
     * @param permission 要检测的权限
     * @param requestCode
     * @return 是否拥有指定的权限  true 有
     */
    protected boolean checkPermission(String permission, int requestCode) {
        // Returns true below API 23 or when already granted; otherwise it requests the permission
        // and returns false, and code 1000 matches no branch in onRequestPermissionsResult, so
        // granting only lets the next tap proceed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }
}
