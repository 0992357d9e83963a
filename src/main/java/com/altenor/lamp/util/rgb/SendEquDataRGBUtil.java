/*
 * Builds short command frames starting with 67 (0x43) for the RGB lamp and sends them through the
 * service held statically by EquipmentRGBActivity. Each write method calls deviceOnline, which
 * tests only the device reference and queues a failure tip on the main thread when it is null. It
 * then truncates its int arguments to bytes and returns whether the send succeeded. A failed send
 * queues the fssb tip and falls through to return false; the final byte of every frame stays zero.
 */
package com.altenor.lamp.util.rgb;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.rgb.EquipmentRGBActivity;

public class SendEquDataRGBUtil {

    Context context;

    /**
     * Binds the handler to the context's main looper so tips can be requested from any thread;
     * resources are cached for the message strings.
     */
    public SendEquDataRGBUtil(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        resources = context.getResources();
    }
    QMUITipDialog errorDialog;

    private final Handler handler;
    private Resources resources;

    /**
     * Posts a failure tip to the main thread and dismisses that same dialog 1500 ms later, even if
     * a newer call has replaced errorDialog.
     */
    public void showMessage(final String message) {
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(message)
                    .create();
            errorDialog.show();
            handler.postDelayed(errorDialog::dismiss,1500);
        });
    }
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 设备在线
     *
     * @return 是否在线
     */
    boolean deviceOnline() {
        // Only the device reference is tested; the write methods then use mService directly.
        if (EquipmentRGBActivity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 指令2.2RGB数字指令
     * @param red 红
     * @param green 绿
     * @param blue 蓝
     * @param white 白
     * @return 是否发送
     */
    public boolean writeLuxValueV2_Num22(int red,int green,int blue,int white) {
        // Seven-byte frame 67, 34 (0x22), red, green, blue, white, 0; each channel keeps its low 8
        // bits, so 256 is sent as 0.
        if (deviceOnline()) {
            byte[] ayte = new byte[7];
            ayte[0] = 67;
            ayte[1] = 34;
            ayte[2] = (byte) red;
            ayte[3] = (byte) green;
            ayte[4] = (byte) blue;
            ayte[5] = (byte) white;
            if (!EquipmentRGBActivity.mService.sendDataToEquipment(ayte)) {
                showMessage(resources.getString(R.string.fssb));
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 指令2.1光强模式
     * @return 是否发送
     */
    public boolean writeLuxValueV2_Num21(int rgbCwx) {
        // Four-byte frame 67, 33 (0x21), rgbCwx, 0.
        if (deviceOnline()) {
            byte[] ayte = new byte[4];
            ayte[0] = 67;
            ayte[1] = 33;
            ayte[2] = (byte) rgbCwx;
            if (!EquipmentRGBActivity.mService.sendDataToEquipment(ayte)) {
                showMessage(resources.getString(R.string.fssb));
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 指令2.4，先写len再写time
     */
    public boolean writeLuxValueV2_Num24(int time,int len) {
        // Arguments arrive as (time, len) but are written len first: 67, 36, len, time, 0.
        if (deviceOnline()) {
            byte[] ayte = new byte[5];
            ayte[0] = 67;
            ayte[1] = 36;
            ayte[2] = (byte) len;
            ayte[3] = (byte) time;
            if (!EquipmentRGBActivity.mService.sendDataToEquipment(ayte)) {
                showMessage(resources.getString(R.string.fssb));
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 写入倒计时指令
     */
    public boolean writeLuxValueV2_Num23(int time) {
        // Four-byte frame 67, 35, time, 0, the same layout as WriteLuxValueUtil.sendEquNum43_23.
        if (deviceOnline()) {
            byte[] ayte = new byte[4];
            ayte[0] = 67;
            ayte[1] = 35;
            ayte[2] = (byte) time;
            if (!EquipmentRGBActivity.mService.sendDataToEquipment(ayte)) {
                showMessage(resources.getString(R.string.fssb));
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 写入视频模式
     */
    public boolean writeLuxValueV2_Num25(int time) {
        // Four-byte frame 67, 37, time, 0; only the command byte differs from
        // writeLuxValueV2_Num23.
        if (deviceOnline()) {
            byte[] ayte = new byte[4];
            ayte[0] = 67;
            ayte[1] = 37;
            ayte[2] = (byte) time;
            if (!EquipmentRGBActivity.mService.sendDataToEquipment(ayte)) {
                showMessage(resources.getString(R.string.fssb));
            } else {
                return true;
            }
        }
        return false;
    }
}
