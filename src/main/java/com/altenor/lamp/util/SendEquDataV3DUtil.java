/*
 * Builds short command frames for a connected lamp and hands them to the static service held by
 * EquipmentV3DActivity. Every public sender first calls deviceOnline, which checks the activity's
 * static device and shows a failure tip when it is null. writeLuxValueV2 picks a frame layout by
 * mode, while the sendEquNum methods send fixed or lightly parameterised frames and show a tip
 * when sending fails. Tips are posted through a Handler on the main looper, so callers may run on
 * any thread.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.EquipmentV3DActivity;

import java.util.Calendar;

public class SendEquDataV3DUtil {

    /**
     * Bound to the context's main looper in the constructor; both the tip display and its delayed
     * dismissal go through it.
     */
    private final Handler handler;
    private Resources resources;
    Context context;
    /**
     * Overwritten by each showMessage call, so it only refers to the most recent tip.
     */
    QMUITipDialog errorDialog;


    /**
     * 显示信息 切换到主线程中运行
     */
    public void showMessage(String message){
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(message).create();
            errorDialog.show();
            // Each tip closes itself after 1500 ms, so nothing has to dismiss it by hand.
            handler.postDelayed(errorDialog::dismiss, 1500);
        });
    }

    //上下文传递
    public SendEquDataV3DUtil(Context context) {
        this.context = context;
        //初始化UI线程Handler
        handler = new Handler(context.getMainLooper());
        // Cached so the failure strings can be looked up later without the context.
        resources = context.getResources();
    }


    //UI线程执行
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 判断设备是否在线
     */
    boolean deviceOnline() {
        // Reads a static field shared with the activity, so the answer depends on that activity's
        // current state rather than anything held here.
        if (EquipmentV3DActivity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 按模式组包并发送
     */
    public boolean writeLuxValueV2(int lux, int mode) {
        //判断设备连接
        if (!deviceOnline()) return false;
        if (mode == 1) {
            //同步系统时间
            byte[] bytes2 = new byte[10];
            //帧头
            bytes2[0] = 0x43;
            //模式
            bytes2[1] = 0x01;
            //年
            Calendar calendar = Calendar.getInstance();
            // A year in the 2000s becomes its last two digits, so the frame carries 0 to 99 in one
            // byte.
            bytes2[2] = (byte) (calendar.get(Calendar.YEAR) % 2000);
            //星期
            bytes2[3] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1); // 因为是从周日开始的，所以在此减1
            //月
            bytes2[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
            //日
            bytes2[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            //时
            bytes2[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            //分
            bytes2[7] = (byte) calendar.get(Calendar.MINUTE);
            //秒
            bytes2[8] = (byte) calendar.get(Calendar.SECOND);
            // Returns the service's result without showing a tip on failure, unlike the sendEquNum
            // methods.
            if (EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
                return true;
            }
            return false;
        } else if (mode == 2) {
            //不组包
        } else if (mode == 4) {
            //亮度控制
            byte[] bytes2 = new byte[6];
            //帧头
            bytes2[0] = 0x43;
            //模式
            bytes2[1] = 0x04;
            //用不到
            bytes2[2] = (byte) 0xff;
            //用不到
            bytes2[3] = (byte) 0xff;
            //亮度
            bytes2[4] = (byte)lux;
            // Only byte 4 carries data and byte 5 stays 0; lux is cut to its low 8 bits, so 200
            // goes out as 0xC8.
            if (EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
                return true;
            }
            return false;

        } else if (mode == 5) {
            //颜色温度
            byte[] bytes2 = new byte[6];
            //帧头
            bytes2[0] = 0x43;
            //模式
            bytes2[1] = 0x05;
            //用不到
            bytes2[2] = (byte) 0xff;
            //用不到
            bytes2[3] = (byte) 0xff;
            //颜色
            bytes2[4] = (byte) (lux / 100);
            // Integer division turns, for example, 6500 into 65, dropping any remainder below 100.
            if (EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
                return true;
            }
            return false;
        } else if (mode == 6) {
            //9 映射为 0xff，其余加1
            if (lux == 9)
                lux = 0xff;
            else
                lux += 1;
            // After the mapping above, 3 is sent as 4 and 9 as 0xff; the last byte stays 0.
            byte[] bytes2 = new byte[5];
            //帧头
            bytes2[0] = 0x43;
            //模式
            bytes2[1] = 0x06;
            //数值
            bytes2[2] = (byte) lux;
            //用不到
            bytes2[3] = (byte) 0xff;
            if (EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
                return true;
            }
            return false;
        }
        //未组包的模式以空数据发送
        if (EquipmentV3DActivity.mService.sendDataToEquipment(null)) {
            return true;
        }
        return false;
    }

    /**
     * 43 01
     */
    public boolean sendEquNum43_01() {
        //判断设备连接
        if (!deviceOnline()) return false;
        // Like the other fixed senders below, this frame is the two command bytes followed by a
        // 0x00 byte.
        byte[] bytes2 = {0x43, 0x01, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 02
     */
    public boolean sendEquNum43_02() {
        //判断设备连接
        if (!deviceOnline()) return false;
        byte[] bytes2 = {0x43, 0x02, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 03
     */
    public boolean sendEquNum43_03() {
        //判断设备连接
        if (!deviceOnline()) return false;
        byte[] bytes2 = {0x43, 0x03, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 04
     */
    public boolean sendEquNum43_04(byte b1, byte b2, byte b3, byte b4) {
        //判断设备连接
        if (!deviceOnline()) return false;
        // The four caller bytes are copied unchanged between the header and the trailing 0x00.
        byte[] bytes = {0x43, 0x04, b1, b2, b3, b4, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 05
     */
    public boolean sendEquNum43_05() {
        //判断设备连接
        if (!deviceOnline()) return false;
        byte[] bytes2 = {0x43, 0x05, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 06
     */
    public boolean sendEquNum43_22(byte b1) {
        //判断设备连接
        if (!deviceOnline()) return false;
        // Sends mode byte 0x06 with the single caller byte, then 0x00.
        byte[] bytes = {0x43, 0x06, b1, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 44 05
     */
    public boolean sendEquNum44_05() {
        //判断设备连接
        if (!deviceOnline()) return false;
        byte[] bytes2 = {0x44, 0x05, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 44 01
     */
    public boolean sendEquNum44_01() {
        //判断设备连接
        if (!deviceOnline()) return false;
        byte[] bytes = {0x44, 0x01, 0x00};
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * 43 1B
     * 发送名称，%XX 按十六进制解码为单个字节
     */
    public boolean sendEquNum43_27(String name) {
        //判断设备连接
        if (!deviceOnline()) return false;
        // Size is two header bytes, one length byte, the count from CommonUtil.bleNameLength, and
        // a trailing 0x00 that the loop never writes.
        byte[] bytes2 = new byte[2 + 1 + CommonUtil.bleNameLength(name) + 1];
        bytes2[0] = 0x43;
        // Decimal 27 is 0x1B, the mode byte this frame uses.
        bytes2[1] = 27;
        bytes2[2] = (byte) CommonUtil.bleNameLength(name);
        int j = 0;
        char[] chars = name.toCharArray();
        // j counts output bytes while i walks the input characters, so the two advance at
        // different rates whenever an escape appears.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '%') {
                // The two characters after '%' are parsed as hex, so "%4F" yields the single byte
                // 0x4F.
                bytes2[3 + j] = (byte) Integer.parseInt("" + chars[i + 1] + chars[i + 2], 16);
                // Skips the two hex digits already used; together with the loop's own increment,
                // the whole three-character escape is consumed.
                i += 2;
            } else {
                // Casting a char to byte keeps only its low 8 bits.
                bytes2[3 + j] = (byte) chars[i];
            }
            j += 1;
        }
        if (!EquipmentV3DActivity.mService.sendDataToEquipment(bytes2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }
}
