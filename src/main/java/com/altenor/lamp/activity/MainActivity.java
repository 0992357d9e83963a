/*
 * Lists the equipment records stored in the local cache database, one row per device showing its
 * name, MAC and a version or type label, with a continue button and a delete button. onCreate
 * binds the views and the three top-level buttons, and onResume calls initData (searchDB, then
 * updateData) so the list is re-read from the database each time the screen returns to the
 * foreground. Continue stores the row's MAC in the static AtmOsApplication.mac and passes the
 * row's version to CurrencyUtil.startActivity. Before that it may stop to request the storage
 * permission. Delete removes the database record and the row's "V2Version"+MAC preference, then
 * reloads the list.
 */
package com.altenor.lamp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.SingleClick;
import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.util.CurrencyUtil;
import com.altenor.lamp.util.DataCleanManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sp;

    private static final String TAG = "LOG";
    private ListView listView;

    private Resources resources;

    /**
     * searchDB replaces this reference with a new list. The adapter reads the field each time it
     * is called, so it sees the new list after notifyDataSetChanged.
     */
    private List<EquipmentModel> taskList;
    private PendingWorkListAdapter adapterTL;

    Button addTev;
    TextView clearTv;
    TextView ysxyTv;


    private AtmOsApplication atmApp;

    CacheTaskDb cacheDb;

    boolean isConnect = false;
    int index = 0;
    String indexStr = "待连接";

    /**
     * Index 0 is checked by the continue button; the whole array is passed to the request made
     * under code 321.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private int mCurrentDialogStyle = R.style.QMUI_Dialog;


    @SingleClick
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dongwu_lock_btnBack:
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ysxy_tv:
                showLongMessageDialog();
                break;
            case R.id.clear:
                DataCleanManager.cleanApplicationData(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resources = getResources();

        atmApp = (AtmOsApplication) getApplication();

        atmApp.addActivity(this);

        initView();

        // This must run after initView, because these fields stay null until findViewById assigns
        // them there.
        addTev.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        ysxyTv.setOnClickListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }

    private void initView() {
        // The "atm_config" file holds per-device keys built as "V2Version" plus the MAC, which the
        // delete button removes.
        sp = getSharedPreferences("atm_config", MODE_PRIVATE);


        cacheDb = new CacheTaskDb(MainActivity.this);

        addTev = findViewById(R.id.dongwu_lock_btnBack);
        clearTv = findViewById(R.id.clear);
        ysxyTv = findViewById(R.id.ysxy_tv);


        listView = findViewById(R.id.new_pending_work_list_list_lvLines);
        // The list starts empty, so the adapter reports zero rows until initData in onResume
        // replaces it with the query result.
        taskList = new ArrayList<>();

    }

    private void initData() {
        searchDB();
        updateData();
    }

    /**
     * The first call creates the adapter and attaches it to the list view; later calls only notify
     * it, because the adapter already reads the current taskList.
     */
    private void updateData() {
        if (adapterTL != null) {
            adapterTL.notifyDataSetChanged();
        } else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }

    private void searchDB() {
        taskList = cacheDb.queryEquipments(); // 搜索数据库
    }


    /**
     * Every method reads the outer taskList directly, so the row count and contents always follow
     * the latest query.
     */
    class PendingWorkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, which is why the text and both click listeners are set
            // again on every bind, capturing this row's model and position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.new_pending_work_list_list_line, null);
            }

            //通过id绑定控件
            TextView name = convertView.findViewById(R.id.new_pending_work_list_list_line_gdbh_tv);
            TextView mac = convertView.findViewById(R.id.new_pending_work_list_list_line_ssyh_tv);
            Button state = convertView.findViewById(R.id.state);
            Button conBt = convertView.findViewById(R.id.continue_btn);
            Button deleteBt = convertView.findViewById(R.id.delete_btn);
            EquipmentModel model = taskList.get(position);
            name.setText(model.getName());
            mac.setText(model.getMac());

            Log.i(TAG, "mac1:" + model.getMac());
            // A null version leaves the state button's text untouched.
            if (model.getVersion() != null) {
                // Both "sensor" and "Sensor" show R.string.cgq; any other string is shown as
                // stored.
                if (!model.getVersion().equals("sensor") && !model.getVersion().equals("Sensor")) {

                    state.setText(model.getVersion());
                } else {
                    state.setText(resources.getString(R.string.cgq));
                }
            }

            conBt.setOnClickListener(new View.OnClickListener() {


                @SingleClick
                @Override
                public void onClick(View v) {


                            // Opening the device screen needs the storage permission. From 6.0 on,
                            // if it is missing, only the request is made, and the user has to tap
                            // again after granting it; below 6.0 it is granted at install.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M//6.0以上动态申请访问SD卡权限
                                    && ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                startRequestPermission();
                            } else {
                                // The MAC goes into the application-wide static field before the
                                // screen for this version is started.
                                AtmOsApplication.mac = model.getMac();
                                CurrencyUtil.startActivity(MainActivity.this, model.getVersion());
                            }


                }
        });
            // The record is deleted from the database before the list is re-read, so the reload no
            // longer contains it.
            deleteBt.setOnClickListener(view ->

            {
                cacheDb.deleteEquipmentById(model.getId());
                sp.edit().remove("V2Version" + model.getMac()).commit();
                taskList.remove(position);
                // Re-queries the database and refreshes the adapter, so the earlier in-memory
                // removal is replaced by the database contents.
                initData();
            });

            return convertView;
        }
    }

    @Override
    protected
    void onResume() {

        super.onResume();
        // Reloading here also covers returning from a device screen or from the search screen.
        initData();

    }


    private void showLongMessageDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("隐私协议")
                .setMessage("该应用主要会使用两点隐私：文件读写与定位权限，文件读写目的在于app异常退出时将当时的状态以文件形式保存在本地，用于分析异常退出原因。定位权限作用是BLE蓝牙通信在某些设备上必须打开定位权限才可以搜索到设备。")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .create(mCurrentDialogStyle).show();
    }


    private void showMessage(String message) {
        indexStr = "连接失败";
        isConnect = false;
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始提交请求权限
     */
    final void startRequestPermission(){

        // The code 321 must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        ActivityCompat.requestPermissions(MainActivity.this, permissions, 321);
    }

    /**
     * 用户权限 申请 的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, is ignored.
        if (requestCode == 321 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                   if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                       // A denial with no rationale to show means the system will not prompt
                       // again, so the toast directs the user elsewhere; a denial that still
                       // allows a rationale shows nothing.
                       if (!shouldShowRequestPermissionRationale(permissions[0])) {
                           // 提示用户去应用设置界面手动开启权限
                           Toast.makeText(MainActivity.this, resources.getString(R.string.ccqxtx), Toast.LENGTH_LONG).show();
                       }

                   } else {
                       // Granting only shows a toast. The user must tap continue again to open the
                       // device screen.
                       Toast.makeText(MainActivity.this, resources.getString(R.string.hqqxcg), Toast.LENGTH_LONG).show();
                   }
               }
           }
       }
}
