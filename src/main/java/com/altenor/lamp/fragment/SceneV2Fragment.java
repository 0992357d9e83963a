/*
 * Lists the scene schedules saved for the current device and lets the user add, edit, delete and
 * send them. Each onResume reads the rows for AtmOsApplication.mac from CacheTaskDb, sorts them by
 * getTime into taskList, and then refreshes one adapter that is created once and reused. The add
 * and edit buttons open UpdateSceneV2Activity, and the next onResume reloads the list afterwards.
 * The send button sends the whole list to the device through SendEquDataV2Util on a background
 * thread. While it runs, a loading dialog is shown.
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
import com.altenor.lamp.activity.UpdateSceneV2Activity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.util.SendEquDataV2Util;

import java.util.List;

/**
 * 场景
 */
@SuppressLint("ValidFragment")
public class SceneV2Fragment extends Fragment implements ToFragmentListener, View.OnClickListener {
    private LayoutInflater inflater;
    private Resources resources;
    private View rootView;

    private Button setting_tv, add_tev;
    private ListView listView;
    private Context ctx;
    CacheTaskDb cacheDb;

    private PendingWorkListAdapter adapterTL;
    /**
     * Holds the rows the adapter shows. Each onResume replaces it, and a successful delete removes
     * one entry from it in place.
     */
    public List<SceneSqlModel> taskList;
    QMUITipDialog tipDialog;
    private SendEquDataV2Util sendEquDataV2Util;

