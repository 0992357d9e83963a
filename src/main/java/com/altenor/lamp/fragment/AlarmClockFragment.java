/*
 * Lists the alarms stored for the current device, sorted by time, and lets the user add, edit,
 * delete or send them. On every resume, searchDB loads the rows for AtmOsApplication.mac from
 * CacheTaskDb into the static taskList. updateData then builds or refreshes the adapter, which
 * reads that field on each call. The add button opens UpdateAlarmActivity with no extras, and a
 * row's setting button opens it with that row's fields. Deleting a row changes the database first
 * and taskList second. The send button checks the list size against AtmOsApplication.v1AlarmNum
 * and, if it fits, hands off to WriteLuxValueUtil.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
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
import com.altenor.lamp.R;
import com.altenor.lamp.activity.UpdateAlarmActivity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.V1AlarmModel;
import com.altenor.lamp.util.WriteLuxValueUtil;

import java.util.List;

@SuppressLint("ValidFragment")
/**
 *
 * 闹钟配置
 *
 */
public class AlarmClockFragment extends Fragment implements ToFragmentListener, View.OnClickListener {
    private LayoutInflater inflater;
    private View v;
    private Context ctx;
    private Button add_tev;
    private Button setting_tv;
    private ListView listView;
    private PendingWorkListAdapter adapterTL;
    CacheTaskDb cacheDb;
    /**
     * Static, so every instance of this class shares this list and it outlives the fragment. It is
     * null until the first onResume. searchDB replaces it on each resume, and getCount, getView,
     * the delete handler and onClick all read it.
     */
    public static List<V1AlarmModel> taskList;
    private Resources resources;
    WriteLuxValueUtil writeLuxValueUtil;

    /**
     * Sets ctx and writeLuxValueUtil directly, so onCreate leaves them alone for a fragment built
     * this way.
     */
    public AlarmClockFragment(Context context) {
        this.ctx = context;
        writeLuxValueUtil = new WriteLuxValueUtil(context);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public AlarmClockFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null root, so it is not attached here. The fragment manager adds the
        // returned view to container.
        v = inflater.inflate(R.layout.alarm_clock_config, null);
        resources = ctx.getResources();
        initViews();
        return v;
    }

    private void initViews() {
        add_tev = v.findViewById(R.id.add_tev);
        setting_tv = v.findViewById(R.id.alarm_clock_config_setting_tv);
        listView = v.findViewById(R.id.new_pending_work_list_list_lvLines);
        // A view made again (the tab shown again) takes the adapter built before; null at first.
        listView.setAdapter(adapterTL);
        add_tev.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
        // cacheDb must exist before searchDB runs. onResume always follows onCreateView, so the
        // first query finds it set.
        cacheDb = new CacheTaskDb(ctx);
    }

    private void initData() {
        searchDB();
        updateData();
    }

    private void searchDB() {
        taskList = cacheDb.queryV1Alarms(AtmOsApplication.mac);
        // The result is sorted ascending by the value of getTime, so rows appear in time order
        // rather than in the order the query returned them.
        taskList = Stream.of(taskList).sortBy(x -> x.getTime()).collect(Collectors.toList());
    }

    /**
     * The adapter is created once (initViews attaches it to a view made again). Later calls only
     * notify it, and because it reads the taskList field on every call it sees a replaced list too.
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

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tev:
                Intent intent = new Intent();
                intent.setClass(ctx, UpdateAlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.alarm_clock_config_setting_tv:
                // An empty list shows the nzzsfsyt string and sends nothing. With v1AlarmNum = 4,
                // a list of 5 shows ldnzzdsz + "4" + t. A list of 1 to 4 calls writeLuxValue(0, 3)
                // right here on the click thread.
                if(taskList.size() <= 0){
                    Toast.makeText(ctx, resources.getString(R.string.nzzsfsyt), Toast.LENGTH_SHORT).show();
                }else{
                    if (taskList.size() > AtmOsApplication.v1AlarmNum) {
                        Toast.makeText(ctx, resources.getString(R.string.ldnzzdsz)
                                + AtmOsApplication.v1AlarmNum + resources.getString(R.string.t), Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送数据
                        writeLuxValueUtil.writeLuxValue(0, 3);
                    }
                }

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up any change made to the database while another screen
        // was in front, including one made in UpdateAlarmActivity.
        initData();
    }

    /**
     * Rows are read straight from taskList by position in getView. getItem returns null and
     * getItemId returns 0, and neither is used by the code here.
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
                // A recycled row skips inflation. Every text and both listeners below are set
                // again, so nothing from the row's previous position survives.
                view = getLayoutInflater().inflate(R.layout.alarm_clock_config_line, null);
            }
            final TextView alarm_clock_config_line_time = view.findViewById(R.id.alarm_clock_config_line_time);
            final TextView alarm_clock_config_line_light = view.findViewById(R.id.alarm_clock_config_line_light);
            final TextView alarm_clock_config_line_day = view.findViewById(R.id.alarm_clock_config_line_day);
            final Button delete_btn = view.findViewById(R.id.delete_btn);
            final Button setting_btn = view.findViewById(R.id.setting_btn);

            final V1AlarmModel alarm = taskList.get(position);

            alarm_clock_config_line_time.setText(alarm.getTime());
            alarm_clock_config_line_light.setText("" + alarm.getLight());

            // Each of the first seven characters of getDay maps in order to z1 through z7, and a
            // '1' appends that string plus a space. For "1010100" the text is z1, z3 and z5, each
            // followed by a space. A day string shorter than seven characters makes substring
            // throw StringIndexOutOfBoundsException.
            StringBuffer buffer = new StringBuffer("");
            if (alarm.getDay().substring(0, 1).equals("1")) {
                buffer.append(resources.getString(R.string.z1) + " ");
            }
            if (alarm.getDay().substring(1, 2).equals("1")) {
                buffer.append(resources.getString(R.string.z2) + " ");
            }
            if (alarm.getDay().substring(2, 3).equals("1")) {
                buffer.append(resources.getString(R.string.z3) + " ");
            }
            if (alarm.getDay().substring(3, 4).equals("1")) {
                buffer.append(resources.getString(R.string.z4) + " ");
            }
            if (alarm.getDay().substring(4, 5).equals("1")) {
                buffer.append(resources.getString(R.string.z5) + " ");
            }
            if (alarm.getDay().substring(5, 6).equals("1")) {
                buffer.append(resources.getString(R.string.z6) + " ");
            }
            if (alarm.getDay().substring(6, 7).equals("1")) {
                buffer.append(resources.getString(R.string.z7) + " ");
            }
            alarm_clock_config_line_day.setText(buffer);

            // The editor gets this row's id, time, day string and light. Light is turned into a
            // String by concatenation, so it arrives as a String extra.
            setting_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx, UpdateAlarmActivity.class);
                    intent.putExtra("time", alarm.getTime());
                    intent.putExtra("id", alarm.getId());
                    intent.putExtra("dayStr", alarm.getDay());
                    intent.putExtra("light", alarm.getLight()+"");
                    startActivity(intent);
                }
            });

            // position and alarm are fixed when the row is bound. The alarm leaves the list only
            // after the database delete reports success. On failure the list stays unchanged.
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cacheDb.deleteV1AlarmById(alarm.getId())) {
                        Toast.makeText(ctx, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show();
                        // position is an int, so this removes by index. updateData then only
                        // notifies the existing adapter, which redraws from the shortened list.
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
