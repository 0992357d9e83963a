/*
 * Lets the user create a new alarm or edit an existing one. An alarm holds a time of day, seven
 * day flags, a light value from 0 to 100 and a temperature from 2700 to 6000. onCreate reads the
 * alarm from intent extras, where an id of 0 means a new alarm, and fills the form through
 * setData. The fields day1 to day7 are shared state: the bottom sheet toggles them, updateBtn
 * paints the sheet's buttons from them, and updateDayText turns them into the summary label. On
 * save, updateData validates the inputs and enforces the alarm count held in AtmOsApplication. It
 * then rejects time-and-day clashes with stored alarms and scenes, writes through CacheTaskDb and
 * closes the screen.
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
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.CurrencyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One listener serves every clickable view, both on the screen and in the day sheet, and onClick
 * dispatches on the view id.
 */
public class UpdateAlarmV2Activity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Each day flag is 1 when selected and 0 when not. All start at 1, so a new alarm begins with
     * every day selected. day1 becomes the first character of the saved day string and day7 the
     * last.
     */
    int day1=1;
    int day2=1;
    int day3=1;
    int day4=1;
    int day5=1;
    int day6=1;
    int day7=1;

    Button backBtn;

    RelativeLayout timeRelativeLayout;
    RelativeLayout dayRelativeLayout;

    TextView timeTev;
    TextView dayTev;
    Button updateTev;

    EditText lightET;
    EditText tempET;

    /**
     * Local store of alarms and scenes, queried and written only in updateData.
     */
    CacheTaskDb cacheDb;

    /**
     * Built once in initView. Its selection goes straight into timeTev, and timeTev's text is what
     * updateData saves and compares.
     */
    TimePickerView pvTime;

    /**
     * Created once in initView and shown again by each showDay, so its buttons keep their views
     * between visits.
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



    //数据
    int id;
    /**
     * These four hold the intent extras as received and are read only by setData. The id declared
     * above is 0 for a new alarm and otherwise names the row to update.
     */
    String temp;
    String light;
    String dayStr;
    String time;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_alarm_v2);
        resources = this.getResources();
        // Must come first, because setData and updateDayText write to the views and the dialog
        // that initView creates.
        initView();
        Intent intent = getIntent();
        // A missing id extra yields 0, which makes this a new alarm. setData is then skipped, so
        // every day flag stays 1.
        id = intent.getIntExtra("id",0);
        time = intent.getStringExtra("time");
        dayStr = intent.getStringExtra("dayStr");
        light = intent.getStringExtra("light");
        temp = intent.getStringExtra("temp");
        if (id != 0){
            setData();
        }
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Runs for both new and edited alarms so the label matches the flags. When at least one
        // flag is set it also calls dismiss on the sheet, which is not yet shown.
        updateDayText();
        // The sheet's views can be wired here because initView has already inflated them.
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

    /**
     * Finds the screen views, builds the time picker and the day sheet, and opens the database
     * helper. The sheet's buttons are looked up in the inflated sheet view, not in the activity
     * layout.
     */
    private void initView() {
        backBtn = findViewById(R.id.activity_update_alarm_v2_btnBack);

        updateTev = findViewById(R.id.activity_update_alarm_v2_tev_save);
        timeRelativeLayout = findViewById(R.id.activity_update_alarm_v2_time);
        dayRelativeLayout = findViewById(R.id.activity_update_alarm_v2_day);
        timeTev = findViewById(R.id.activity_update_alarm_v2_tev_time);
        dayTev = findViewById(R.id.activity_update_alarm_v2_tev_day);

        lightET = findViewById(R.id.activity_update_alarm_v2_light_et);
        tempET = findViewById(R.id.activity_update_alarm_v2_temp_et);

        // The picked time is written to the label only. Nothing is stored until save.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeTev.setText(getTime(date));
            }
        }).setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setCancelText(resources.getString(R.string.quxiao)) //取消按钮文字
                .setSubmitText(resources.getString(R.string.queding)) //确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setLabel(resources.getString(R.string.n), resources.getString(R.string.y), resources.getString(R.string.r), resources.getString(R.string.s), resources.getString(R.string.f), resources.getString(R.string.m))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();

        dialogLayoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, then given to the dialog as its whole content.
        view = dialogLayoutInflater.inflate(R.layout.activity_update_alarm_line, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        // The sheet ignores back presses and outside touches. updateDayText dismisses it, and only
        // when at least one day is selected; its cancel dismisses it too.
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

    /**
     * 格式化时间
     *
     * @param date
     * @return
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // HH gives a two-digit 24-hour hour, so 7:05 in the evening becomes "19:05". The clash
        // checks in updateData compare this text exactly against stored times.
        return new SimpleDateFormat("HH:mm").format(date);
    }

    @Override
    public void onClick(View v) {
        // Each day button flips its flag between 0 and 1 and repaints all seven buttons. The label
        // is not rebuilt until the confirm text runs updateDayText.
        switch (v.getId()){
            case R.id.activity_update_alarm_v2_btnBack:
                this.finish();
                break;
            case R.id.activity_update_alarm_v2_tev_save:
                updateData();
                break;
            case R.id.activity_update_alarm_v2_time:
                pvTime.show(v);
                break;
            case R.id.activity_update_alarm_v2_day:
                showDay();
                break;
            case R.id.antivity_update_alarm_line_1:
                // A flag of 0 becomes 1, and any other value becomes 0.
                if (day1==0){
                    day1=1;
                }else {
                    day1=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_2:
                if (day2==0){
                    day2=1;
                }else {
                    day2=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_3:
                if (day3==0){
                    day3=1;
                }else {
                    day3=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_4:
                if (day4==0){
                    day4=1;
                }else {
                    day4=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_5:
                if (day5==0){
                    day5=1;
                }else {
                    day5=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_6:
                if (day6==0){
                    day6=1;
                }else {
                    day6=0;
                }
                updateBtn();
                break;
            case R.id.antivity_update_alarm_line_7:
                if (day7==0){
                    day7=1;
                }else {
                    day7=0;
                }
                updateBtn();
                break;

            // Confirm keeps the toggled flags, but it closes the sheet only if at least one day is
            // set. Otherwise a toast appears and the sheet stays open.
            case R.id.antivity_update_alarm_line_true:
                updateDayText();
                break;
            case R.id.antivity_update_alarm_line_cancel:
                // sheetDays is always set here, because the sheet only opens through showDay.
                // Copying it back drops every toggle made during this visit; the label is not
                // rebuilt.
                day1=sheetDays[0];
                day2=sheetDays[1];
                day3=sheetDays[2];
                day4=sheetDays[3];
                day5=sheetDays[4];
                day6=sheetDays[5];
                day7=sheetDays[6];
                dialog.dismiss();
                break;
        }
    }

    /**
     * dayStr must hold at least seven digit characters, or substring or parseInt throws. For
     * example "1010100" sets day1, day3 and day5 to 1 and the rest to 0. The day buttons are
     * painted later, when showDay calls updateBtn.
     */
    private void setData() {
        timeTev.setText(time);
        lightET.setText(light);
        tempET.setText(temp);
        day1 = Integer.parseInt(dayStr.substring(0,1));
        day2 = Integer.parseInt(dayStr.substring(1,2));
        day3 = Integer.parseInt(dayStr.substring(2,3));
        day4 = Integer.parseInt(dayStr.substring(3,4));
        day5 = Integer.parseInt(dayStr.substring(4,5));
        day6 = Integer.parseInt(dayStr.substring(5,6));
        day7 = Integer.parseInt(dayStr.substring(6,7));
    }

    /**
     * Checks run in a fixed order and each failure shows a toast and returns: light, temperature,
     * at least one value given, alarm count, alarm clash, scene clash, then an empty day set. Only
     * when all pass does it write.
     */
    private void updateData() {//点击保存时
        if (!lightET.getText().toString().equals("")){
            // The regex allows one to nine digits, so parseInt cannot overflow an int, and the ||
            // short-circuit keeps non-digit text away from parseInt. For example "150" passes the
            // regex but fails the >100 test.
            if (!lightET.getText().toString().matches("\\d{1,9}")||Integer.parseInt(lightET.getText().toString())>100||Integer.parseInt(lightET.getText().toString())<0){
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.ldqzfw),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!tempET.getText().toString().equals("")){
            // Same pattern as light with the range 2700 to 6000: "2500" and "6500" are rejected
            // and "4000" passes.
            if (!tempET.getText().toString().matches("\\d{1,9}")||Integer.parseInt(tempET.getText().toString())>6000||Integer.parseInt(tempET.getText().toString())<2700){
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.swqzfw),Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Either value may be left empty and is then saved as an empty string, but not both.
        if (lightET.getText().toString().equals("") && tempET.getText().toString().equals("")){
            Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.ldhswzstyx),Toast.LENGTH_SHORT).show();
            return;
        }

        // Both lists are limited to the device whose mac is held in AtmOsApplication.
        List<V2AlarmModel> alarmList = cacheDb.queryV2Alarms(AtmOsApplication.mac);
        List<SceneSqlModel> sceneList = cacheDb.queryV2Scene(AtmOsApplication.mac);

        // With v2AlarmNum at 5, five stored alarms block a new one but still allow an edit. Six
        // stored alarms block both.
        if (alarmList.size()>AtmOsApplication.v2AlarmNum){
            Toast.makeText(UpdateAlarmV2Activity.this ,resources.getString(R.string.ldnzzdsz)+AtmOsApplication.v2AlarmNum+resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }else if (alarmList.size() == AtmOsApplication.v2AlarmNum && id == 0){
            Toast.makeText(UpdateAlarmV2Activity.this ,resources.getString(R.string.ldnzzdsz)+AtmOsApplication.v2AlarmNum+resources.getString(R.string.t),Toast.LENGTH_SHORT).show();
            return;
        }

        // The flags are joined in order, so day1 and day7 set gives "1000001".
        StringBuffer sb = new StringBuffer();

        sb.append(day1);
        sb.append(day2);
        sb.append(day3);
        sb.append(day4);
        sb.append(day5);
        sb.append(day6);
        sb.append(day7);
        // Looks for another alarm (a different id, so an edit never clashes with its own row) with
        // the same time text whose day string CurrencyUtil.dataIsCopy reports against this one.
        boolean alarmClash = Stream.of(alarmList).anyMatch((x)->(x.getId()!=id && x.getTime().equals(timeTev.getText().toString()) 
                && CurrencyUtil.dataIsCopy(sb.toString().toCharArray(),x.getDay().toCharArray())));
        if (alarmClash){
            Toast.makeText(UpdateAlarmV2Activity.this, "闹钟时间与闹钟时间重复！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Scenes have no id test. Any scene with the same time text and a day string that
        // dataIsCopy reports counts as a clash.
        boolean sceneClash = Stream.of(sceneList).anyMatch((x)->(x.getTime().equals(timeTev.getText().toString())
                && CurrencyUtil.dataIsCopy(sb.toString().toCharArray(),x.getDay().toCharArray())));
        if (sceneClash){
            Toast.makeText(UpdateAlarmV2Activity.this, "闹钟时间与场景闹钟时间重复！", Toast.LENGTH_SHORT).show();
            return;
        }

        V2AlarmModel model = new V2AlarmModel();
        model.setTime(timeTev.getText().toString());
        model.setLight(lightET.getText().toString());
        model.setDay(sb.toString());
        model.setMac(AtmOsApplication.mac);
        model.setTemperature(tempET.getText().toString());

        // An all-zero day string is refused here, before any write.
        if (model.getDay().equals("0000000")){
            Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.rqbkywk),Toast.LENGTH_SHORT).show();
            return;
        }

        // id 0 inserts a new row; any other id updates that row and is set on the model first.
        if (id==0){
            if (cacheDb.addV2Alarm(model)){
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.tjcg),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.tjsb),Toast.LENGTH_SHORT).show();
            }
        }else {
            model.setId(id);
            if (cacheDb.updateV2AlarmById(model)){
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.gxcg),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.gxsb),Toast.LENGTH_SHORT).show();
            }
        }
        // The screen closes whether the write succeeded or failed; the toast is the only report.
        this.finish();
    }

    /**
     * Appends the localized name of each selected day followed by a space, so day1 and day3 give
     * z1, a space, z3, a space. With no day selected it shows a toast and leaves both the label
     * and the sheet as they were.
     */
    private void updateDayText() {
        String text = "";
        if (day1==1){
            text = text+resources.getString(R.string.z1)+" ";
        }
        if (day2==1){
            text = text+resources.getString(R.string.z2)+" ";
        }
        if (day3==1){
            text = text+resources.getString(R.string.z3)+" ";
        }
        if (day4==1){
            text = text+resources.getString(R.string.z4)+" ";
        }
        if (day5==1){
            text = text+resources.getString(R.string.z5)+" ";
        }
        if (day6==1){
            text = text+resources.getString(R.string.z6)+" ";
        }
        if (day7==1){
            text = text+resources.getString(R.string.z7)+" ";
        }

        if (text.equals("")){
            Toast.makeText(UpdateAlarmV2Activity.this,resources.getString(R.string.rqbkywk),Toast.LENGTH_SHORT).show();
        }else {
            dayTev.setText(text);
            dialog.dismiss();
        }
    }

    /**
     * The snapshot must be taken before any toggle so that cancel can restore it. updateBtn runs
     * before show so the buttons match the current flags.
     */
    private void showDay() {
        sheetDays = new int[]{day1, day2, day3, day4, day5, day6, day7};
        updateBtn();
        dialog.show();
    }

    /**
     * A flag of 0 paints a white background with main-colour text; any other value paints blue
     * with light text. All seven buttons are repainted on every call.
     */
    private void updateBtn() {
        if (day1==0){
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn1.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn1.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn1.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day2==0){
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn2.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn2.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn2.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day3==0){
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn3.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn3.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn3.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day4==0){
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn4.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn4.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn4.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day5==0){
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn5.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn5.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn5.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day6==0){
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn6.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn6.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn6.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

        if (day7==0){
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_white);
            btn7.setTextColor(getResources().getColor(R.color.main));
        }else {
            btn7.setBackgroundResource(R.drawable.stroke_blue_back_blue);
            btn7.setTextColor(getResources().getColor(R.color.cp_light_white));
        }

    }
}
