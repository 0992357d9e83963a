/*
 * Shows four sensor readings (temperature, radar, illuminance and light), lets the user request
 * each one with a tap, and lets the user edit eight stored settings with a long press. A tap shows
 * the shared loading dialog and calls a SensorDataUtil send method. The reading comes back as text
 * through onTypeClick, which fills the matching TextView and dismisses the dialog. A long press
 * opens a popup that is built on first use; most of its items set lastIndex and open an edit
 * dialog whose confirm handler checks the input for that index, writes it to the "atm_config"
 * preferences and reloads the cached fields with initData. ctx must be set, by the context
 * constructor or by onCreate, before onCreateView, because resources and every dialog and popup
 * are built from it.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.altenor.lamp.R;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.util.SensorDataUtil;

/****
 * Sensor readings and sensor threshold settings
 */
@SuppressLint("ValidFragment")
public class SensorDataFragment extends Fragment implements ToFragmentListener, View.OnClickListener, View.OnLongClickListener {


    /**
     * Inflated without a parent in onCreateView; initViews looks up every row and label from it.
     */
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Assigned only in initData, so the edit dialog's confirm handler relies on onCreateView
     * having run first.
     */
    private SharedPreferences sp;
    private Resources resources;

    /**
     * The four rows take both clicks and long clicks; onClick and onLongClick tell them apart by
     * view id.
     */
    LinearLayout llTemp, llRadar, llZhao, llLight;
    TextView tvTemp, tvRadar, tvZhao, tvLight;
    TextView tvStartOver;

    /**
     * Cached copies of the eight stored settings. Each one is the default text of its edit dialog
     * and is compared with the new input to decide whether anything needs writing.
     */
    int etLight = 0, etTemp = 0, etZhao = 0, etLightAline = 0, etMinLight = 0, etRadar24 = 0, etRadar58 = 0, etBlackLight = 0;
    private Context ctx;
    SensorDataUtil sensorDataUtil;
    /**
     * Chooses which setting the confirm handler checks and stores: 0 sensor_light, 1 sensor_zhao,
     * 2 sensor_temp, 3 sensor_light_aline, 4 sensor_min_light, 5 sensor_radar_24, 6
     * sensor_radar_58, 7 sensor_black_light. A popup item sets it just before it opens the dialog,
     * and the handler reads it when confirm is pressed.
     */
    int lastIndex = 0;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Each popup stays null until its row is first long-pressed, and is then built once and
     * reused.
     */
    QMUIPopup mLightPopup;
    QMUIPopup mZhaoPopup;
    QMUIPopup mTempPopup;
    QMUIPopup mRadarPopup;

    /**
     * One loading dialog is shared by all four rows; it is shown on a tap and dismissed by
     * onTypeClick or by a failed send.
     */
    QMUITipDialog tipDialog;

