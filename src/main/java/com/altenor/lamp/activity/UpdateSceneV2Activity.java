/*
 * Creates or edits one scene schedule entry for the device whose address is in
 * AtmOsApplication.mac. An entry holds an HH:mm time, seven 0/1 day flags and a scene index chosen
 * from the letters A to H. onCreate builds the views, then fills them from the intent extras when
 * the id extra is nonzero; an id of 0 means a new entry. The day flags live in fields day1 to day7
 * and are edited in a bottom sheet whose toggle buttons flip them, with a snapshot taken on open
 * so cancel can undo the changes. Saving checks the stored scene count, clashes with stored alarms
 * and other scenes, and an empty day set before it writes through CacheTaskDb and closes the
 * screen.
 */
package com.altenor.lamp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Stream;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.CurrencyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateSceneV2Activity extends AppCompatActivity implements View.OnClickListener {

    //返回按钮
    Button backBtn;
    //保存
    Button updateTev;
    /**
     * Spinner labels; the stored scene value is the selected position, so A is 0 and H is 7.
     */
    String[] recvTaskUserItems = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    ArrayAdapter<String> recvTaskUseradapter = null;
    //时间选择器
    TimePickerView pvTime;
    RelativeLayout timeRelativeLayout;
    RelativeLayout dayRelativeLayout;
    TextView timeTev;
    TextView dayTev;
    Spinner spinner;

    /**
     * Day picker sheet; initView makes it non-cancelable, so it closes only through the confirm
     * path in updateDayText or the cancel branch in onClick, which restores sheetDays.
     */
    BottomSheetDialog dialog;
    LayoutInflater dialogLayoutInflater;
    View view;
    TextView cancelTev;
    /** The day flags as the sheet opened with them; its cancel puts them back. */
    int[] sheetDays;
    TextView trueTev;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;

    /**
     * Local store that is read for the current device's existing alarms and scenes and written on
     * save.
     */
    CacheTaskDb cacheDb;

    /**
     * Day flags, 1 for selected and 0 for not; all seven start at 1, so a new entry begins with
     * every day chosen. They are joined in this order into the seven-character day string, for
     * example 1,0,1,0,0,0,0 gives 1010000.
     */
    int day1=1;
    int day2=1;
    int day3=1;
    int day4=1;
    int day5=1;
    int day6=1;
    int day7=1;

    //id
    int id;
    /**
     * Values passed in the intent; setData reads them only when id is nonzero, and updateData
     * declares its own local dayStr that hides this field.
     */
    String dayStr;
    String time;
    int scene;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_scene_v2);

        resources = getResources();

        // Views must exist before setData runs, since it writes to timeTev and spinner.
        initView();

        Intent intent=getIntent();
        // A missing id extra gives 0, which every later check treats as a new entry.
        id=intent.getIntExtra("id",0);
        time=intent.getStringExtra("time");
        dayStr=intent.getStringExtra("dayStr");
        scene=intent.getIntExtra("scene",0);
        if(id!=0){
            setData();
        }

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Runs after setData so the label shows the loaded flags; on a new entry all flags are 1,
        // so every day name is listed, and if all loaded flags are 0 a toast appears instead.
        updateDayText();

        timeRelativeLayout.setOnClickListener(this);
        dayRelativeLayout.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        trueTev.setOnClickListener(this);
        cancelTev.setOnClickListener(this);

        updateTev.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initView(){
        backBtn=findViewById(R.id.activity_update_scene_v2_btnBack);
        updateTev=findViewById(R.id.activity_update_scene_v2_tev_save);
        timeRelativeLayout=findViewById(R.id.activity_update_scene_v2_time);
        dayRelativeLayout=findViewById(R.id.activity_update_scene_v2_day);
        timeTev=findViewById(R.id.activity_update_scene_v2_tev_time);
        dayTev=findViewById(R.id.activity_update_scene_v2_tev_day);
        spinner=findViewById(R.id.activity_update_scene_v2_light_sp);
        recvTaskUseradapter = new ArrayAdapter<String>(this, R.layout.only_simple_spinner_item, recvTaskUserItems);
        recvTaskUseradapter.setDropDownViewResource(R.layout.only_simple_spinner_dropdown_item);
        spinner.setAdapter(recvTaskUseradapter);

        // The picker shows only the hour and minute columns, and its callback writes the picked
        // time into timeTev, which updateData later reads as the saved time.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            timeTev.setText(getTime(date));
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText(resources.getString(R.string.quxiao))
                .setSubmitText(resources.getString(R.string.queding))
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setLabel(resources.getString(R.string.n), resources.getString(R.string.y), resources.getString(R.string.r), resources.getString(R.string.s), resources.getString(R.string.f), resources.getString(R.string.m))
                .isCenterLabel(false)
                .isDialog(false)
                .build();

        dialogLayoutInflater = LayoutInflater.from(this);
        // Inflated once here; the seven day buttons and the confirm and cancel texts below come
        // from this view, not from the activity layout.
        view=dialogLayoutInflater.inflate(R.layout.activity_update_alarm_line, null);
        dialog =new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        cancelTev=view.findViewById(R.id.antivity_update_alarm_line_cancel);
        trueTev=view.findViewById(R.id.antivity_update_alarm_line_true);
        btn1=view.findViewById(R.id.antivity_update_alarm_line_1);
        btn2=view.findViewById(R.id.antivity_update_alarm_line_2);
        btn3=view.findViewById(R.id.antivity_update_alarm_line_3);
        btn4=view.findViewById(R.id.antivity_update_alarm_line_4);
        btn5=view.findViewById(R.id.antivity_update_alarm_line_5);
        btn6=view.findViewById(R.id.antivity_update_alarm_line_6);
        btn7=view.findViewById(R.id.antivity_update_alarm_line_7);

        cacheDb=new CacheTaskDb(this);
    }

    /**
     * Only hours and minutes are kept, matching the picker; 7:05 in the evening gives 19:05.
     * Stored times are compared with this text by plain string equality, so the format must stay
     * the same.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    @Override
    public void onClick(View v) {
        // Every view, including the sheet's buttons, shares this listener and is told apart by its
        // id.
        switch (v.getId()){
            case R.id.activity_update_scene_v2_btnBack:finish();break;
            case R.id.activity_update_scene_v2_tev_save:updateData();break;
            case R.id.activity_update_scene_v2_time:pvTime.show(v);break;
            case R.id.activity_update_scene_v2_day:showDay();break;
            // Each day button flips its flag between 0 and 1 and repaints all seven buttons; the
            // label does not change until confirm.
            case R.id.antivity_update_alarm_line_1:if(day1==0){day1=1;}else{day1=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_2:if(day2==0){day2=1;}else{day2=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_3:if(day3==0){day3=1;}else{day3=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_4:if(day4==0){day4=1;}else{day4=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_5:if(day5==0){day5=1;}else{day5=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_6:if(day6==0){day6=1;}else{day6=0;}updateBtn();break;
            case R.id.antivity_update_alarm_line_7:if(day7==0){day7=1;}else{day7=0;}updateBtn();break;
            // Confirm keeps the flags and closes the sheet, unless no day is selected, in which
            // case the sheet stays open.
            case R.id.antivity_update_alarm_line_true:updateDayText();break;
            // Cancel copies back the snapshot taken in showDay, so any toggles made since the
            // sheet opened are dropped.
            case R.id.antivity_update_alarm_line_cancel:day1=sheetDays[0];day2=sheetDays[1];day3=sheetDays[2];day4=sheetDays[3];day5=sheetDays[4];day6=sheetDays[5];day7=sheetDays[6];dialog.dismiss();break;
            default:break;
        }
    }

    /**
     * Each of the first seven characters of dayStr is parsed as one flag, so the extra must hold
     * at least seven digits; for example 1111100 sets day6 and day7 to 0.
     */
    private void setData(){
        timeTev.setText(time);
        day1=Integer.parseInt(dayStr.substring(0,1));
        day2=Integer.parseInt(dayStr.substring(1,2));
        day3=Integer.parseInt(dayStr.substring(2,3));
        day4=Integer.parseInt(dayStr.substring(3,4));
        day5=Integer.parseInt(dayStr.substring(4,5));
        day6=Integer.parseInt(dayStr.substring(5,6));
        day7=Integer.parseInt(dayStr.substring(6,7));
        // scene is used directly as the spinner position, so it must lie between 0 and 7.
        spinner.setSelection(scene);
    }

    private void updateData(){
        List<V2AlarmModel> alarms= cacheDb.queryV2Alarms(AtmOsApplication.mac);
        List<SceneSqlModel> scenes=cacheDb.queryV2Scene(AtmOsApplication.mac);
        // Being over the limit blocks every save, while being exactly at the limit blocks only new
        // entries; with v2SceneNum 5 and five stored scenes, an edit of id 3 goes through but id 0
        // does not.
        if(scenes.size()>AtmOsApplication.v2SceneNum){
            Toast.makeText(this,resources.getString(R.string.ldnzzdsz)+AtmOsApplication.v2SceneNum+resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }else if(scenes.size()==AtmOsApplication.v2SceneNum&&id==0){
            Toast.makeText(this,resources.getString(R.string.ldnzzdsz)+AtmOsApplication.v2SceneNum+resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuffer dayStr=new StringBuffer();
        dayStr.append(day1);
        dayStr.append(day2);
        dayStr.append(day3);
        dayStr.append(day4);
        dayStr.append(day5);
        dayStr.append(day6);
        dayStr.append(day7);
        // An alarm clashes when its time text equals the chosen time and CurrencyUtil.dataIsCopy
        // returns true for the two day strings; alarms are checked without regard to id.
        if(Stream.of(alarms).anyMatch(alarm ->
                alarm.getTime().equals(timeTev.getText().toString())&&
                CurrencyUtil.dataIsCopy(dayStr.toString().toCharArray(),alarm.getDay().toCharArray()))){
            Toast.makeText(this,"闹钟时间与闹钟时间重复！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Scenes are checked the same way, but the entry being edited is skipped by its id so that
        // it does not clash with its own stored copy.
        if(Stream.of(scenes).anyMatch(alarm ->alarm.getId()!= id&&
                alarm.getTime().equals(timeTev.getText().toString())&&
                CurrencyUtil.dataIsCopy(dayStr.toString().toCharArray(),alarm.getDay().toCharArray()))){
            Toast.makeText(this,"闹钟时间与场景闹钟时间重复！",Toast.LENGTH_SHORT).show();
            return;
        }
        SceneSqlModel model=new SceneSqlModel();
        model.setTime(timeTev.getText().toString());
        model.setScene(spinner.getSelectedItemPosition());
        model.setDay(dayStr.toString());
        model.setMac(AtmOsApplication.mac);
        // Checked again here because the sheet's confirm guard does not change flags loaded from
        // the intent, which can all be 0.
        if(model.getDay().equals("0000000")){
            Toast.makeText(this,resources.getString(R.string.rqbkywk),Toast.LENGTH_SHORT).show();
            return;
        }
        // An id of 0 inserts a new row; otherwise the model takes the id and the stored row with
        // that id is updated.
        if(id==0){
            if(cacheDb.addV2Scene(model)){
                Toast.makeText(this,resources.getString(R.string.tjcg),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,resources.getString(R.string.tjsb),Toast.LENGTH_SHORT).show();
            }
        }else{
            model.setId(id);
            if(cacheDb.updateV2SceneById(model)){
                Toast.makeText(this,resources.getString(R.string.gxcg),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,resources.getString(R.string.gxsb),Toast.LENGTH_SHORT).show();
            }
        }
        // The screen closes after either outcome; the toast above reports success or failure.
        finish();
    }

    /**
     * Builds the label from the names of the selected days in flag order, each followed by a
     * space.
     */
    private void updateDayText(){
        String text="";
        if(day1==1){
            text+=resources.getString(R.string.z1)+" ";
        }
        if(day2==1){
            text+=resources.getString(R.string.z2)+" ";
        }
        if(day3==1){
            text+=resources.getString(R.string.z3)+" ";
        }
        if(day4==1){
            text+=resources.getString(R.string.z4)+" ";
        }
        if(day5==1){
            text+=resources.getString(R.string.z5)+" ";
        }
        if(day6==1){
            text+=resources.getString(R.string.z6)+" ";
        }
        if(day7==1){
            text+=resources.getString(R.string.z7)+" ";
        }
        // An empty label means all flags are 0; the toast is shown and the sheet is left open, so
        // the user must pick a day or cancel.
        if(text.equals("")){
            Toast.makeText(this,resources.getString(R.string.rqbkywk),Toast.LENGTH_SHORT).show();
        }else{
            dayTev.setText(text);
            dialog.dismiss();
        }
    }

    private void showDay(){
        // Snapshot taken before the sheet is shown and read by the cancel branch of onClick.
        sheetDays=new int[]{day1,day2,day3,day4,day5,day6,day7};
        updateBtn();
        dialog.show();
    }

    /**
     * Repaints the seven buttons from the flags: 0 gives the white-backed style with main-colored
     * text, and any other value gives the blue-backed style with light text.
     */
    private void updateBtn(){
        if(day1==0){
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn1.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn1.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day2==0){
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn2.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn2.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day3==0){
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn3.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn3.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day4==0){
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn4.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn4.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day5==0){
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn5.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn5.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day6==0){
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn6.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn6.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if(day7==0){
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn7.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn7.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
    }
}
