/*
 * Debug screen that turns two switch buttons into single-value device writes. Each switch's
 * checked state is sent as 1 (on) or 0 (off) through the SendEquDataRGBUtil created in onCreate,
 * one write method per switch.
 */
package com.altenor.lamp.activity.rgb;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suke.widget.SwitchButton;
import com.altenor.lamp.R;
import com.altenor.lamp.util.rgb.SendEquDataRGBUtil;

public class DebugRGBActivity extends AppCompatActivity implements View.OnClickListener {
    private Resources resources;
    SendEquDataRGBUtil sendEquDataRGBUtil;
    SwitchButton switchWhite;
    SwitchButton switchYjms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_rgb);
        // Built before initView because the switch listeners registered there call this helper on
        // every toggle.
        sendEquDataRGBUtil = new SendEquDataRGBUtil(this);
        resources = getResources();
        initView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }


    void initView() {
        //白灯
        switchWhite = findViewById(R.id.switch_button_white);
        switchYjms = findViewById(R.id.switch_yjms);
        // Sends on every checked-state change, so toggling on then off issues two writes: 1 then
        // 0.
        switchWhite.setOnCheckedChangeListener((view, isChecked) -> {
            //白灯
            sendEquDataRGBUtil.writeLuxValueV2_Num23(isChecked?1:0);
        });

        // Same 1/0 mapping as the white switch, but through the separate Num25 write.
        switchYjms.setOnCheckedChangeListener((view, isChecked) -> {
            sendEquDataRGBUtil.writeLuxValueV2_Num25(isChecked?1:0);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    void showMessageToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
