/*
 * Stand-in for the QR scanner module's CaptureActivity, which no registry serves; the camera is a
 * device. The text that the camera would read is typed in, and OK hands it back as the scan result.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText text = new EditText(this);
        text.setHint("二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text.getText().toString()));
            finish();
        });
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }
}
