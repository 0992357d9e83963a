/*
 * Lists the V2 alarms stored for the current device, sorted by time, and lets the user add, edit,
 * delete them or send them all to the device. Each resume loads the rows for AtmOsApplication.mac
 * from CacheTaskDb into the instance field taskList, and updateData creates or refreshes the
 * adapter that reads it. The add button and each row's setting button open UpdateAlarmV2Activity,
 * the second with that row's fields as extras. Sending shows a loading dialog and runs
 * SendEquDataV2Util.sendEquNum43_02 on a new thread. A success message goes back to the UI thread
 * through showMessage.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.UpdateAlarmV2Activity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.SendEquDataV2Util;

import java.util.List;

@SuppressLint("ValidFragment")

/**
 *
 * 闹钟配置
 *
 */
public class AlarmClockV2Fragment extends Fragment implements ToFragmentListener, View.OnClickListener {
    private LayoutInflater inflater;
    private View v;
    private Context ctx;
    private Button add_tev;
    private Button setting_tv;
    private ListView listView;
    private PendingWorkListAdapter adapterTL;
    CacheTaskDb cacheDb;
    SendEquDataV2Util sendEquDataV2Util;
    /**
     * Null until the first onResume. searchDB replaces it with a new sorted list. The adapter, the
     * delete handler and the send thread all read the same object.
     */
    public List<V2AlarmModel> taskList;
    private Resources resources;
    QMUITipDialog tipDialog;