    /**
     * Keeps the caller's context and gives SensorDataUtil the same context, so both talk through
     * one host.
     */
    public SensorDataFragment(final Context ctx) {
        this.ctx = ctx;
        sensorDataUtil = new SensorDataUtil(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SensorDataFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is replaced only when it is null, so a context given to the other constructor is
        // kept.
        if (ctx == null) {
            ctx = getActivity();
            sensorDataUtil = new SensorDataUtil(ctx);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // With a null parent, the layout's root layout params from XML are not applied; the
        // fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_sensor_data, null);
        // Needs ctx to be non-null; onCreate has set it by this point in both construction paths.
        resources = ctx.getResources();

        // initViews comes first because it builds tipDialog and binds the TextViews that
        // onTypeClick checks for null.
        initViews();
        initData();
        return rootView;
    }


    private void initViews() {
        llTemp = rootView.findViewById(R.id.temp_ll);
        llRadar = rootView.findViewById(R.id.radar_ll);
        llZhao = rootView.findViewById(R.id.zhao_ll);
        llLight = rootView.findViewById(R.id.light_ll);
        tvTemp = rootView.findViewById(R.id.temp_tv);
        tvRadar = rootView.findViewById(R.id.radar_tv);
        tvZhao = rootView.findViewById(R.id.zhao_tv);
        tvLight = rootView.findViewById(R.id.light_tv);
        tvStartOver = rootView.findViewById(R.id.start_over);

        // Cancelability is not set here; onClick sets it each time it shows the dialog.
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();

        // A short click requests a reading and a long click opens that row's settings popup.
        llTemp.setOnClickListener(this);
        llRadar.setOnClickListener(this);
        llZhao.setOnClickListener(this);
        llLight.setOnClickListener(this);
        tvStartOver.setOnClickListener(this);
        llTemp.setOnLongClickListener(this);
        llRadar.setOnLongClickListener(this);
        llZhao.setOnLongClickListener(this);
        llLight.setOnLongClickListener(this);
    }

    /**
     * Reloads all eight settings, using defaults when a key is missing; on a fresh install, for
     * example, etLight is 200 and etTemp is 15. The edit handler calls it again after each save,
     * so the fields keep matching what is stored.
     */
    private void initData() {
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        sp = getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        etLight = sp.getInt("sensor_light", 200);
        etTemp = sp.getInt("sensor_temp", 15);
        etZhao = sp.getInt("sensor_zhao", 500);
        etLightAline = sp.getInt("sensor_light_aline", 0);
        etMinLight = sp.getInt("sensor_min_light", 10);
        etRadar24 = sp.getInt("sensor_radar_24", 0);
        etRadar58 = sp.getInt("sensor_radar_58", 0);
        etBlackLight = sp.getInt("sensor_black_light", 100);
    }


    /**
     * Raw byte buffers are not used by this fragment; readings arrive as text through onTypeClick.
     */
    @Override
    public void transportByte(byte[] buffer, int size) {

    }

    /**
     * Types 4 to 7 each fill one row and type 8 fills all rows at once; any other type is ignored.
     */
    @Override
    public void onTypeClick(String message, int atmType) {
        // A callback that arrives before onCreateView has bound the views is dropped rather than
        // written to null views.
        if (tvTemp == null || tvRadar == null || tvZhao == null || tvLight == null) {
            return;
        }
        switch (atmType) {
            case 4:
                this.tvTemp.setText(message);
                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;
            case 5:
                this.tvRadar.setText(message);
                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;
            case 6:
                this.tvZhao.setText(message);
                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;
            case 7:
                this.tvLight.setText(message);
                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;
            // The message needs at least three comma-separated parts. For example, "320,25,180"
            // puts 320 in the illuminance row, 25 in the temperature row and 180 in the light row,
            // and leaves the radar row unchanged.
            case 8:
                // comma separated: illuminance, temperature, light, optional radar
                String[] s = message.split(",");
                this.tvZhao.setText(s[0]);
                this.tvTemp.setText(s[1]);
                this.tvLight.setText(s[2]);
                if (s.length > 3)
                    this.tvRadar.setText(s[3]);
                // Setting the label to R.string.gblb makes the next tap on start_over take the
                // branch that sends sendEquNum43_25.
                this.tvStartOver.setText(resources.getString(R.string.gblb));

                if (tipDialog.isShowing()) tipDialog.dismiss();
                break;


        }
    }

    /**
     * Each row shows the loading dialog and calls its own send method. On true a toast is shown
     * and the dialog stays up until onTypeClick delivers the reading; on false the dialog is
     * dismissed at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.temp_ll:
                tipDialog.show();
                // Being cancelable lets the user close the dialog with back if no reading ever
                // arrives.
                tipDialog.setCancelable(true);
                if(sensorDataUtil.sendEquNum43_10()){
                    showMessage(resources.getString(R.string.fsxxcg));
                }else{
                    if (tipDialog.isShowing()) tipDialog.dismiss();
                }

                break;
            case R.id.radar_ll:
                tipDialog.show();
                tipDialog.setCancelable(true);
                if(sensorDataUtil.sendEquNum43_20()){
                    showMessage(resources.getString(R.string.fsxxcg));
                }else{
                    if (tipDialog.isShowing()) tipDialog.dismiss();
                }
                break;
            case R.id.zhao_ll:
                tipDialog.show();
                tipDialog.setCancelable(true);
                if(sensorDataUtil.sendEquNum43_07()){
                    showMessage(resources.getString(R.string.fsxxcg));
                }else{
                    if (tipDialog.isShowing()) tipDialog.dismiss();
                }
                break;
            case R.id.light_ll:
                tipDialog.show();
                tipDialog.setCancelable(true);
                if(sensorDataUtil.sendEquNum43_08()){
                    showMessage(resources.getString(R.string.fsxxcg));
                }else{
                    if (tipDialog.isShowing()) tipDialog.dismiss();
                }
                break;
            case R.id.start_over:
                // The label's current text chooses the command. If it equals R.string.kslb,
                // sendEquNum43_21 is sent and the label becomes gblb; otherwise sendEquNum43_25 is
                // sent and the label becomes kslb.
                if(tvStartOver.getText().equals(resources.getString(R.string.kslb))){
                    if(sensorDataUtil.sendEquNum43_21()){
                        // The label changes only when the send returns true, so a failed send
                        // leaves the toggle where it was.
                        tvStartOver.setText(resources.getString(R.string.gblb));
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                }else{
                    if(sensorDataUtil.sendEquNum43_25()){
                        tvStartOver.setText(resources.getString(R.string.kslb));
                        showMessage(resources.getString(R.string.fsxxcg));
                    }
                }
                break;
        }
    }
    /**
     * Posts to the UI thread through the host activity kept in ctx, so callers on other threads
     * may use it, also after the fragment is detached.
     */
    void showMessage(final  String str){
        ((Activity) ctx).runOnUiThread(() -> {
            Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * etValue fills the input and title heads the dialog; which setting is saved is taken from
     * lastIndex, not from these arguments. Invalid input returns from the confirm handler without
     * dismissing, so the dialog stays open for a correction.
     */
    private void showEditTextDialog(int etValue, String title) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(ctx);
        // The phone input type lets the user type signs and symbols as well as digits, so the
        // confirm handler filters the text first.
        builder.setTitle(title)
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setDefaultText(etValue + "")
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    // The text is read when confirm is pressed, so it reflects the final edit.
                    String str = builder.getEditText().getText().toString();
                    // A value that is no int (a symbol the phone keyboard allows, or an overlong
                    // number) is below every range, so it takes its branch's out-of-range path.
                    if (!str.matches("[+-]?0*\\d{1,9}|")) str = String.valueOf(Integer.MIN_VALUE);
                    // Only 0 to 7 have branches; any other lastIndex does nothing and leaves the
                    // dialog open.
                    switch (lastIndex) {
                        case 0:
                            // The empty check must come before parseInt, because parseInt("")
                            // throws NumberFormatException.
                            if (str.equals("")) {
                                showMessage("亮度值更新失败，不能为空");
                                return;
                            }
                            // Both bounds are inclusive: 2000 is accepted and 2001 is rejected.
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 2000) {
                                showMessage("亮度值更新失败，范围:0-2000");
                                return;
                            }
                            // A valid value equal to the cached one skips the write and the toast,
                            // and only closes the dialog.
                            if (etLight != Integer.parseInt(str)) {
                                etLight = Integer.parseInt(str);
                                // commit writes synchronously, so the value is stored before
                                // initData reads it back.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light", etLight);
                                editor.commit();
                                showMessage("亮度值更新成功");
                                // Inside the lambda, this still refers to the fragment, so all
                                // cached fields are reloaded.
                                this.initData();
                            }
                            // Reached only by valid input, whether the value changed or not.
                            dialog.dismiss();
                            break;
                        case 1:
                            if (str.equals("")) {
                                showMessage("照度值更新失败，不能为空");
                                return;
                            }
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 2000) {
                                showMessage("照度值更新失败，范围:0-2000");
                                return;
                            }
                            if (etZhao != Integer.parseInt(str)) {
                                etZhao = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_zhao", etZhao);
                                editor.commit();
                                showMessage("照度值更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 2:
                            if (str.equals("")) {
                                showMessage("温度值更新失败，不能为空");
                                return;
                            }
                            // This is the only range with negative values; "-20" passes and "-21"
                            // fails.
                            if (Integer.parseInt(str) < -20 || Integer.parseInt(str) > 70) {
                                showMessage("温度值更新失败，范围:-20～70");
                                return;
                            }
                            if (etTemp != Integer.parseInt(str)) {
                                etTemp = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_temp", etTemp);
                                editor.commit();
                                showMessage("温度值更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 3:
                            if (str.equals("")) {
                                showMessage("亮度校准值更新失败，不能为空");
                                return;
                            }
                            // The upper bound 65536 is inclusive, so 65536 itself is accepted.
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 65536) {
                                showMessage("亮度校准值更新失败，范围:0-65536");
                                return;
                            }
                            if (etLightAline != Integer.parseInt(str)) {
                                etLightAline = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_light_aline", etLightAline);
                                editor.commit();
                                showMessage("亮度校准值更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 4:
                            if (str.equals("")) {
                                showMessage("最小亮度值更新失败，不能为空");
                                return;
                            }
                            // This range is narrower than the others: 100 passes and 101 fails.
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 100) {
                                showMessage("最小亮度值更新失败，范围:0-100");
                                return;
                            }
                            if (etMinLight != Integer.parseInt(str)) {
                                etMinLight = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_min_light", etMinLight);
                                editor.commit();
                                showMessage("最小亮度值更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 5:
                            if (str.equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            // The 24G value uses the same inclusive 0 to 2000 range as the light
                            // values.
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 2000) {
                                showMessage("更新失败，范围:0-2000");
                                return;
                            }
                            if (etRadar24 != Integer.parseInt(str)) {
                                etRadar24 = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_24", etRadar24);
                                editor.commit();
                                showMessage("更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 6:
                            if (str.equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            // The 5.8G value uses the same inclusive 0 to 2000 range.
                            if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 2000) {
                                showMessage("更新失败，范围:0-2000");
                                return;
                            }
                            if (etRadar58 != Integer.parseInt(str)) {
                                etRadar58 = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_radar_58", etRadar58);
                                editor.commit();
                                showMessage("更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                        case 7:
                            if (str.equals("")) {
                                showMessage("更新失败，不能为空");
                                return;
                            }
                            // Unlike the other ranges, the lower bound is 1, so 0 is rejected.
                            if (Integer.parseInt(str) < 1 || Integer.parseInt(str) > 2000) {
                                showMessage("更新失败，范围:1-2000");
                                return;
                            }
                            if (etBlackLight != Integer.parseInt(str)) {
                                etBlackLight = Integer.parseInt(str);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("sensor_black_light", etBlackLight);
                                editor.commit();
                                showMessage("更新成功");
                                this.initData();
                            }
                            dialog.dismiss();
                            break;
                    }
                })
                .create(mCurrentDialogStyle).show();
        // Runs after show so the cursor lands after the default text; typing then appends to it.
        builder.getEditText().setSelection(builder.getEditText().getText().length());
    }

    /**
     * Builds the temperature popup with a single item, which selects index 2 and edits etTemp.
     */
    private void initNormalPopupIfNeed() {
        if (mTempPopup == null) {
            // 初始化
            mTempPopup = QMUIPopups.popup(ctx);
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // FrameLayout params are used because the popup hosts this layout as its content view.
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 15dp is converted to pixels for this density; the same value pads all four sides.
            int padding = QMUIDisplayHelper.dp2px(ctx, 15);
            linearLayout.setPadding(padding, padding, padding, padding);


            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.white_hui);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            textView.setPadding(0, 0, 0, 0);
            textView.setText("恒温度(被照物)");
            linearLayout.addView(textView);
            mTempPopup.view(linearLayout);
            // etTemp is read when the item is clicked, not when the popup is built, so the dialog
            // shows the latest stored value.
            textView.setOnClickListener((v) -> {
                lastIndex = 2;
                showEditTextDialog(etTemp, "恒温度(被照物)");
            });
        }
    }

    /**
     * Builds the light popup with one item that has empty text and no click listener, so it opens
     * no dialog.
     */
    private void initLightPopupIfNeed() {
        if (mLightPopup == null) {
            // 初始化
            mLightPopup = QMUIPopups.popup(ctx);
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(ctx, 15);
            linearLayout.setPadding(padding, padding, padding, padding);


            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.white_hui);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            textView.setPadding(0, 0, 0, 0);
            textView.setText("");
            linearLayout.addView(textView);
            mLightPopup.view(linearLayout);
        }
    }

    /**
     * Builds the illuminance popup with four items, which map to lastIndex 0, 1, 3 and 7 and to
     * the fields etLight, etZhao, etLightAline and etBlackLight.
     */
    private void initZhaoPopupIfNeed() {
        if (mZhaoPopup == null) {
            // 初始化
            mZhaoPopup = QMUIPopups.popup(ctx);
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(ctx, 15);
            linearLayout.setPadding(padding, padding, padding, padding);


            TextView tv = new TextView(ctx);
            tv.setBackgroundResource(R.drawable.white_hui);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tv.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv.setPadding(0, 0, 0, 0);
            tv.setText("最低照度(恒温)");
            linearLayout.addView(tv);

            // One params object with a top margin is shared by the second, third and fourth items,
            // which spaces them below the first item; the first has no margin.
            LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTv.setMargins(0, padding, 0, 0);
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.white_hui);
            textView.setLayoutParams(lpTv);
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            textView.setText("恒照度");
            linearLayout.addView(textView);

            TextView tv1 = new TextView(ctx);
            tv1.setBackgroundResource(R.drawable.white_hui);
            tv1.setLayoutParams(lpTv);
            tv1.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv1.setText("照度校准");
            linearLayout.addView(tv1);

            TextView tv2 = new TextView(ctx);
            tv2.setBackgroundResource(R.drawable.white_hui);
            tv2.setLayoutParams(lpTv);
            tv2.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv2.setText("黑天灯亮照度值");
            linearLayout.addView(tv2);

            mZhaoPopup.view(linearLayout);

            // Each listener sets lastIndex before it opens the dialog, so the confirm handler
            // checks and saves the setting that belongs to this item.
            tv.setOnClickListener((v) -> {
                lastIndex = 0;
                showEditTextDialog(etLight, "最低照度(恒温)");
            });
            textView.setOnClickListener((v) -> {
                lastIndex = 1;
                showEditTextDialog(etZhao, "恒照度");
            });
            tv1.setOnClickListener((v) -> {
                lastIndex = 3;
                showEditTextDialog(etLightAline, "照度校准");
            });
            tv2.setOnClickListener((v) -> {
                lastIndex = 7;
                showEditTextDialog(etBlackLight, "黑天灯亮照度值");
            });

        }
    }

    /**
     * Builds the radar popup. Its first three items map to lastIndex 4, 5 and 6; the fourth sends
     * a command directly, without an edit dialog.
     */
    private void initRadarPopupIfNeed() {
        if (mRadarPopup == null) {
            // 初始化
            mRadarPopup = QMUIPopups.popup(ctx);
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(ctx, 15);
            linearLayout.setPadding(padding, padding, padding, padding);


            TextView tv = new TextView(ctx);
            tv.setBackgroundResource(R.drawable.white_hui);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tv.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv.setPadding(0, 0, 0, 0);
            tv.setText("雷达无人最小亮度");
            linearLayout.addView(tv);

            LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTv.setMargins(0, padding, 0, 0);
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.white_hui);
            textView.setLayoutParams(lpTv);
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            textView.setText("雷达延时(24G)");
            linearLayout.addView(textView);

            TextView tv1 = new TextView(ctx);
            tv1.setBackgroundResource(R.drawable.white_hui);
            tv1.setLayoutParams(lpTv);
            tv1.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv1.setText("雷达延时(5.8G)");
            linearLayout.addView(tv1);

            TextView tv2 = new TextView(ctx);
            tv2.setBackgroundResource(R.drawable.white_hui);
            tv2.setLayoutParams(lpTv);
            tv2.setLineSpacing(QMUIDisplayHelper.dp2px(ctx, 4), 1.0f);
            tv2.setText("感应雷达输出有线信号使能");
            linearLayout.addView(tv2);

            mRadarPopup.view(linearLayout);

            tv.setOnClickListener((v) -> {
                lastIndex = 4;
                showEditTextDialog(etMinLight, "雷达无人最小亮度");
            });
            textView.setOnClickListener((v) -> {
                lastIndex = 5;
                showEditTextDialog(etRadar24, "雷达延时(24G)");
            });
            tv1.setOnClickListener((v) -> {
                lastIndex = 6;
                showEditTextDialog(etRadar58, "雷达延时(5.8G)");
            });
            tv2.setOnClickListener((v) -> {
                // No loading dialog is shown, and when the send returns false no message appears.
                if(sensorDataUtil.sendEquNum43_29()){
                    showMessage("发送成功");
                }

            });

        }

    }

    /**
     * Sets the animation and direction on each show, then anchors the popup to the pressed row.
     * Temperature and radar prefer to open below the row, while illuminance and light prefer to
     * open above it.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.temp_ll:
                initNormalPopupIfNeed();
                mTempPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mTempPopup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                mTempPopup.show(view);
                // Returning true consumes the long press, so the row's short-click request is not
                // sent as well.
                return true;
            case R.id.radar_ll:
                initRadarPopupIfNeed();
                mRadarPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mRadarPopup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                mRadarPopup.show(view);
                return true;
            case R.id.zhao_ll:
                initZhaoPopupIfNeed();
                mZhaoPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mZhaoPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mZhaoPopup.show(view);
                return true;
            case R.id.light_ll:
                initLightPopupIfNeed();
                mLightPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mLightPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mLightPopup.show(view);
                return true;
        }
        // Only the four rows register for long clicks, so this branch is reached only by some
        // other view.
        return false;
    }

    @Override
    public void onResume() {
        // No state is refreshed on resume; values are reloaded in onCreateView and after each
        // save.
        super.onResume();
    }
}
