/*
 * Drives an RGB lamp through SendEquDataRGBUtil. A colour ring and a brightness bar both send the
 * colour and brightness together, two switches send on/off and white mode, and four buttons toggle
 * scene slots 0 to 3. The last colour and brightness are kept in fields, so each send carries the
 * current values of both. All listeners are attached in initViews while the view is created.
 */
package com.altenor.lamp.fragment.rgb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.interfaces.ToFragmentListener;
import com.altenor.lamp.util.rgb.SendEquDataRGBUtil;
import com.altenor.lamp.widget.ColorPickerView;

@SuppressLint("ValidFragment")
public class SceneRGBFragment extends Fragment implements ToFragmentListener, View.OnClickListener, View.OnLongClickListener {

    LayoutInflater inflater;
    Context ctx;
    View v;
    Resources resources;

    ColorPickerView cpv;
    SwitchButton switchOpen, switchWhite;
    SeekBar seekBar;
    Button num1, num2, num3, num4;

    /**
     * Per-button toggle state; each click flips it and sends 1 or 0. All start false, so the first
     * click on a button sends 1.
     */
    boolean num1B = false, num2B = false, num3B = false, num4B = false;
    /**
     * Last colour sent, 0 until the ring reports a colour; sendEquRGB pairs it with light.
     */
    int sendR;
    int sendG;
    int sendB;
    /**
     * Brightness sent with the colour, kept at twice the bar's progress.
     */
    int light = 0;

    SendEquDataRGBUtil sendEquDataRGBUtil;

    /**
     * Stores ctx and builds the send helper at once, so onCreate skips its own setup for fragments
     * made this way.
     */
    public SceneRGBFragment(Context context) {
        ctx = context;
        sendEquDataRGBUtil = new SendEquDataRGBUtil(context);
    }

    /** For the fragment manager, which makes the fragment again this way (e.g. after rotation). */
    public SceneRGBFragment() {
    }

    /** A fragment made by the empty constructor takes its host as ctx. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
            sendEquDataRGBUtil = new SendEquDataRGBUtil(ctx);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        v = inflater.inflate(R.layout.fragment_scene_rgb, null);
        // Resources come from ctx and supply the toast text.
        resources = ctx.getResources();
        initViews();
        return v;
    }

    private void initViews() {

        cpv = v.findViewById(R.id.cpv);
        switchOpen = v.findViewById(R.id.switch_button_open);
        switchWhite = v.findViewById(R.id.switch_button_white);
        seekBar = v.findViewById(R.id.seek_bar);

        num1 = v.findViewById(R.id.num1);
        num2 = v.findViewById(R.id.num2);
        num3 = v.findViewById(R.id.num3);
        num4 = v.findViewById(R.id.num4);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 50 gives light 100. Every change sends, including ones not
                // made by the user, and it uses the stored colour, which is 0/0/0 before any pick.
                light = progress * 2;
                sendEquRGB();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        switchOpen.setOnCheckedChangeListener((view, isChecked) -> {
            // Checked sends 1 and unchecked sends 0.
            int open = isChecked ? 1 : 0;
            sendEquDataRGBUtil.writeLuxValueV2_Num21(open);
        });
        switchWhite.setOnCheckedChangeListener((view, isChecked) -> {
            int white = isChecked ? 1 : 0;
            sendEquDataRGBUtil.writeLuxValueV2_Num23(white);
        });

        // 给环设置监听器
        cpv.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {

            public void onColorChanged(int r, int g, int b) {
                // Pure black is dropped, so the ring never sends an all-zero colour. A colour
                // equal to the last one sent is also skipped, so it is not sent twice.
                if (r == 0 && g == 0 && b == 0) {
                    return;
                }
                if (r == sendR && g == sendG && b == sendB) {
                    return;
                }
                sendR = r;
                sendG = g;
                sendB = b;
                sendEquRGB();
            }

            // Same filter as onColorChanged, so dragging sends once for each new colour it passes.
            public void onMoveColor(int r, int g, int b) {
                if (r == 0 && g == 0 && b == 0) {
                    return;
                }
                if (r == sendR && g == sendG && b == sendB) {
                    return;
                }
                sendR = r;
                sendG = g;
                sendB = b;
                sendEquRGB();
            }
        });
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
    }

    void sendEquRGB() {
        sendEquDataRGBUtil.writeLuxValueV2_Num22(sendR, sendG, sendB, light);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.num1:
                // The flag flips before the send and stays flipped even if the send fails. The
                // second argument gives the slot index: 0 to 3 for num1 to num4.
                num1B = !num1B;
                int num1Integer = num1B ? 1 : 0;
                //保存情景发送成功
                if (sendEquDataRGBUtil.writeLuxValueV2_Num24(num1Integer, 0)) {
                    // The toast appears only when the helper reports success.
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.num2:
                num2B = !num2B;
                int num2Integer = num2B ? 1 : 0;
                //保存情景发送成功
                if (sendEquDataRGBUtil.writeLuxValueV2_Num24(num2Integer, 1)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.num3:
                num3B = !num3B;
                int num3Integer = num3B ? 1 : 0;
                //保存情景发送成功
                if (sendEquDataRGBUtil.writeLuxValueV2_Num24(num3Integer, 2)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
            case R.id.num4:
                num4B = !num4B;
                int num4Integer = num4B ? 1 : 0;
                //保存情景发送成功
                if (sendEquDataRGBUtil.writeLuxValueV2_Num24(num4Integer, 3)) {
                    showMessage(resources.getString(R.string.fsxxcg));
                }
                break;
        }
    }

    void showMessage(final String msg) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {


        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    void initData() {
    }

    @Override
    public void onTypeClick(String dataArray, int state) {

    }

    @Override
    public void transportByte(byte[] value, int len) {

    }

}