    public AlarmClockV2Fragment(Context context) {
        this.ctx = context;
        // ctx and sendEquDataV2Util are set here, so onCreate skips its fallback for a fragment
        // built this way.
        sendEquDataV2Util = new SendEquDataV2Util(context);

    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public AlarmClockV2Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV2Util = new SendEquDataV2Util(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // A null root leaves the view detached. The fragment manager attaches the returned view to
        // container.
        v = inflater.inflate(R.layout.alarm_clock_config, null);
        // resources must be set before initViews, because the tip dialog's text comes from it.
        resources = ctx.getResources();
        initViews();
        return v;
    }

    private void initViews() {
        // Built once per created view and shown only while the send thread runs.
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();

        add_tev = v.findViewById(R.id.add_tev);
        setting_tv = v.findViewById(R.id.alarm_clock_config_setting_tv);
        listView = v.findViewById(R.id.new_pending_work_list_list_lvLines);
        // A view made again (the tab shown again) takes the adapter built before; null at first.
        listView.setAdapter(adapterTL);
        add_tev.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
        // Made here, before onResume calls searchDB, which queries it.
        cacheDb = new CacheTaskDb(ctx);
    }

    private void initData() {
        searchDB();
        updateData();
    }

    private void searchDB() {
        taskList = cacheDb.queryV2Alarms(AtmOsApplication.mac);
        // Sorting by the value of getTime puts rows in time order, independent of the order the
        // query returned.
        taskList = Stream.of(taskList).sortBy(x -> x.getTime()).collect(Collectors.toList());
    }

    /**
     * The adapter is created once (initViews attaches it to a view made again). Later calls only
     * notify it, since it reads the taskList field directly.
     */
    private void updateData() {
        if (adapterTL != null) {
            adapterTL.notifyDataSetChanged();
        } else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }

    @Override
    public void transportByte(byte[] bt, int length) {

    }

    @Override
    public void onTypeClick(String serviceUuid, int length) {
        // Only prints a fixed line to standard output. It changes no state here.
        System.out.println("alarm-callbock");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tev:
                Intent intent = new Intent();
                intent.setClass(ctx, UpdateAlarmV2Activity.class);
                startActivity(intent);
                break;
            case R.id.alarm_clock_config_setting_tv:
                // With v2AlarmNum = 8, nine alarms show ldnzzdsz + "8" + t and nothing is sent.
                // Any size from zero to eight takes the send branch.
                if(taskList.size() > AtmOsApplication.v2AlarmNum){
                    Toast.makeText(ctx, resources.getString(R.string.ldnzzdsz) +
                            AtmOsApplication.v2AlarmNum + resources.getString(R.string.t)
                            , Toast.LENGTH_SHORT).show();
                }else{
                    tipDialog.show();
                    // The send runs off the UI thread, using the same taskList the screen shows. A
                    // true result toasts fsxxcg through showMessage. dismiss is reached whether
                    // the call returned true or false.
                    new Thread(() -> {
                        if(sendEquDataV2Util.sendEquNum43_02(taskList)){
                            showMessage(resources.getString(R.string.fsxxcg));
                        }
                        tipDialog.dismiss();
                    }).start();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows changes made to the database while another screen, such as the
        // editor, was in front.
        initData();
    }
    /**
     * Called from the send thread, so the toast is posted to the UI thread. ctx must be an
     * Activity, or the cast throws ClassCastException.
     */
    void showMessage(String message){
        ((Activity) ctx).runOnUiThread(()->{
            Toast.makeText(ctx,message,Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * getView reads rows from taskList by position. getItem returns null and getItemId returns 0,
     * and neither is used here.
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row skips inflation. All four texts and both listeners are set again,
                // so no value from its earlier position remains.
                view = getLayoutInflater().inflate(R.layout.alarm_clock_config_v2_line, null);
            }
            final TextView alarm_clock_config_v2_line_time = view.findViewById(R.id.alarm_clock_config_v2_line_time);
            final TextView alarm_clock_config_v2_line_light = view.findViewById(R.id.alarm_clock_config_v2_line_light);
            final TextView alarm_clock_config_v2_line_day = view.findViewById(R.id.alarm_clock_config_v2_line_day);
            final TextView alarm_clock_config_v2_line_temp = view.findViewById(R.id.alarm_clock_config_v2_line_temp);
            final Button delete_btn = view.findViewById(R.id.delete_btn);
            final Button setting_btn = view.findViewById(R.id.setting_btn);

            final V2AlarmModel alarm = taskList.get(position);

            alarm_clock_config_v2_line_time.setText(alarm.getTime());
            alarm_clock_config_v2_line_light.setText("" + alarm.getLight());

            // Characters 0 to 6 of getDay map to z1 through z7, and each '1' appends that string
            // and a space. "0000011" gives z6 and z7, each with a trailing space. Fewer than seven
            // characters make substring throw StringIndexOutOfBoundsException.
            String buffer = "";
            if (alarm.getDay().substring(0, 1).equals("1")) {
                buffer += (resources.getString(R.string.z1) + " ");
            }
            if (alarm.getDay().substring(1, 2).equals("1")) {
                buffer += (resources.getString(R.string.z2) + " ");
            }
            if (alarm.getDay().substring(2, 3).equals("1")) {
                buffer += (resources.getString(R.string.z3) + " ");
            }
            if (alarm.getDay().substring(3, 4).equals("1")) {
                buffer += (resources.getString(R.string.z4) + " ");
            }
            if (alarm.getDay().substring(4, 5).equals("1")) {
                buffer += (resources.getString(R.string.z5) + " ");
            }
            if (alarm.getDay().substring(5, 6).equals("1")) {
                buffer += (resources.getString(R.string.z6) + " ");
            }
            if (alarm.getDay().substring(6, 7).equals("1")) {
                buffer += (resources.getString(R.string.z7) + " ");
            }
            alarm_clock_config_v2_line_day.setText(buffer);

            // Concatenation with "" turns the temperature into text, so setText receives a String.
            alarm_clock_config_v2_line_temp.setText(alarm.getTemperature()+"");

            // Passes id, time, day string, light and temp. light and temp keep the types their
            // getters return.
            setting_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx, UpdateAlarmV2Activity.class);
                    intent.putExtra("time", alarm.getTime());
                    intent.putExtra("id", alarm.getId());
                    intent.putExtra("dayStr", alarm.getDay());
                    intent.putExtra("light", alarm.getLight());
                    intent.putExtra("temp", alarm.getTemperature());
                    startActivity(intent);
                }
            });

            // position and alarm are fixed when the row is bound. The alarm is removed from the list
            // only after the database delete succeeds.
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cacheDb.deleteV2AlarmById(alarm.getId())) {
                        Toast.makeText(ctx, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show();
                        // Removes by index, since position is an int. updateData only notifies the
                        // existing adapter, which then redraws from the shorter list.
                        taskList.remove(position);
                        updateData();
                    } else {
                        Toast.makeText(ctx, resources.getString(R.string.scsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }
    }


}
