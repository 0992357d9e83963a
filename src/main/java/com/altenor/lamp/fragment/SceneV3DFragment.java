/*
 * Shows four scene buttons, A to D, that each send one fixed command to the device through
 * SendEquDataV3DUtil. After a send that reports success, the chosen button turns red and the other
 * three white. A long press opens one shared popup whose single entry leads to a rename dialog.
 * lastIndex carries which button was pressed from onLongClick to that dialog. Names of 1 to 4
 * characters are saved in the "atm_config" preferences under v3DnameA to v3DnameD, and initViews
 * reads them back as the button labels, with string resources as defaults.
 */
package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.altenor.lamp.R;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.util.SendEquDataV3DUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景
 */
@SuppressLint("ValidFragment")
public class SceneV3DFragment extends Fragment implements ToFragmentListener, View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater inflater;
    private Resources resources;
    private View rootView;

    /**
     * The buttons are named after the scene letters A to D.
     */
    private Button btA, btB, btC, btD;

    private Context ctx;

    /**
     * The popup is built on the first long press and then reused for all four buttons.
     */
    QMUIPopup mNormalPopup;
    QMUITipDialog tipDialog;
    List<SceneSettingModel> sceneList;
    CacheTaskDb cacheDb;
    private SendEquDataV3DUtil sendEquDataV3DUtil;

    /**
     * ctx must be an Activity, because showMessage casts it to one.
     */
    public SceneV3DFragment(Context ctx) {
        this.ctx = ctx;
        sendEquDataV3DUtil = new SendEquDataV3DUtil(ctx);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SceneV3DFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is null only after the no-argument constructor, so the host and a new send helper
        // are taken here.
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataV3DUtil = new SendEquDataV3DUtil(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_scene_v3d, null);
        resources = ctx.getResources();
        initViews();
        return rootView;
    }

    private void initViews() {
        // sp must be loaded before the labels below are read from it. It stays the store the
        // rename dialog writes to.
        sp = getActivity().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
        cacheDb = new CacheTaskDb(ctx);
        tipDialog = new QMUITipDialog.Builder(ctx)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.zhengzaijiazai))
                .create();
        btA = rootView.findViewById(R.id.a_bt);
        btB = rootView.findViewById(R.id.b_bt);
        btC = rootView.findViewById(R.id.c_bt);
        btD = rootView.findViewById(R.id.d_bt);
        // Each label falls back to its own string resource until the user saves a name for that
        // button.
        btA.setText(sp.getString("v3DnameA", resources.getString(R.string.cldk)));
        btB.setText(sp.getString("v3DnameB", resources.getString(R.string.dm)));
        btC.setText(sp.getString("v3DnameC", resources.getString(R.string.clgb)));
        btD.setText(sp.getString("v3DnameD", resources.getString(R.string.cltz)));
        btA.setOnClickListener(this);
        btB.setOnClickListener(this);
        btC.setOnClickListener(this);
        btD.setOnClickListener(this);
        btA.setOnLongClickListener(this);
        btB.setOnLongClickListener(this);
        btC.setOnLongClickListener(this);
        btD.setOnLongClickListener(this);
    }

    /**
     * sceneList is reset to an empty list on every resume.
     */
    void initData() {
        sceneList = new ArrayList<>();
    }

    /**
     * The send runs on the main thread inside the click. Only a send that returns true gives the
     * toast and the highlight; on false nothing changes on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_bt:
                    // Button A sends command 43_01. B sends 43_05, C sends 43_02 and D sends
                    // 43_03, so their order does not follow the button order.
                    if (sendEquDataV3DUtil.sendEquNum43_01()){
                            showMessage("发送成功");
                            updateSceneBack(0);
                    }
                break;
            case R.id.b_bt:
                if (sendEquDataV3DUtil.sendEquNum43_05()){
                        showMessage("发送成功");
                    updateSceneBack(1);
                }
                break;
            case R.id.c_bt:
                if (sendEquDataV3DUtil.sendEquNum43_02()) {
                    showMessage("发送成功");
                    updateSceneBack(2);
                }
                break;
            case R.id.d_bt:
                if (sendEquDataV3DUtil.sendEquNum43_03()) {
                    showMessage("发送成功");
                    updateSceneBack(3);
                }
                break;
        }
    }

    /**
     * num 0 to 3 selects A to D; that one turns red and the other three white. Any other num
     * leaves all colours unchanged.
     */
    void updateSceneBack(int num) {
        switch (num) {
            case 0:
                btA.setTextColor(Color.RED);
                btB.setTextColor(Color.WHITE);
                btC.setTextColor(Color.WHITE);
                btD.setTextColor(Color.WHITE);
                break;
            case 1:
                btA.setTextColor(Color.WHITE);
                btB.setTextColor(Color.RED);
                btC.setTextColor(Color.WHITE);
                btD.setTextColor(Color.WHITE);
                break;
            case 2:
                btA.setTextColor(Color.WHITE);
                btB.setTextColor(Color.WHITE);
                btC.setTextColor(Color.RED);
                btD.setTextColor(Color.WHITE);
                break;
            case 3:
                btA.setTextColor(Color.WHITE);
                btB.setTextColor(Color.WHITE);
                btC.setTextColor(Color.WHITE);
                btD.setTextColor(Color.RED);
                break;
        }
    }

    /**
     * The listener callbacks are implemented with no action.
     */
    @Override
    public void transportByte(byte[] bytes, int num) {

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Posts the toast through runOnUiThread, so ctx must be an Activity.
     */
    void showMessage(String msg) {
        ((Activity) ctx).runOnUiThread(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * 7, 8, 9 and 10 stand for buttons A, B, C and D. It starts at 7, so A is the target if the
     * dialog opens before any long press.
     */
    int lastIndex = 7;

    /**
     * Returning true consumes the long press, so the button's ordinary click, which would send its
     * command, does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        // Each case records its button in lastIndex before the shared popup is shown above it.
        switch (v.getId()) {
            case R.id.a_bt:
                lastIndex = 7;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.b_bt:
                lastIndex = 8;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.c_bt:
                lastIndex = 9;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
            case R.id.d_bt:
                lastIndex = 10;
                initNormalPopupIfNeed();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_TOP);
                mNormalPopup.show(v);
                return true;
        }
        // A view that is not one of the four buttons is left unhandled.
        return false;
    }

    private SharedPreferences sp;
    /**
     * Passed to create() so the rename dialog uses the QMUI dialog style.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Builds once a vertical layout with 15 dp padding holding one clickable text row. The same
     * view serves every button, because lastIndex, not the popup, identifies the target.
     */
    private void initNormalPopupIfNeed() {
        if (mNormalPopup == null) {
            mNormalPopup = QMUIPopups.popup(getContext());
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            int padding = QMUIDisplayHelper.dp2px(getContext(), 15);
            linearLayout.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 15 dp padding value is reused as the row's top margin.
            tvParams.setMargins(0, padding, 0, 0);
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(tvParams);
            tv.setBackgroundResource(R.drawable.white_hui);
            tv.setLineSpacing(QMUIDisplayHelper.dp2px(getContext(), 4), 1f);
            tv.setText(resources.getString(R.string.ggmc));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_description));
            linearLayout.addView(tv);


            mNormalPopup.view(linearLayout);
            // The listener only opens the dialog; it does not pass which button was long-pressed,
            // so the dialog reads lastIndex.
            tv.setOnClickListener(v -> {
                showEditTextDialog();
            });
        }
    }

    private void showEditTextDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle(resources.getString(R.string.xgcjmc))
                .setPlaceholder(resources.getString(R.string.zcsrcs))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(resources.getString(R.string.quxiao), (dialog, index) -> dialog.dismiss())
                .addAction(resources.getString(R.string.queding), (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    // Only names of 1 to 4 characters are saved. For example, "Home" (4) is stored
                    // and shown, while "Hello" (5) falls to the length toast.
                    if (text != null && text.length() > 0 && text.length() < 5) {
                        SharedPreferences.Editor editor = sp.edit();
                        // lastIndex picks both the preference key and the button whose label
                        // changes, so the saved name and the shown name stay in step.
                        switch (lastIndex) {
                            case 7:
                                editor.putString("v3DnameA", "" + text);
                                btA.setText("" + text);
                                break;
                            case 8:
                                editor.putString("v3DnameB", "" + text);
                                btB.setText("" + text);
                                break;
                            case 9:
                                editor.putString("v3DnameC", "" + text);
                                btC.setText("" + text);
                                break;
                            case 10:
                                editor.putString("v3DnameD", "" + text);
                                btD.setText("" + text);
                                break;
                        }
                        // commit writes the name synchronously before the dialog closes.
                        editor.commit();
                        dialog.dismiss();
                    } else if (text != null && text.length() > 4) {
                        Toast.makeText(getActivity(), resources.getString(R.string.cccd), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), resources.getString(R.string.qsrmc), Toast.LENGTH_SHORT).show();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    /**
     * The position callback is implemented with no action.
     */
    @Override
    public void onTypeClick(String value,int position) {

    }
}
