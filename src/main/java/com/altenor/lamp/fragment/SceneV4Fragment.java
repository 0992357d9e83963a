/*
 * Lists the scenes stored in the local cache database for the current device
 * (AtmOsApplication.mac), sorted by getTime, and lets the user add, edit or delete one, or send
 * the whole list to the device. Every onResume runs searchDB and then updateData, so returning
 * from UpdateSceneV2Activity shows the saved changes. The list adapter reads the taskList field
 * directly, so replacing or shrinking that list changes what the next refresh draws. Sending runs
 * on a worker thread behind a loading dialog, and the success toast goes back to the UI thread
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
import com.altenor.lamp.activity.UpdateSceneV2Activity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.util.SendEquDataV4Util;

import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because the Context arrives through the constructor
 * (the empty one, for the fragment manager, takes it in onCreate).
 */
@SuppressLint("ValidFragment")
public class SceneV4Fragment extends Fragment implements ToFragmentListener, View.OnClickListener {
    /**
     * add_tev opens the scene editor; setting_tv sends every listed scene to the device.
     */
    private Button add_tev, setting_tv;
    private LayoutInflater inflater;
    private Context ctx;
    private Resources resources;
    /**
     * Replaced on every resume by searchDB, and shrunk in place by the row delete buttons.
     */
    public List<SceneSqlModel> taskList;
    private ListView listView;
    private View v;
    private PendingWorkListAdapter adapterTL;
    CacheTaskDb cacheDb;
    SendEquDataV4Util sendEquDataV4Util;

    QMUITipDialog tipDialog;

    /**
     * The send helper is built with the same Context, so both constructors end with ctx and
     * sendEquDataV4Util set.
     */
    public SceneV4Fragment(Context ctx) {
        this.ctx = ctx;
        sendEquDataV4Util = new SendEquDataV4Util(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SceneV4Fragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV4Util = new SendEquDataV4Util(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        v = inflater.inflate(R.layout.fragment_scene_v2, null);
        resources = ctx.getResources();
        initViews();
        return v;
    }

    /**
     * Builds the loading dialog, binds the views and opens the cache database; cacheDb must exist
     * before onResume calls searchDB.
     */
    private void initViews() {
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
        cacheDb = new CacheTaskDb(ctx);
    }

    /**
     * Querying must come first so the adapter counts the fresh list when it is created or
     * notified.
     */
    private void initData() {
        searchDB();
        updateData();
    }

    /**
     * 查询数据库中的情景
     */
    private void searchDB() {
        taskList = cacheDb.queryV2Scene(AtmOsApplication.mac);
        // Sorts ascending by getTime and assigns a new list to the field; the adapter reads the
        // field, so it sees the new list on its next pass.
        taskList = Stream.of(taskList).sortBy(item -> item.getTime()).collect(Collectors.toList());
    }

    /**
     * 更新数据
     */
    private void updateData() {
        // The first call after the view exists creates the adapter; later calls only tell it to
        // redraw from taskList.
        if (adapterTL != null) {
            adapterTL.notifyDataSetChanged();
        } else {
            adapterTL = new PendingWorkListAdapter();
            listView.setAdapter(adapterTL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_tev:
                Intent intent = new Intent();
                intent.setClass(ctx, UpdateSceneV2Activity.class);
                startActivity(intent);
                break;
            case R.id.alarm_clock_config_setting_tv:
                // Sending an empty list is refused with a toast.
                if (taskList.size() <= 0) {
                    Toast.makeText(ctx, resources.getString(R.string.nzzsfsyt), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The device holds at most v2SceneNum scenes. For example, with a limit of 8, a
                // list of 9 is refused and the toast shows the limit 8.
                if (taskList.size() > AtmOsApplication.v2SceneNum) {
                    Toast.makeText(ctx, resources.getString(R.string.ldnzzdsz) + AtmOsApplication.v2SceneNum+resources.getString(R.string.t), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog opens on the UI thread before the blocking write starts.
                tipDialog.show();
                new Thread(() -> {
                    // The success message appears only when the write returns true; on false, only
                    // the dialog closes.
                    if (sendEquDataV4Util.writeLuxValueV2_Num14(taskList)) {
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                    tipDialog.dismiss();
                }).start();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    /**
     * Called from the worker thread, so the toast is posted to the UI thread; ctx must be an
     * Activity for the cast.
     */
    void showMessage(String str) {
        ((Activity) ctx).runOnUiThread(() -> {
            Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void transportByte(byte[] bytes, int key) {

    }

    @Override
    public void onTypeClick(String value, int type) {
    }

    /**
     * 情景列表适配器
     */
    class PendingWorkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always equals the current taskList size; the adapter is created only after searchDB
            // has filled the list.
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from taskList by position, so the item and id here are not
            // used by this code.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and all its fields and listeners are set again below.
                convertView = getLayoutInflater().inflate(R.layout.fragment_sence_v2_line, null);
            }
            TextView timeV = convertView.findViewById(R.id.fragment_sence_v2_line_time);
            TextView sceneV = convertView.findViewById(R.id.fragment_sence_v2_line_sence);
            TextView dayV = convertView.findViewById(R.id.fragment_sence_v2_line_day);
            Button deleteBtn = convertView.findViewById(R.id.delete_btn);
            Button settingBtn = convertView.findViewById(R.id.setting_btn);

            SceneSqlModel scene = taskList.get(position);
            timeV.setText(scene.getTime());
            final char base = 'A';
            // Maps the scene index to a letter: 0 gives "A", 2 gives "C".
            sceneV.setText((char) (base + scene.getScene()) + "");
            String s = "";
            // The day string is read as seven flags, one per character, so it needs at least seven
            // characters. For example, "1010000" shows the z1 and z3 labels, each followed by a
            // space.
            if (scene.getDay().substring(0, 1).equals("1")) {
                s = s + resources.getString(R.string.z1) + " ";
            }
            if (scene.getDay().substring(1, 2).equals("1")) {
                s = s + resources.getString(R.string.z2) + " ";
            }
            if (scene.getDay().substring(2, 3).equals("1")) {
                s = s + resources.getString(R.string.z3) + " ";
            }
            if (scene.getDay().substring(3, 4).equals("1")) {
                s = s + resources.getString(R.string.z4) + " ";
            }
            if (scene.getDay().substring(4, 5).equals("1")) {
                s = s + resources.getString(R.string.z5) + " ";
            }
            if (scene.getDay().substring(5, 6).equals("1")) {
                s = s + resources.getString(R.string.z6) + " ";
            }
            if (scene.getDay().substring(6, 7).equals("1")) {
                s = s + resources.getString(R.string.z7) + " ";
            }

            dayV.setText(s);

            // Opens the editor with this scene's id, time, day flags and scene index as extras.
            settingBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, UpdateSceneV2Activity.class);
                    intent.putExtra("id", scene.getId());
                    intent.putExtra("time", scene.getTime());
                    intent.putExtra("dayStr", scene.getDay());
                    intent.putExtra("scene", scene.getScene());
                    startActivity(intent);
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On a successful delete, the row is removed from the in-memory list and the
                    // view is refreshed without querying the database again.
                    if (cacheDb.deleteV2SceneById(scene.getId())) {
                        Toast.makeText(ctx, resources.getString(R.string.sccg),
                                Toast.LENGTH_SHORT).show();

                        taskList.remove(position);
                        updateData();
                    } else {
                        Toast.makeText(ctx, resources.getString(R.string.scsb),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }
    }


}
