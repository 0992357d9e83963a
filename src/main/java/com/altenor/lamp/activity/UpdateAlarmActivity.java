/*
 * Edits or creates one stored alarm, made of a time of day, a brightness from 0 to 100 and seven
 * day flags, then writes it to CacheTaskDb under the current device address. onCreate reads the
 * extras. An id other than 0 means editing, and setData copies the passed time, brightness and day
 * string into the views and flags; a new alarm starts with all seven days set. The time comes from
 * a picker that shows only hours and minutes. The days are toggled in a bottom sheet whose buttons
 * mirror the day1 to day7 fields through updateBtn. Saving checks the brightness, the per-device
 * alarm limit and duplicates before it inserts or updates the row and closes the screen.
 */
package com.altenor.lamp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Stream;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.model.V1AlarmModel;
import com.altenor.lamp.util.CurrencyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateAlarmActivity extends AppCompatActivity implements View.OnClickListener{

    TimePickerView pvTime;
    RelativeLayout timeRelativeLayout,dayRelativeLayout;
    TextView timeTev,dayTev;
    EditText lightET;
    View view;
    BottomSheetDialog dialog;
    LayoutInflater dialogLayoutInflater;
    TextView cancelTev,trueTev;
    /**
     * These buttons live in the bottom sheet's layout, and each one toggles the matching dayN
     * field.
     */
    Button btn1,btn2,btn3,btn4,btn5,btn6,btn7;
    CacheTaskDb cacheDb;

    /**
     * Stays 0 when no "id" extra is passed. It is used both to choose between insert and update
     * and to leave the alarm's own row out of the duplicate check.
     */
    int id;
    String time, dayStr,light;

    private Resources resources;

    /**
     * Each flag is 0 or 1. They are joined in order into the seven-character day string that is
     * stored; for example 1,0,1,0,1,0,0 gives "1010100".
     */
    int day1,day2,day3,day4,day5,day6,day7;
    /** The day flags as the sheet opened with them; its cancel puts them back. */
    int[] sheetDays;
    Button updateTev;
    Button backBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_alarm);
        resources = getResources();
        // New alarms start with every day selected; setData overwrites these flags when an
        // existing alarm is edited.
        day1 = day2 = day3 = day4 = day5 = day6 = day7 = 1;
        initView();

        Intent intent = getIntent();
        id = intent.getIntExtra("id",0);
        time = intent.getStringExtra("time");
        dayStr = intent.getStringExtra("dayStr");
        light = intent.getStringExtra("light");
        // setData must run before updateDayText below, so that the day label shows the passed
        // flags instead of the all-days default.
        if (id != 0){
            setData();
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Fills the day label from the current flags. The sheet is not showing yet, so its dismiss
        // has nothing to close here.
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
        backBtn = findViewById(R.id.activity_update_alarm_btnBack);
        updateTev = findViewById(R.id.activity_update_alarm_tev_save);
        timeRelativeLayout = findViewById(R.id.activity_update_alarm_time);
        dayRelativeLayout = findViewById(R.id.activity_update_alarm_day);
        timeTev = findViewById(R.id.activity_update_alarm_tev_time);
        dayTev = findViewById(R.id.activity_update_alarm_tev_day);
        lightET = findViewById(R.id.activity_update_alarm_light_et);
        // The callback formats the chosen time as HH:mm into timeTev, and that text is the value
        // later saved and compared. The type array turns on only the hour and minute columns.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                timeTev.setText(getTime(date));
            }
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
                .setLabel(resources.getString(R.string.n),resources.getString(R.string.y),resources.getString(R.string.r), resources.getString(R.string.s), resources.getString(R.string.f), resources.getString(R.string.m))
                .isCenterLabel(false)
                .isDialog(false)
                .build();


        // The sheet's layout is inflated once, and its buttons are found in that view rather than
        // in the activity layout, which is why onCreate can set their listeners on these
        // references.
        dialogLayoutInflater = LayoutInflater.from(this);
        view = dialogLayoutInflater.inflate(R.layout.activity_update_alarm_line, null);//设置弹出框布局
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        // The sheet cannot be dismissed by tapping outside it. It closes through updateDayText,
        // which only dismisses it once at least one day is selected, or through its cancel.
        dialog.setCancelable(false);
        cancelTev = view.findViewById(R.id.antivity_update_alarm_line_cancel);
        trueTev = view.findViewById(R.id.antivity_update_alarm_line_true);
        btn1 = view.findViewById(R.id.antivity_update_alarm_line_1);
        btn2 = view.findViewById(R.id.antivity_update_alarm_line_2);
        btn3 = view.findViewById(R.id.antivity_update_alarm_line_3);
        btn4 = view.findViewById(R.id.antivity_update_alarm_line_4);
        btn5 = view.findViewById(R.id.antivity_update_alarm_line_5);
        btn6 = view.findViewById(R.id.antivity_update_alarm_line_6);
        btn7 = view.findViewById(R.id.antivity_update_alarm_line_7);
        cacheDb = new CacheTaskDb(this);
    }



    private String getTime(Date date) {//可根据需要自行截取数据显示
        // HH gives a zero-padded 24-hour hour, so 7:05 in the evening becomes "19:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_update_alarm_tev_save:{
                updateData();
                break;
            }
            case R.id.activity_update_alarm_time:{
                pvTime.show(v);//弹出时间选择器
                break;
            }
            case R.id.activity_update_alarm_day:{
                showDay();
                break;
            }
            // Confirming goes through updateDayText, which keeps the sheet open while no day is
            // selected.
            case R.id.antivity_update_alarm_line_true:{
                updateDayText();
                break;
            }
            case R.id.antivity_update_alarm_line_cancel:{
                // sheetDays is always filled at this point, because the sheet is only shown
                // through showDay, which fills it first.
                day1 = sheetDays[0];
                day2 = sheetDays[1];
                day3 = sheetDays[2];
                day4 = sheetDays[3];
                day5 = sheetDays[4];
                day6 = sheetDays[5];
                day7 = sheetDays[6];
                dialog.dismiss();
                break;
            }
            // Each day button flips its flag between 0 and 1 and repaints all seven buttons. The
            // label under the day row changes only on confirm.
            case R.id.antivity_update_alarm_line_1:{
                if (day1 == 0){
                    day1 = 1;
                }else{
                    day1 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_2:{
                if (day2 == 0){
                    day2 = 1;
                }else{
                    day2 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_3:{
                if (day3 == 0){
                    day3 = 1;
                }else{
                    day3 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_4:{
                if (day4 == 0){
                    day4 = 1;
                }else{
                    day4 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_5:{
                if (day5 == 0){
                    day5 = 1;
                }else{
                    day5 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_6:{
                if (day6 == 0){
                    day6 = 1;
                }else{
                    day6 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.antivity_update_alarm_line_7:{
                if (day7 == 0){
                    day7 = 1;
                }else{
                    day7 = 0;
                }
                updateBtn();
                break;
            }
            case R.id.activity_update_alarm_btnBack:{
                finish();
                break;
            }
            default:
                break;
        }
    }


    private void setData(){
        timeTev.setText(time);
        lightET.setText(light);
        // dayStr must hold at least seven digit characters, and each is parsed into its flag. A
        // null or shorter string throws here, and this runs only when id is nonzero.
        day1 = Integer.parseInt(dayStr.substring(0,1));
        day2 = Integer.parseInt(dayStr.substring(1,2));
        day3 = Integer.parseInt(dayStr.substring(2,3));
        day4 = Integer.parseInt(dayStr.substring(3,4));
        day5 = Integer.parseInt(dayStr.substring(4,5));
        day6 = Integer.parseInt(dayStr.substring(5,6));
        day7 = Integer.parseInt(dayStr.substring(6,7));
    }

    private void updateData(){
        // An empty brightness stops the save with a warning and leaves the screen open.
        if (lightET.getText().toString().equals("")){
            Toast.makeText(this, resources.getString(R.string.ldzbnwk),Toast.LENGTH_SHORT).show();
            return;
        }
        // The pattern admits only one to nine digits, so parseInt cannot overflow an int (the
        // largest value is 999,999,999) and no sign gets through. With the upper bound this
        // accepts 0 to 100; for example "085" is read as 85 and "150" is refused.
        if (!lightET.getText().toString().matches("\\d{1,9}") || Integer.parseInt(lightET.getText().toString()) > 100 || Integer.parseInt(lightET.getText().toString()) < 0){
            Toast.makeText(this, resources.getString(R.string.ldqzfw),Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit counts the rows already stored for this address. Above the limit every save is
        // refused; at exactly the limit only a new alarm (id 0) is refused, so an existing alarm
        // can still be edited.
        List<V1AlarmModel> alarmModelList = cacheDb.queryV1Alarms(AtmOsApplication.mac);
        if (alarmModelList.size() > AtmOsApplication.v1AlarmNum){
            Toast.makeText(this, resources.getString(R.string.ldnzzdsz) + AtmOsApplication.v1AlarmNum + resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }
        if (alarmModelList.size() == AtmOsApplication.v1AlarmNum && id == 0){
            Toast.makeText(this, resources.getString(R.string.ldnzzdsz) + AtmOsApplication.v1AlarmNum + resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(day1);
        buffer.append(day2);
        buffer.append(day3);
        buffer.append(day4);
        buffer.append(day5);
        buffer.append(day6);
        buffer.append(day7);

        // The save is refused when another stored alarm, one whose id differs from this one, has
        // the same HH:mm text and CurrencyUtil.dataIsCopy reports a match between its day string
        // and the new one.
        if (Stream.of(alarmModelList)
                .anyMatch(v1AlarmModel ->
                        v1AlarmModel.getId() != id &&
                                v1AlarmModel.getTime().equals(timeTev.getText().toString()) &&
                                CurrencyUtil.dataIsCopy(buffer.toString().toCharArray(), v1AlarmModel.getDay().toCharArray())
                )){
            Toast.makeText(this, resources.getString(R.string.nzsjbkycf),Toast.LENGTH_SHORT).show();
            return;
        }

        V1AlarmModel model = new V1AlarmModel();
        model.setTime(timeTev.getText().toString());
        model.setLight(Integer.parseInt(lightET.getText().toString()));
        model.setDay(buffer.toString());
        model.setMac(AtmOsApplication.mac);
        // An all-zero day string is caught here as well, since flags loaded by setData never pass
        // through the sheet's empty-selection check.
        if (model.getDay().equals("0000000")){
            Toast.makeText(this, resources.getString(R.string.rqbkywk),Toast.LENGTH_SHORT).show();
        }else{
            // id 0 inserts a new row; any other id overwrites that row. Each path reports success
            // or failure with its own toast, and then the screen closes. A warning above keeps
            // the screen open with its input.
            if (id == 0){
                if (cacheDb.addV1Alarm(model))
                    Toast.makeText(this, resources.getString(R.string.tjcg),Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, resources.getString(R.string.tjsb),Toast.LENGTH_SHORT).show();
            }else{
                // The passed id is set only on this path, so the update targets that row.
                model.setId(id);
                if (cacheDb.updateV1AlarmById(model))
                    Toast.makeText(this, resources.getString(R.string.gxcg),Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, resources.getString(R.string.gxsb),Toast.LENGTH_SHORT).show();
            }
            finish();
        }

    }

    private void updateDayText(){
        // Builds the label from flags 1 to 7 in order, with a space after each name. When no day
        // is set it warns and leaves both the label and the sheet as they are, which is what keeps
        // the sheet open.
        String text = "";
        if (day1 == 1)
            text += resources.getString(R.string.z1) + " ";
        if (day2 == 1)
            text += resources.getString(R.string.z2) + " ";
        if (day3 == 1)
            text += resources.getString(R.string.z3) + " ";
        if (day4 == 1)
            text += resources.getString(R.string.z4) + " ";
        if (day5 == 1)
            text += resources.getString(R.string.z5) + " ";
        if (day6 == 1)
            text += resources.getString(R.string.z6) + " ";
        if (day7 == 1)
            text += resources.getString(R.string.z7) + " ";
        if (text.equals("")){
            Toast.makeText(this, resources.getString(R.string.rqbkywk), Toast.LENGTH_SHORT).show();
        }else{
            dayTev.setText(text);
            dialog.dismiss();
        }
    }

    private void showDay(){
        // Snapshots the flags before the sheet opens so cancel can restore them. updateBtn is
        // needed here because cancel restores the flags without repainting the buttons.
        sheetDays = new int[]{day1, day2, day3, day4, day5, day6, day7};
        updateBtn();
        dialog.show();
    }

    private void updateBtn(){
        // A cleared day gets the white background with main-colour text, and a set day gets the
        // blue background with light text; the same rule repeats for all seven buttons.
        if (day1 == 0){
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn1.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn1.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day2 == 0){
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn2.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn2.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day3 == 0){
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn3.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn3.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day4 == 0){
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn4.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn4.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day5 == 0) {
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn5.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn5.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day6 == 0){
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn6.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn6.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
        if (day7 == 0){
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn7.setTextColor(getResources().getColor(R.color.main));
        }else{
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn7.setTextColor(getResources().getColor(R.color.cp_light_white));
        }
    }
}