    /**
     * ctx must be an Activity, because showMessage casts it to one.
     */
    public SceneV2Fragment(Context ctx) {
        this.ctx = ctx;
        sendEquDataV2Util = new SendEquDataV2Util(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SceneV2Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is null only when the no-argument constructor was used, so the send helper is built
        // here from the host instead.
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV2Util = new SendEquDataV2Util(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The layout is inflated with no parent, so the root takes no layout params from
        // container.
        rootView = inflater.inflate(R.layout.fragment_scene_v2, null);
        // resources comes from ctx here and is used by every later string lookup, including in the
        // adapter and click handlers.
        resources = ctx.getResources();
        initViews();
        return rootView;
    }

    private void initViews() {
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        add_tev = rootView.findViewById(R.id.add_tev);
        setting_tv = rootView.findViewById(R.id.alarm_clock_config_setting_tv);
        listView = rootView.findViewById(R.id.new_pending_work_list_list_lvLines);
        // A view made again (the tab shown again) takes the adapter built before; null at first.
        listView.setAdapter(adapterTL);
        add_tev.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
        // cacheDb is set here in onCreateView, and onResume runs after that, so searchDB always
        // finds it ready.
        cacheDb = new CacheTaskDb(ctx);
    }

    private void initData() {
        searchDB();
        updateData();
    }

    /**
     * Reloads every scene for the current device and orders it by getTime; the list's earlier
     * contents are dropped.
     */
    private void searchDB() {
        taskList = cacheDb.queryV2Scene(AtmOsApplication.mac);
        taskList = Stream.of(taskList).sortBy(scene->scene.getTime()).collect(Collectors.toList());
    }

    private void updateData() {
        // The adapter is created once (initViews attaches it to a view made again) and later only
        // notified. getCount and getView always read the current taskList.
        if (adapterTL != null) {
            adapterTL.notifyDataSetChanged();
        } else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so one handler serves both buttons.
        switch (v.getId()) {
            case R.id.add_tev:
                Intent intent = new Intent();
                intent.setClass(ctx, UpdateSceneV2Activity.class);
                startActivity(intent);
                break;
            case R.id.alarm_clock_config_setting_tv:
                // Only a list larger than AtmOsApplication.v2SceneNum is refused. With a limit of
                // 8, a list of 9 scenes shows the limit toast, while a list of exactly 8 is sent.
                if (taskList.size() > AtmOsApplication.v2SceneNum){
                    Toast.makeText(ctx, resources.getString(R.string.ldnzzdsz) + AtmOsApplication.v2SceneNum + resources.getString(R.string.t), Toast.LENGTH_SHORT).show();
                    return;
                }
                tipDialog.show();
                // The send runs off the main thread. showMessage posts its toast back to the UI
                // thread, and the dialog is dismissed whether or not the send succeeded.
                new Thread(()->{
                    if (sendEquDataV2Util.writeLuxValueV2_Num14(taskList)) {
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                    tipDialog.dismiss();
                }).start();
                break;
        }
    }

    /**
     * The listener callbacks are implemented with no action.
     */
    @Override
    public void transportByte(byte[] bytes, int num) {

    }

    /**
     * The shared TextView and Button fields are reassigned on every getView call. They only point
     * at the row currently being bound.
     */
    class PendingWorkListAdapter extends BaseAdapter {
        TextView day, time, scene;
        Button deleteBtn, settingBtn;

        @Override
        public int getCount() {
            return taskList.size();
        }

        /**
         * getItem and getItemId return fixed values, and rows read taskList directly by position.
         */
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
            // A recycled row is reused as is, and all its views and listeners are reset below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.fragment_sence_v2_line, null);
            }
            time = convertView
                    .findViewById(R.id.fragment_sence_v2_line_time);
            scene = convertView
                    .findViewById(R.id.fragment_sence_v2_line_sence);
            day = convertView.findViewById(R.id.fragment_sence_v2_line_day);
            deleteBtn = convertView.findViewById(R.id.delete_btn);
            settingBtn = convertView.findViewById(R.id.setting_btn);

            // model is final so the two click listeners below capture this row's scene.
            final SceneSqlModel model = taskList.get(position);
            time.setText(model.getTime());
            // The scene number becomes a letter by adding 65: scene 0 shows "A" and scene 2 shows
            // "C".
            scene.setText(String.valueOf((char)(model.getScene()+65)));
            // getDay needs at least seven characters, one per weekday. Each "1" appends that day's
            // label, so "1010000" shows the z1 and z3 labels.
            String sTxT = "";
            if (model.getDay().substring(0, 1).equals("1")) {
                sTxT += resources.getString(R.string.z1) + " ";
            }
            if (model.getDay().substring(1, 2).equals("1")) {
                sTxT += resources.getString(R.string.z2) + " ";
            }
            if (model.getDay().substring(2, 3).equals("1")) {
                sTxT += resources.getString(R.string.z3) + " ";
            }
            if (model.getDay().substring(3, 4).equals("1")) {
                sTxT += resources.getString(R.string.z4) + " ";
            }
            if (model.getDay().substring(4, 5).equals("1")) {
                sTxT += resources.getString(R.string.z5) + " ";
            }
            if (model.getDay().substring(5, 6).equals("1")) {
                sTxT += resources.getString(R.string.z6) + " ";
            }
            if (model.getDay().substring(6, 7).equals("1")) {
                sTxT += resources.getString(R.string.z7) + " ";
            }

            day.setText(sTxT);
            // Edit passes the row's id, time, day string and scene number so UpdateSceneV2Activity
            // can prefill them.
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(ctx, UpdateSceneV2Activity.class);
                    intent.putExtra("id", model.getId());
                    intent.putExtra("time", model.getTime());
                    intent.putExtra("dayStr", model.getDay());
                    intent.putExtra("scene", model.getScene());
                    startActivity(intent);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The row is removed from the list and the view refreshed only after the
                    // database delete reports success. A failed delete leaves both unchanged and
                    // shows a failure toast.
                    if (cacheDb.deleteV2SceneById(model.getId())) {
                        Toast.makeText(ctx, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show();
                        taskList.remove(position);
                        updateData();
                    } else {
                        Toast.makeText(ctx, resources.getString(R.string.scsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        // Reloading here also picks up scenes added or edited in UpdateSceneV2Activity once the
        // user returns.
        super.onResume();
        initData();
    }

    /**
     * Posts to the UI thread, so it can be called from the send thread; ctx must be an Activity.
     */
    void showMessage(String msg) {
        ((Activity) ctx).runOnUiThread(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onTypeClick(String value,int position) {

    }
}
