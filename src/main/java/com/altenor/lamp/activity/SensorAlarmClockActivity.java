/*
 * Lists the alarms stored for the current device address and lets the user add, edit, delete or
 * send them. Each onResume reloads the rows from CacheTaskDb, sorts them by time and refreshes the
 * inner adapter. The adapter reads the shared taskList field directly rather than keeping its own
 * copy, so replacing the field and notifying is enough to show the new rows. Adding and editing
 * open UpdateAlarmV2Activity, and returning from it brings the reload. Sending hands the whole
 * list to SensorDataUtil on a background thread while a loading dialog is shown.
 */
package com.altenor.lamp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.SensorDataUtil;

import java.util.List;

public class SensorAlarmClockActivity extends AppCompatActivity implements View.OnClickListener{


    private ListView listView;
    private PendingWorkListAdapter adapterTL;
    private TextView add_tev;
    private TextView setting_tv;
    /**
     * Filled only in searchDB, so it stays null until the first onResume; both the adapter and the
     * send button read it.
     */
    public List<V2AlarmModel> taskList;
    private AtmOsApplication atmApp;
    private Resources resources;


    CacheTaskDb cacheDb;
    SensorDataUtil sensorDataUtil;
    QMUITipDialog tipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock_config);
        sensorDataUtil = new SensorDataUtil(this);
        resources = getResources();
        atmApp = (AtmOsApplication) getApplication();
        atmApp.addActivity(this);//加入管理集合
        initView();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    /**
     * 初始化组建
     */
    void initView() {
        // Built once here and reused by every send; it shows a spinner with the loading string.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();

        add_tev = findViewById(R.id.add_tev);
        setting_tv = findViewById(R.id.alarm_clock_config_setting_tv);
        listView = findViewById(R.id.new_pending_work_list_list_lvLines);
        add_tev.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
        cacheDb = new CacheTaskDb(this);
    }

    /**
     * data
     */
    private void initData() {
        searchDB();
        updateData();
    }

    /**
     * 查询所有
     */
    private void searchDB() {
        // Only rows for the address in AtmOsApplication.mac are read. The field is then replaced
        // by a new sorted list, which is why the adapter must read the field rather than hold a
        // reference to an older list.
        taskList = cacheDb.queryV2Alarms(AtmOsApplication.mac);
        // Sorted ascending by the natural order of each alarm's getTime value, and rows appear in
        // the ListView in that order.
        taskList = Stream.of(taskList)
                .sortBy(v2Alarm -> v2Alarm.getTime())
                .collect(Collectors.toList());
    }

    /**
     * 更新ListView适配器
     */
    private void updateData() {
        // The first call, from the first onResume, creates and attaches the adapter; every later
        // call just tells it that taskList has changed.
        if (adapterTL != null)
            adapterTL.notifyDataSetChanged();
        else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_tev:{
                Intent intent = new Intent();
                intent.setClass(SensorAlarmClockActivity.this, UpdateAlarmV2Activity.class);
                startActivity(intent);
                break;
            }
            case R.id.alarm_clock_config_setting_tv:{
                // An empty list shows a warning and sends nothing, and more than 12 alarms shows a
                // different warning, so only lists of 1 to 12 rows are sent.
                if (taskList.size() > 0){
                    if (taskList.size() > 12){
                        Toast.makeText(SensorAlarmClockActivity.this, resources.getString(R.string.nzzdfsset),Toast.LENGTH_SHORT).show();
                    }else{
                        tipDialog.show();
                        // The send runs off the main thread. Only its success toast is posted back
                        // through showMessage, and the dialog is dismissed whether or not the send
                        // succeeded.
                        new Thread(()->{
                            if (sensorDataUtil.sendEquNum43_02(taskList)){
                                showMessage(resources.getString(R.string.fsxxcg));//下发成功
                            }
                            tipDialog.dismiss();
                        }).start();
                    }
                }else{
                    Toast.makeText(SensorAlarmClockActivity.this, resources.getString(R.string.nzzsfsyt),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts the toast to the main thread so it can be called from the send thread.
     */
    void showMessage(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }



    /**
     * 每次回到前台时重新加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    /**
     * ListView适配器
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
            // Rows are recycled: a new row layout is inflated only when the list has none to
            // reuse, and every text and listener below is set again for the current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.alarm_clock_config_v2_line, null);
            }
            TextView timeTev = convertView.findViewById(R.id.alarm_clock_config_v2_line_time);
            TextView lightTev = convertView.findViewById(R.id.alarm_clock_config_v2_line_light);
            TextView dayTev = convertView.findViewById(R.id.alarm_clock_config_v2_line_day);
            TextView tempTev = convertView.findViewById(R.id.alarm_clock_config_v2_line_temp);
            Button deleteBtn = convertView.findViewById(R.id.delete_btn);
            Button settingBtn = convertView.findViewById(R.id.setting_btn);
            V2AlarmModel model = taskList.get(position);
            timeTev.setText(model.getTime());
            lightTev.setText(model.getLight() + "");
            // getDay is read as seven flag characters, one for each label z1 to z7, so it must
            // hold at least seven characters. For "1100000" the text is the z1 label then the z2
            // label, each followed by a space.
            String dayStr = "";
            if (model.getDay().substring(0,1).equals("1")){
                dayStr += resources.getString(R.string.z1) + " ";
            }
            if (model.getDay().substring(1,2).equals("1")){
                dayStr += resources.getString(R.string.z2) + " ";
            }
            if (model.getDay().substring(2,3).equals("1")){
                dayStr += resources.getString(R.string.z3) + " ";
            }
            if (model.getDay().substring(3,4).equals("1")){
                dayStr += resources.getString(R.string.z4) + " ";
            }
            if (model.getDay().substring(4,5).equals("1")){
                dayStr += resources.getString(R.string.z5) + " ";
            }
            if (model.getDay().substring(5,6).equals("1")){
                dayStr += resources.getString(R.string.z6) + " ";
            }
            if (model.getDay().substring(6,7).equals("1")){
                dayStr += resources.getString(R.string.z7) + " ";
            }
            dayTev.setText(dayStr);
            tempTev.setText(model.getTemperature()+"");
            // Passes the row's stored values to UpdateAlarmV2Activity as extras, including its id
            // and the raw seven-character day string.
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SensorAlarmClockActivity.this, UpdateAlarmV2Activity.class);
                    intent.putExtra("time", model.getTime());
                    intent.putExtra("id", model.getId());
                    intent.putExtra("dayStr", model.getDay());
                    intent.putExtra("light", model.getLight());
                    intent.putExtra("temp", model.getTemperature());
                    startActivity(intent);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the row is removed from the in-memory list by the position this
                    // view was bound with, and the list is refreshed without querying the database
                    // again. On failure the list is left unchanged.
                    if (cacheDb.deleteV2AlarmById(model.getId())){
                        Toast.makeText(SensorAlarmClockActivity.this, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show();
                        taskList.remove(position);
                        updateData();
                    }else{
                        Toast.makeText(SensorAlarmClockActivity.this, resources.getString(R.string.scsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }
}
