/*
 * Lists scene templates stored in CacheTaskDb and lets the user delete one or open a dialog of
 * light and temperature fields. Each time the activity resumes, searchDB reloads both the template
 * list and the scene settings, and updateData either attaches a new ListAdapter or tells the
 * existing one to redraw. The adapter reads the static taskList that searchDB fills, and a row's
 * delete button removes the template from both the database and that list. initViews must run in
 * onCreate before onResume because the list view, the database helper and the dialog are all
 * created there.
 */
package com.altenor.lamp.activity;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.altenor.lamp.R;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.model.SceneTemplateModel;

import java.util.List;

public class SceneTemplateActivity extends AppCompatActivity implements View.OnClickListener {
    private Resources resources;
    private Button add_tev;
    private ListView listView;
    private ListAdapter listAdapter;
    CacheTaskDb cacheDb;
    AlertDialog inputDialog;
    EditText etLight, etTemp;
    /**
     * Together with lastGroup this is the key initDataET matches against: with these defaults it
     * picks the first setting whose getGroupId is 7 and getNumid is 0. Nothing in this class
     * assigns either field after creation.
     */
    int lastIndex = 7;
    int lastGroup = 0;
    Button btLine1;
    Button btLine2;
    Button btLine3;
    Button btLine4;
    Button btLine5;
    Button btLine6;
    Button btLine7;
    Button btLine8;
    Button btLine9;
    Button btLineAll;
    Button btSetting;
    Button btOk;
    Button btNo;

    List<SceneSettingModel> sceneList;
    /**
     * Replaced with a fresh query result on every resume; the adapter reads it directly for both
     * its count and its rows.
     */
    public static List<SceneTemplateModel> taskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_model);
        resources = getResources();
        initViews();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initViews() {
        add_tev = findViewById(R.id.add_tev);
        listView = findViewById(R.id.list_lv);
        add_tev.setOnClickListener(this);
        cacheDb = new CacheTaskDb(this);

        // Inflated once with no parent, so the same dialog view and its button references are
        // reused for every time the dialog is shown.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_scene_setting_v2_line, null);
        btLine1 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_1_bt);
        btLine2 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_2_bt);
        btLine3 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_3_bt);
        btLine4 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_4_bt);
        btLine5 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_5_bt);
        btLine6 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_6_bt);
        btLine7 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_7_bt);
        btLine8 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_8_bt);
        btLine9 = dialogView.findViewById(R.id.activity_scene_setting_v2_line_9_bt);
        btLineAll = dialogView.findViewById(R.id.activity_scene_setting_v2_line_all_bt);
        btSetting = dialogView.findViewById(R.id.activity_scene_setting_v2_line_setting_bt);
        btOk = dialogView.findViewById(R.id.activity_scene_setting_v2_line_ok_bt);
        btNo = dialogView.findViewById(R.id.activity_scene_setting_v2_line_no_bt);
        etLight = dialogView.findViewById(R.id.activity_scene_setting_v2_line_light_et);
        etTemp = dialogView.findViewById(R.id.activity_scene_setting_v2_line_temp_et);
        inputDialog = new AlertDialog.Builder(this, R.style.mdialog).setView(dialogView).create();
        // With cancel turned off, neither the back key nor a touch outside the dialog closes it.
        inputDialog.setCancelable(false);

        btLine1.setOnClickListener(this);
        btLine2.setOnClickListener(this);
        btLine3.setOnClickListener(this);
        btLine4.setOnClickListener(this);
        btLine5.setOnClickListener(this);
        btLine6.setOnClickListener(this);
        btLine7.setOnClickListener(this);
        btLine8.setOnClickListener(this);
        btLine9.setOnClickListener(this);
        btLineAll.setOnClickListener(this);
        btSetting.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btNo.setOnClickListener(this);
    }

    /**
     * Runs from onResume, so the list is rebuilt from the database whenever the activity comes
     * back to the foreground.
     */
    private void initData() {
        searchDB();
        updateData();
    }

    private void searchDB() {
        taskList = cacheDb.queryAllSceneTemplate();
        sceneList = cacheDb.queryAllSceneSetting();
    }
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Safe to call only after searchDB has assigned taskList, which holds because the
            // adapter is first created in updateData after that query.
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
            // A recycled row keeps its old views, so the listeners below are set again on every
            // call to bind them to the current position and template.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_scene_template_line, null);
            }
            TextView textView = convertView.findViewById(R.id.alarm_clock_config_line_day);
            Button delete = convertView.findViewById(R.id.delete_btn);
            Button setting = convertView.findViewById(R.id.setting_btn);

            SceneTemplateModel template = taskList.get(position);
            textView.setText(template.getName());
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the fields before showing so the dialog never shows values left over
                    // from an earlier showing.
                    initDataET();
                    inputDialog.show();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-memory list is changed only when the database delete reports success.
                    // For example, a success on row 2 removes item 2 from taskList and redraws the
                    // list, while a failure shows a toast and leaves both the list and the
                    // database as they were.
                    if (cacheDb.deleteSceneTemplateById(template.getId())) {
                        Toast.makeText(SceneTemplateActivity.this, resources.getString(R.string.sccg), Toast.LENGTH_SHORT).show();
                        taskList.remove(position);
                        updateData();
                    } else {
                        Toast.makeText(SceneTemplateActivity.this, resources.getString(R.string.scsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * The first call creates the adapter and attaches it; later calls only notify it, so the list
     * view keeps a single adapter for its lifetime.
     */
    private void updateData() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter = new ListAdapter();
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onClick(View v) {

    }

    void initDataET() {
        // Takes the first matching setting only, so if duplicates share the same key, the later
        // entries are ignored.
        Optional<SceneSettingModel> model = Stream.of(sceneList)
                .filter(data -> data.getGroupId() == lastIndex && data.getNumid() == lastGroup)
                .findFirst();

        if (model.isPresent()) {
            etLight.setText(model.get().getLight());
            etTemp.setText(model.get().getTemperature());
        } else {
            // With no match, both fields are cleared rather than left holding earlier text.
            etLight.setText("");
            etTemp.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
